/*
 * Turns parsed deeplinks into app actions, ignoring cloud accounts, malformed input and commands.
 * A phone number makes sure the app is running, then opens HomeActivity with the ROUTER_PHONE
 * action and the number plus dial action packed as a Parcelable array. A provisioning link first
 * shows SplashActivity as a fresh task without animation, then starts the app and hands the URL
 * string and gzip flag to SoftphoneGuiContext for processing.
 */
package cz.dorvezo.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.app.Application;
import cz.dorvezo.deeplink.entity.CloudAccount;
import cz.dorvezo.deeplink.entity.TelecomNumber;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.app.SplashActivity;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;

public class SoftphoneDeeplinkRouter implements RouterBase {

    /**
     * Set only by onCreate, which must run before onPhoneNumber dereferences it.
     */
    protected Context mContext;

    public SoftphoneDeeplinkRouter() {
    }

    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    /**
     * Do nothing
     *
     * @param cloudAccount
     */
    @Override
    public void onCloudAccount(CloudAccount cloudAccount) {
    }

    @Override
    public void onPhoneNumber(TelecomNumber number, DialAction action) {
        ensureAppRunning();

        // Start the app with this call information
        mContext.startActivity(new Intent(mContext, HomeActivity.class)
                .setAction("cz.dorvezo.softphone.ROUTER_PHONE")
                .putExtra("cz.dorvezo.softphone.ROUTER_PHONE", new Parcelable[]{number, action}));
    }

    /**
     * Do nothing
     *
     * @param uri the parsed deeplink
     */
    @Override
    public void onMalformedInput(Uri uri) {
    }

    @Override
    public void onProvisioning(Uri uri, boolean gzipped) {
        // Uses the global context rather than mContext, so this path does not depend on onCreate
        // having run.
        Context context = AndroidUtil.getContext();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);

        ensureAppRunning();
        // Runs after ensureAppRunning so the GUI context exists when the provisioning URL is
        // handed over.
        SoftphoneGuiContext.instance().processUrl(uri.toString(), gzipped);
    }

    @Override
    public void onCommand(Uri uri) {
    }

    /**
     * Starts the application only when it is not already running, so repeated deeplinks do not
     * restart it.
     */
    protected void ensureAppRunning() {
        if (!Application.isRunning()) {
            Application.start();
        }
    }
}
