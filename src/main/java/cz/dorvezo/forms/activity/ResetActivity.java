/*
 * Runs with no UI. Only an intent whose action is FORCE_RESET_APP_ACTION requests the reset and
 * then terminates the app; any other intent just closes the screen.
 */
package cz.dorvezo.forms.activity;

import android.os.Bundle;

import cz.dorvezo.app.Activity;
import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.app.CloudphoneApplication;

/**
 * Resets the app: requests the reset, which runs when the app terminates.
 */
public class ResetActivity extends Activity {
    public static final String FORCE_RESET_APP_ACTION = "cz.dorvezo.FORCE_RESET_APP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FORCE_RESET_APP_ACTION.equals(getIntent().getAction())) {
            CloudphoneApplication.instance().requestReset();
            Application.terminate();
        }
        finish();
    }
}
