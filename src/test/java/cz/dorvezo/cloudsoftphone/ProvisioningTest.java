/*
 * Tests provisioning end to end against served files. It covers provisioning by login code through
 * the login screen, by a provision deep link (plain and gzipped) and by the reprovision URL
 * command, plus reading the initial screen and the bundled fonts. The login helper builds the
 * login activity, types a code and clicks the button; tests then wait for
 * isDownloadingProvisioning to turn false.
 */
package cz.dorvezo.cloudsoftphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.content.CloudphoneContext;
import cz.dorvezo.cloudsoftphone.content.UrlCommandActivity;
import cz.dorvezo.deeplink.DeeplinkActivity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.app.SplashActivity;
import cz.dorvezo.softphone.service.SoftphoneService;
import cz.dorvezo.theme.Theme;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ProvisioningTest extends AppTest {
    private LoginActivityBase login(String code) {
        LoginActivityBase login = Robolectric.buildActivity(LoginActivityBase.class).setup().get();
        login.mCodeField.setText(code);
        ((Button) ((LinearLayout) login.getContentView()).getChildAt(1)).performClick();
        return login;
    }

    @Test
    public void provisionsByLoginCode() throws Exception {
        // Creates one account and sets detectJailbreak to 1 in the globals; the flag is checked at
        // the end of the test.
        serve("alice", "<account><user>alice</user></account>", "<detectJailbreak>1</detectJailbreak>", false);
        LoginActivityBase login = login("alice");
        // The download is asynchronous: just after the click it is still running and the app is
        // not yet provisioned.
        assertTrue(login.isDownloadingProvisioning());
        assertFalse(app.isProvisioned());
        waitFor(() -> !login.isDownloadingProvisioning());

        assertTrue(app.isProvisioned());
        assertEquals("alice", CloudphoneContext.instance().provCode.get());
        assertEquals("#003366", Theme.instance().xml.get("color").value());
        // Provisioning enables DialAlias and UrlCommandAlias and disables ContentAlias, the
        // reverse of the states StartTest finds before provisioning.
        assertTrue(isEnabled("cz.dorvezo.softphone.DialAlias"));
        assertTrue(isEnabled("cz.dorvezo.cloudsoftphone.UrlCommandAlias"));
        assertFalse(isEnabled("cz.dorvezo.cloudsoftphone.ContentAlias"));
        assertTrue(Application.isRunning());
        assertEquals(1, Instance.Registration.getAccountCount());
        // Provisioning also starts the softphone service and registers one self-managed phone
        // account, and the login screen moves on to HomeActivity.
        assertEquals(SoftphoneService.class.getName(), startedClass(shadowOf(app).getNextStartedService()));
        assertEquals(1, app.getSystemService(TelecomManager.class).getSelfManagedPhoneAccounts().size());
        assertEquals(HomeActivity.class.getName(), startedClass(shadowOf(login).getNextStartedActivity()));
        assertFalse(app.isTestProvisioning());
        assertTrue(app.isTestBuild());

        // The integrity check posted at library load now reads detectJailbreak from the globals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("This device could not be verified", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staysUnprovisionedForAnUnknownCode() throws Exception {
        // No file was served for this code, so the fetch fails: the status shows Unknown login
        // code and the app reports test provisioning.
        LoginActivityBase login = login("nobody*");
        waitFor(() -> !login.isDownloadingProvisioning());
        assertFalse(app.isProvisioned());
        assertEquals("Unknown login code", login.mStatusView.getText().toString());
        assertTrue(app.isTestProvisioning());
    }

    @Test
    public void provisionsByLink() throws Exception {
        // Runs once plain and once gzipped; deleting the provisioning file at the end of a round
        // makes the next round provision from scratch, so its wait isn't already satisfied.
        for (boolean gzipped : new boolean[]{false, true}) {
            String url = serve("link", "", "", gzipped);
            // The served URL goes URL-encoded in the url parameter; gzip=1 is added only for the
            // gzipped file.
            Uri link = Uri.parse("cloudsoftphone://provision?url=" + Uri.encode(url) + (gzipped ? "&gzip=1" : ""));
            DeeplinkActivity activity = Robolectric.buildActivity(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
            assertEquals(SplashActivity.class.getName(), startedClass(shadowOf(activity).getNextStartedActivity()));
            assertTrue(Application.isRunning());
            waitFor(app::isProvisioned);
            assertTrue(app.getProvisioningFile().delete());
        }
    }

    @Test
    public void reprovisionsByUrlCommand() throws Exception {
        serve("bob", "", "", false);
        LoginActivityBase login = login("bob");
        waitFor(() -> !login.isDownloadingProvisioning());
        // With the theme cleared, the colour seen afterwards shows that the reprovision command
        // loaded the theme zip again.
        Theme.instance().xml = null;
        Robolectric.buildActivity(UrlCommandActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("cloudsoftphone://command/reprovision"))).setup();
        assertEquals("Settings updated", ShadowToast.getTextOfLatestToast());
        assertEquals("#003366", Theme.instance().xml.get("color").value());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Reprovisioning after the provisioning file is deleted ends with the failure text on the
        // home screen once the looper has run.
        app.getProvisioningFile().delete();
        app.reprovision();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(findText(home.getContentView(), "Settings could not be updated"));
    }

    @Test
    public void readsTheInitialScreenOnceAndBundlesFonts() {
        // getInitialScreen is read once: two calls return the same object, and its detectJailbreak
        // is false.
        assertSame(app.getInitialScreen(), app.getInitialScreen());
        assertFalse(app.getInitialScreen().detectJailbreak);
        Typeface regular = app.getFont(Application.FontFace.REGULAR);
        Typeface light = app.getFont(Application.FontFace.LIGHT);
        Typeface medium = app.getFont(Application.FontFace.MEDIUM);
        // Each face loads its own bundled typeface rather than the default one.
        assertNotEquals(Typeface.DEFAULT, regular);
        assertNotEquals(regular, light);
        assertNotEquals(regular, medium);
        assertNotEquals(light, medium);
    }
}
