package cz.dorvezo.util;

import android.webkit.WebView;

/**
 * Controls the page's media elements by script.
 */
public class DOMPlayer {
    private final WebView mWebView;

    public DOMPlayer(WebView webView) {
        mWebView = webView;
    }

    public void pauseActivePlayback() {
        mWebView.evaluateJavascript("document.querySelectorAll('video, audio').forEach(function (m) { m.pause(); });", null);
    }

    /**
     * Plays the index-th element of that tag.
     */
    public void play(String tagName, int index) {
        mWebView.evaluateJavascript(String.format("(function (m) { if (m) m.play(); })(document.getElementsByTagName('%s')[%d]);", tagName, index), null);
    }
}
