/*
 * Hosts a BrowserView inside an activity so tests can drive it. onCreate builds the view, ties it
 * to this activity's lifecycle, registers this activity as its listener and shows it; back presses
 * and activity results are then passed on to the view. The listener callbacks record what the view
 * asked for in package-visible fields that tests read or set.
 */
package cz.dorvezo.browser;

import android.content.Intent;
import android.os.Bundle;

import cz.dorvezo.app.Activity;

/**
 * Hosts a BrowserView as an app does.
 */
public class BrowserHostActivity extends Activity implements BrowserView.Listener {
    BrowserView mBrowserView;
    /**
     * Returned by isContainerAvailable; tests set it to change how the view reacts, for example to
     * an SSL error.
     */
    boolean mContainerAvailable;
    /**
     * Counts onLoadBaseURL calls, so tests can tell how often the view asked for its base page.
     */
    int mBaseUrlLoads;
    /**
     * Last intent the view asked to start, kept so a test can feed a result back for exactly that
     * intent.
     */
    Intent mStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBrowserView = new BrowserView(this);
        mBrowserView.setLifecycleOwner(this);
        mBrowserView.setListener(this);
        setContentView(mBrowserView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mBrowserView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The view gets the first chance at back, stepping back in its history; only when it
        // declines does the activity handle it and close.
        if (!mBrowserView.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isContainerAvailable() {
        return mContainerAvailable;
    }

    @Override
    public void onLoadBaseURL() {
        mBaseUrlLoads++;
    }

    @Override
    public void onStartActivity(Intent intent, int requestCode) {
        mStarted = intent;
        // Started for a result so the answer returns through onActivityResult, which passes it on
        // to the view.
        startActivityForResult(intent, requestCode);
    }
}
