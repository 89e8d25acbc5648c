/*
 * Adapts WebChromeClient callbacks to a listener. New windows and custom views pass straight
 * through, while a file chooser becomes an activity start for FILE_CHOOSER_REQUEST_CODE. The
 * page's file callback is kept until the host forwards its activity result to onActivityResult,
 * which answers it once and clears it.
 */
package cz.dorvezo.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChromeClient that hands new windows, custom views and file choosers to its listener.
 */
public class ChromeClientHandler {
    public static final int FILE_CHOOSER_REQUEST_CODE = 4201;

    public interface ClientHandlerListener {
        void onStartActivityForResult(Intent intent, int requestCode);

        boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

        void onShowCustomView(View view);

        void onHideCustomView();
    }

    private final ClientHandlerListener mListener;
    private ValueCallback<Uri[]> mFileCallback;

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return mListener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only the view goes to the listener; the CustomViewCallback is not kept.
            mListener.onShowCustomView(view);
        }

        @Override
        public void onHideCustomView() {
            mListener.onHideCustomView();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A later chooser replaces any callback still pending.
            mFileCallback = filePathCallback;
            mListener.onStartActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
            // Returning true tells WebView that the callback will be invoked, which happens later
            // from onActivityResult.
            return true;
        }
    };

    public ChromeClientHandler(ClientHandlerListener listener) {
        mListener = listener;
    }

    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    /**
     * Gives the page the chosen file, or none when the choice was cancelled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && mFileCallback != null) {
            // Any result other than RESULT_OK with data, or data without a URI, yields null, which
            // WebView takes as a cancelled choice.
            Uri file = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            mFileCallback.onReceiveValue(file == null ? null : new Uri[]{file});
            // Cleared so that a repeated result for the same code is ignored.
            mFileCallback = null;
        }
    }
}
