package cz.dorvezo.cloudsoftphone.content;

import android.content.SharedPreferences;
import android.net.Uri;

import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.cloudsoftphone.app.CloudphoneApplication;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.content.Setting;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.internal.OEMUtil;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.quickdial.QuickDialUtil;
import cz.dorvezo.softphone.telecom.PhoneAccountUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class CloudphoneContext extends SoftphoneGuiContext {
    private static final Log LOG = new Log(CloudphoneContext.class);

    public final Setting<String> provCode = new Setting<>("provCode", "");
    public final Setting<Boolean> resetOnAccountsLost = new Setting<>("resetOnAccountsLost", false);
    /**
     * Where the login screen fetches the provisioning of a code; %s is the code.
     */
    public final Setting<String> loginUrl = new Setting<>("loginUrl", "http://localhost:8080/%s.xml");

    public static CloudphoneContext instance() {
        return (CloudphoneContext) GuiContext.instance();
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * Stores the configuration to the provisioning file.
     */
    public static void setExternalProvisioning(Xml createContext) {
        try (Writer writer = new FileWriter(CloudphoneApplication.instance().getProvisioningFile())) {
            writer.write(createContext.toString());
        } catch (IOException e) {
            LOG.error("Failed to store provisioning: %s", e);
        }
    }

    /**
     * Stores each global under its name, and the quick-dial records.
     */
    public static void setGlobalExternalProvisioning(Xml globals) {
        SharedPreferences.Editor editor = Instance.preferences.edit();
        for (Xml global : globals.children()) {
            editor.putString(global.name(), global.value());
        }
        editor.apply();
        QuickDialUtil.setRecords(globals.get("quickDial"));
    }

    /**
     * The app's phone account is registered only where call integration is supported now.
     */
    public void ensureTelephonyComponentsInValidState() {
        if (OEMUtil.considerCISupportNow() == OEMUtil.CI_SUPPORTED) {
            PhoneAccountUtil.registerPhoneAccount();
        } else {
            PhoneAccountUtil.unregisterAllPhoneAccounts();
        }
    }

    /**
     * The secret given to release builds only; none is made for this build.
     */
    public static String getReleaseSecret() {
        return null;
    }

    public static boolean releaseSecretMatches(String secret) {
        return secret != null && secret.equals(getReleaseSecret());
    }

    /**
     * @return whether the command is known: reprovision
     */
    public boolean handleUrlCommand(String uri) {
        if ("reprovision".equals(Uri.parse(uri).getLastPathSegment())) {
            CloudphoneApplication.instance().reprovision();
            return true;
        }
        return false;
    }

    @Override
    protected void onProvisioned(Xml createContext, Xml globals) {
        CloudphoneApplication.instance().onProvisioned(createContext, globals);
    }
}
