package cz.dorvezo.cloudsoftphone.content;

import android.os.Bundle;

import cz.dorvezo.app.Activity;

/**
 * Behind UrlCommandAlias: runs the link as a URL command.
 */
public class UrlCommandActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new CloudphoneAndroidUrlCommandProcessor().process(getIntent().getData());
        finish();
    }
}
