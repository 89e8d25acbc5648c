package cz.dorvezo.softphone.content;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.app.Application;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.content.Setting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;
import java.util.zip.GZIPInputStream;

public abstract class SoftphoneGuiContext extends GuiContext {
    private static final Log LOG = new Log(SoftphoneGuiContext.class);

    /**
     * Whether the app takes over outgoing calls (through its call redirection service).
     */
    public final Setting<Boolean> outgoingCallHandling = new Setting<>("outgoingCallHandling", false);

    public static SoftphoneGuiContext instance() {
        return (SoftphoneGuiContext) GuiContext.instance();
    }

    public static File getDownloadedThemeZip() {
        return new File(Application.Path.data(), "theme.zip");
    }

    public void resetOutgoingCallHandling() {
        outgoingCallHandling.set(false);
    }

    /**
     * Downloads the provisioning off the main thread, then the theme zip that its globals name
     * (themeUrl), and hands it to onProvisioned on the main thread.
     *
     * @param gzipped whether the provisioning's body is gzipped
     * @return completes on the main thread, with whether the provisioning was applied
     */
    public CompletableFuture<Boolean> processUrl(String url, boolean gzipped) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Xml provisioning = Xml.parse(gzipped ? new GZIPInputStream(in) : in);
                Xml createContext = provisioning == null ? null : provisioning.get("createContext");
                Xml globals = provisioning == null ? null : provisioning.get("globals");
                if (createContext == null || globals == null) {
                    throw new IOException("not a provisioning");
                }
                Xml themeUrl = globals.get("themeUrl");
                if (themeUrl == null) {
                    Files.deleteIfExists(getDownloadedThemeZip().toPath());
                } else {
                    try (InputStream theme = new URL(themeUrl.value()).openStream()) {
                        Files.copy(theme, getDownloadedThemeZip().toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                AndroidUtil.handler.post(() -> {
                    onProvisioned(createContext, globals);
                    result.complete(true);
                });
            } catch (IOException e) {
                LOG.error("Failed to download provisioning from %s: %s", url, e);
                AndroidUtil.handler.post(() -> result.complete(false));
            }
        }).start();
        return result;
    }

    protected abstract void onProvisioned(Xml createContext, Xml globals);
}
