/*
 * Tests resetting the app. provision serves and processes a provisioning with outgoing call
 * handling and one quick-dial record, enables call redirection and sets a ringtone, so a reset has
 * state to clear. The tests cover the forced reset when accounts are lost, the cases where no
 * reset happens, and a reset requested before the app's onCreate runs.
 */
package cz.dorvezo.cloudsoftphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telecom.TelecomManager;

import cz.dorvezo.app.Application;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.cloudsoftphone.content.CloudphoneContext;
import cz.dorvezo.forms.activity.ResetActivity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.ringtone.RingtoneHandler;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.quickdial.QuickDialUtil;
import cz.dorvezo.softphone.call.CallRedirectionServiceImp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;

public class ResetTest extends AppTest {
    private void provision(String createContext, String globals) throws Exception {
        serve("carol", createContext, globals + "<outgoingCallHandling>1</outgoingCallHandling><quickDial><record number=\"1\" name=\"A\"/></quickDial>", false);
        CloudphoneContext.instance().processUrl(server.url() + "carol.xml", false);
        waitFor(app::isProvisioned);
        // Enables the call redirection component from the provisioned outgoingCallHandling flag,
        // as the first test's check shows.
        CallRedirectionServiceImp.updatePreferences();
        RingtoneHandler.getInstance().ringtone.set("content://ringtone/1");
    }

    @Test
    public void resetsWhenTheAccountsAreLost() throws Exception {
        // No account is created while resetOnAccountsLost is 1, so opening HomeActivity starts
        // ResetActivity with the force action.
        provision("", "<resetOnAccountsLost>1</resetOnAccountsLost>");
        assertTrue(isEnabled(CallRedirectionServiceImp.class.getName()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent reset = shadowOf(home).getNextStartedActivity();
        assertEquals(ResetActivity.FORCE_RESET_APP_ACTION, reset.getAction());

        // The reset stops the app and deletes the provisioning file. It clears the ringtone, quick
        // dial, call handling and phone accounts, and returns the component aliases to their
        // unprovisioned states.
        Robolectric.buildActivity(ResetActivity.class, reset).setup();
        assertFalse(Application.isRunning());
        assertFalse(app.getProvisioningFile().exists());
        assertFalse(app.isProvisioned());
        assertEquals("", RingtoneHandler.getInstance().ringtone.get());
        assertNull(QuickDialUtil.find("1"));
        assertFalse(CloudphoneContext.instance().outgoingCallHandling.get());
        assertFalse(isEnabled(CallRedirectionServiceImp.class.getName()));
        assertTrue(app.getSystemService(TelecomManager.class).getSelfManagedPhoneAccounts().isEmpty());
        assertTrue(isEnabled("cz.dorvezo.cloudsoftphone.ContentAlias"));
        assertFalse(isEnabled("cz.dorvezo.softphone.DialAlias"));
        assertFalse(isEnabled("cz.dorvezo.cloudsoftphone.UrlCommandAlias"));
    }

    @Test
    public void keepsTheAppWithAnAccountOrWithTheKeyOff() throws Exception {
        provision("<account/>", "<resetOnAccountsLost>1</resetOnAccountsLost>");
        // With an account present, doResetIfNeeded reports no reset.
        assertFalse(app.doResetIfNeeded(app));
        // Turning resetOnAccountsLost off through external globals also keeps the app, and neither
        // check starts an activity.
        CloudphoneContext.setGlobalExternalProvisioning(Xml.parse(new ByteArrayInputStream("<globals><resetOnAccountsLost>0</resetOnAccountsLost></globals>".getBytes())));
        Instance.configuration = null;
        assertFalse(app.doResetIfNeeded(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void runsAPendingResetAtStart() throws Exception {
        provision("", "");
        // requestReset alone leaves the app provisioned; the next onCreate runs the pending reset,
        // which leaves it unprovisioned with the unprovisioned alias states.
        app.requestReset();
        app.onCreate();
        assertFalse(app.isProvisioned());
        assertTrue(isEnabled("cz.dorvezo.cloudsoftphone.ContentAlias"));
        assertFalse(isEnabled("cz.dorvezo.softphone.DialAlias"));
    }
}
