/*
 * Robolectric tests that send VIEW links to the deep-link and URL-command activities and check
 * which activity each one starts next. If an intent is started, it is used to build HomeActivity,
 * and the test checks the dial field and tab. A null intent means the link was ignored.
 */
package cz.dorvezo.softphone.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.AppTest;
import cz.dorvezo.cloudsoftphone.content.CloudphoneAndroidUrlCommandProcessor;
import cz.dorvezo.cloudsoftphone.content.UrlCommandActivity;
import cz.dorvezo.deeplink.DeeplinkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LinksTest extends AppTest {
    /**
     * Sets up the activity with a VIEW intent for the parsed link and returns the intent it
     * started next, or null if it started none.
     */
    private Intent open(Class<? extends android.app.Activity> activity, String link) {
        return shadowOf(Robolectric.buildActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()).getNextStartedActivity();
    }

    @Test
    public void dialsTelLinks() {
        // The international and local forms must both reach the dial field unchanged.
        for (String number : new String[]{"+420603123456", "603123456"}) {
            Intent home = open(DeeplinkActivity.class, "tel:" + number);
            assertTrue(Application.isRunning());
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            assertEquals(number, activity.mDialField.getText().toString());
            assertEquals(Tab.DIALER, activity.mTab);
        }
    }

    @Test
    public void showsTabsByUrlCommand() {
        Intent home = open(UrlCommandActivity.class, "cloudsoftphone://command/tab?id=history");
        assertEquals(Tab.HISTORY, Robolectric.buildActivity(HomeActivity.class, home).setup().get().mTab);
        // An unknown tab id starts nothing, and the processor itself returns false for it.
        assertNull(open(UrlCommandActivity.class, "cloudsoftphone://command/tab?id=nothing"));
        assertFalse(new CloudphoneAndroidUrlCommandProcessor().process(Uri.parse("cloudsoftphone://command/tab?id=nothing")));
    }

    @Test
    public void ignoresAccountCommandAndMalformedLinks() {
        // DeeplinkActivity must start nothing for any of these, including a tab command that
        // UrlCommandActivity accepts.
        for (String link : new String[]{"cloudsoftphone://account?login=a&password=b", "cloudsoftphone://command/tab?id=dialer", "https://example.org/", "cloudsoftphone://provision", "tel:"}) {
            assertNull(link, open(DeeplinkActivity.class, link));
        }
        // Unlike after a tel link, the application must not be running after these links.
        assertFalse(Application.isRunning());
    }
}
