package cz.dorvezo.softphone.app;

import android.content.Intent;
import android.os.Bundle;

import cz.dorvezo.app.Activity;
import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.LoginActivityBase;

/**
 * The launcher: opens the home screen when the app is provisioned, else the login screen.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean provisioned = ((SoftphoneApplication) getApplication()).isProvisioned();
        if (provisioned) {
            Application.start();
        }
        startActivity(new Intent(this, provisioned ? HomeActivity.class : LoginActivityBase.class));
        finish();
    }
}
