package cz.dorvezo.qrcode;

import android.webkit.URLUtil;
import android.webkit.WebView;

public class QRCodeUtils {
    /**
     * Asks the device's QR code scanner for a code; it answers with the extra "qrcode".
     */
    public static final String SCAN_ACTION = "cz.dorvezo.qrcode.SCAN";
    public static final int SCAN_REQUEST_CODE = 4202;

    /**
     * Gives the page scanQrCode().
     */
    public static void injectSoftphoneScript(WebView webView) {
        webView.evaluateJavascript("window.scanQrCode = function () { softphoneJsInterface.scanQrCode(); };", null);
    }

    /**
     * Opens a scanned web URL in the view.
     */
    public static void handleUrl(WebView webView, String url) {
        if (URLUtil.isNetworkUrl(url)) {
            webView.loadUrl(url);
        }
    }
}
