package cz.dorvezo.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.lifecycle.LifecycleOwner;

import cz.dorvezo.ali.AndroidUtil;

/**
 * Lets the page scan a QR code; the result reaches the owner activity's onActivityResult.
 */
public interface QrScannerInterface {
    LifecycleOwner getLifecycleOwner();

    @JavascriptInterface
    default void scanQrCode() {
        AndroidUtil.handler.post(() -> ((Activity) getLifecycleOwner())
                .startActivityForResult(new Intent(QRCodeUtils.SCAN_ACTION), QRCodeUtils.SCAN_REQUEST_CODE));
    }
}
