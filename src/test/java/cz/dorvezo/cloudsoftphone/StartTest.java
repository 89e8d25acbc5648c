/*
 * Checks a fresh app's start. It confirms that the engine preferences exist and that the component
 * aliases are in their unprovisioned states. It follows the launch intent through SplashActivity
 * to the login screen, then prints that screen's texts and expects a Log in button among them.
 */
package cz.dorvezo.cloudsoftphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cz.dorvezo.app.Activity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.softphone.app.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start, as a new user sees it; prints what the screen shows.
 */
public class StartTest extends AppTest {
    @Test
    public void startsUnprovisionedOnTheLoginScreen() {
        assertTrue(Instance.preferences != null);
        assertTrue(isEnabled("cz.dorvezo.cloudsoftphone.ContentAlias"));
        assertFalse(isEnabled("cz.dorvezo.softphone.DialAlias"));
        assertFalse(isEnabled("cz.dorvezo.cloudsoftphone.UrlCommandAlias"));

        // Uses the launcher intent from the manifest, as the home screen would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivityBase.class.getName(), startedClass(next));

        Activity login = Robolectric.buildActivity(LoginActivityBase.class, next).setup().get();
        StringBuilder screen = new StringBuilder();
        print(login.getContentView(), screen);
        // The dump goes to standard output for reading in the test log; only the button is
        // asserted.
        System.out.println("The screen shows " + login.getClass().getSimpleName() + ":\n" + screen);
        assertTrue(screen.toString().contains("[Log in]"));
    }

    /**
     * Depth-first dump, one line per TextView: buttons in brackets, other text views by their
     * text, or by their hint when empty and a hint exists, else an empty line.
     */
    private static void print(View view, StringBuilder screen) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            screen.append(view instanceof Button ? "[" + text.getText() + "]" : (text.length() > 0 || text.getHint() == null ? text.getText() : text.getHint())).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
