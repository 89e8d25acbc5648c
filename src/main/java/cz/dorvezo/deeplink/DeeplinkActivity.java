/*
 * Turns the intent's link into one router call, then finishes at once with no UI of its own.
 * Checks run in order. A tel link with a number dials it, and any scheme other than cloudsoftphone
 * is malformed. Within that scheme, the host picks provisioning (which needs url), account (which
 * needs login) or command. Anything else, including a missing link, is malformed.
 */
package cz.dorvezo.deeplink;

import android.net.Uri;
import android.os.Bundle;

import cz.dorvezo.app.Activity;
import cz.dorvezo.deeplink.entity.CloudAccount;
import cz.dorvezo.deeplink.entity.TelecomNumber;
import cz.dorvezo.libsoftphone.data.DialAction;

/**
 * Behind DialAlias and ContentAlias: hands the link to the router.
 */
public class DeeplinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RouterBase router = new SoftphoneDeeplinkRouter();
        router.onCreate(this);
        Uri uri = getIntent().getData();
        String scheme = uri == null ? null : uri.getScheme();
        String host = uri == null ? null : uri.getHost();
        if ("tel".equals(scheme) && !uri.getSchemeSpecificPart().isEmpty()) {
            router.onPhoneNumber(new TelecomNumber(uri.getSchemeSpecificPart()), DialAction.DIAL);
        } else if (!"cloudsoftphone".equals(scheme)) {
            router.onMalformedInput(uri);
        } else if ("provision".equals(host) && uri.getQueryParameter("url") != null) {
            // gzip counts only when it is exactly "1"; for example, gzip=true is read as not
            // gzipped.
            router.onProvisioning(Uri.parse(uri.getQueryParameter("url")), "1".equals(uri.getQueryParameter("gzip")));
        } else if ("account".equals(host) && uri.getQueryParameter("login") != null) {
            router.onCloudAccount(new CloudAccount(uri.getQueryParameter("login"), uri.getQueryParameter("password")));
        } else if ("command".equals(host)) {
            router.onCommand(uri);
        } else {
            router.onMalformedInput(uri);
        }
        finish();
    }
}
