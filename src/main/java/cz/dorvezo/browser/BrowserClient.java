/*
 * Adapts WebViewClient callbacks to three optional listeners, each set after construction. Page
 * start and finish are passed on after the default behaviour runs. SSL errors go to the handler
 * first; when there is no handler or it returns false, the default runs and cancels the load.
 * Navigation is taken over only when the URL callback returns true; otherwise the WebView loads
 * the URL. Each setter replaces the previous listener, and null turns that callback off.
 */
package cz.dorvezo.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells its listeners of page loads, SSL errors and URLs about to load.
 */
public class BrowserClient extends WebViewClient {
    public interface SSLErrorHandler {
        /**
         * @return true when the error is handled, else the load is cancelled
         */
        boolean onSslErrorReceived(SslErrorHandler handler, SslError error);
    }

    public interface OnPageChangeListener {
        void onPageStarted();

        void onPageFinished();

        /**
         * The host's activity results, for what the page asked for.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface UrlLoadingCallback {
        /**
         * @return true when the URL is handled, not loaded
         */
        boolean onUrlLoading(String url);
    }

    private final Context mContext;
    private SSLErrorHandler mSslErrorHandler;
    private OnPageChangeListener mOnPageChangeListener;
    private UrlLoadingCallback mUrlLoadingCallback;

    public BrowserClient(Context context) {
        mContext = context;
    }

    public void setSslErrorHandler(SSLErrorHandler sslErrorHandler) {
        mSslErrorHandler = sslErrorHandler;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    public void setUrlLoadingCallback(UrlLoadingCallback urlLoadingCallback) {
        mUrlLoadingCallback = urlLoadingCallback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageFinished();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // A handler that returns true must itself call proceed or cancel on the SslErrorHandler,
        // because the default is then skipped.
        if (mSslErrorHandler == null || !mSslErrorHandler.onSslErrorReceived(handler, error)) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load the URL itself; with no callback set, every link
        // loads in place.
        return mUrlLoadingCallback != null && mUrlLoadingCallback.onUrlLoading(request.getUrl().toString());
    }
}
