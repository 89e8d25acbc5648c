/*
 * Base class for the app's Robolectric tests. Before each test it takes the application
 * Robolectric created, starts a ProvisioningServer over a fresh temporary folder and points the
 * login URL at it. After each test it closes the server and terminates the app. Subclasses write
 * provisioning files with serve, poll for asynchronous results with waitFor, and inspect
 * components and views with the remaining helpers.
 */
package cz.dorvezo.cloudsoftphone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.app.CloudphoneApplication;
import cz.dorvezo.cloudsoftphone.content.CloudphoneContext;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.stubs.ProvisioningServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app as Robolectric creates it from the manifest, with the provisioning server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected ProvisioningServer server;
    protected CloudphoneApplication app;

    @Before
    public void startServer() throws IOException {
        app = (CloudphoneApplication) RuntimeEnvironment.getApplication();
        server = new ProvisioningServer(folder.getRoot().toPath());
        // The %s is filled with the login code, so code x is fetched as x.xml from the server, the
        // same name serve writes.
        CloudphoneContext.instance().loginUrl.set(server.url() + "%s.xml");
    }

    @After
    public void stop() {
        // The server is closed first; the app is then terminated and the engine configuration
        // cleared so the next test starts from nothing.
        server.close();
        Application.terminate();
        // What the engine held goes with the process.
        Instance.configuration = null;
    }

    /**
     * Serves the provisioning of a login code, with a theme zip holding theme.xml.
     *
     * @return the provisioning's URL
     */
    protected String serve(String code, String createContext, String globals, boolean gzipped) throws IOException {
        // Each call overwrites theme.zip in the folder root, and every provisioning points its
        // themeUrl there, so any code yields the same theme colour.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "theme.zip")))) {
            zip.putNextEntry(new ZipEntry("theme.xml"));
            zip.write("<theme><color>#003366</color></theme>".getBytes(StandardCharsets.UTF_8));
        }
        // createContext and globals are spliced in unescaped, so callers pass ready XML fragments;
        // themeUrl is appended last inside globals.
        String xml = "<provisioning><createContext>" + createContext + "</createContext><globals>" + globals
                + "<themeUrl>" + server.url() + "theme.zip</themeUrl></globals></provisioning>";
        File file = new File(folder.getRoot(), code + ".xml");
        // When gzipped, the file keeps its .xml name but holds gzip bytes; the reader must be
        // told, as the gzip=1 link parameter in ProvisioningTest does.
        try (OutputStream out = gzipped ? new GZIPOutputStream(new FileOutputStream(file)) : new FileOutputStream(file)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return server.url() + code + ".xml";
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
        // all, before failing; idling runs posted main-thread work while the sleep gives
        // background threads time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected boolean isEnabled(String component) {
        // 2 is PackageManager's disabled state, so both the default state and explicitly enabled
        // count as enabled.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component)) != 2;
    }

    protected static boolean findText(View view, String text) {
        // A TextView ends the search at that node, match or not; ViewGroups are searched depth
        // first, and any other view gives false.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (findText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    protected static String startedClass(Intent intent) {
        // An implicit intent has no component, so this throws NullPointerException for one.
        return intent.getComponent().getClassName();
    }
}
