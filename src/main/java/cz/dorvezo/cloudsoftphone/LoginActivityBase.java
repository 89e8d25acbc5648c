/*
 * Builds a code field, a login button and a status line in code. Tapping login trims the code,
 * saves it as provCode and has CloudphoneContext.processUrl fetch the provisioning from loginUrl
 * with the code filled in. Success opens HomeActivity and closes this screen; failure shows the
 * login-failed text.
 */
package cz.dorvezo.cloudsoftphone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.dorvezo.app.Activity;
import cz.dorvezo.cloudsoftphone.content.CloudphoneContext;
import cz.dorvezo.softphone.app.HomeActivity;

/**
 * The login screen: the provisioning is fetched for the code entered.
 */
public class LoginActivityBase extends Activity {
    EditText mCodeField;
    TextView mStatusView;
    private boolean mDownloadingProvisioning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mCodeField = new EditText(this);
        mCodeField.setHint(R.string.login_code);
        Button button = new Button(this);
        button.setText(R.string.login);
        button.setOnClickListener(v -> login(mCodeField.getText().toString().trim()));
        mStatusView = new TextView(this);
        layout.addView(mCodeField);
        layout.addView(button);
        layout.addView(mStatusView);
        setContentView(layout);
    }

    private void login(String code) {
        CloudphoneContext context = CloudphoneContext.instance();
        context.provCode.set(code);
        mStatusView.setText(null);
        // Set before the request starts so the flag is already true while it runs; the callback
        // clears it on both outcomes.
        mDownloadingProvisioning = true;
        context.processUrl(String.format(context.loginUrl.get(), Uri.encode(code)), false).thenAccept(provisioned -> {
            mDownloadingProvisioning = false;
            if (provisioned) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            } else {
                mStatusView.setText(R.string.login_failed);
            }
        });
    }

    public boolean isDownloadingProvisioning() {
        return mDownloadingProvisioning;
    }
}
