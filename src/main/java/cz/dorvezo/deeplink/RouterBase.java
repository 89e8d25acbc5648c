/*
 * DeeplinkActivity calls onCreate with itself, then exactly one of the other methods for each
 * link.
 */
package cz.dorvezo.deeplink;

import android.content.Context;
import android.net.Uri;

import cz.dorvezo.deeplink.entity.CloudAccount;
import cz.dorvezo.deeplink.entity.TelecomNumber;
import cz.dorvezo.libsoftphone.data.DialAction;

/**
 * Receives what a link asks for, as DeeplinkActivity parses it.
 */
public interface RouterBase {
    void onCreate(Context context);

    void onCloudAccount(CloudAccount cloudAccount);

    void onPhoneNumber(TelecomNumber number, DialAction action);

    void onMalformedInput(Uri uri);

    /**
     * gzipped is true only when the link carries gzip=1.
     */
    void onProvisioning(Uri uri, boolean gzipped);

    void onCommand(Uri uri);
}
