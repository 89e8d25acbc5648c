package cz.dorvezo.softphone.call;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.telecom.CallRedirectionService;
import android.telecom.PhoneAccountHandle;

import androidx.annotation.NonNull;

import cz.dorvezo.deeplink.entity.TelecomNumber;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.softphone.app.HomeActivity;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.util.Util;

/**
 * Takes outgoing calls over into the app's dialer while outgoing call handling is on.
 */
public class CallRedirectionServiceImp extends CallRedirectionService {
    /**
     * Turns the service on or off as the outgoing call handling setting says.
     */
    public static void updatePreferences() {
        Util.enableComponent(CallRedirectionServiceImp.class.getName(), SoftphoneGuiContext.instance().outgoingCallHandling.get());
    }

    @Override
    public void onPlaceCall(@NonNull Uri handle, @NonNull PhoneAccountHandle initialPhoneAccount, boolean allowInteractiveResponse) {
        startActivity(new Intent(this, HomeActivity.class)
                .setAction(HomeActivity.ROUTER_PHONE)
                .putExtra(HomeActivity.ROUTER_PHONE, new Parcelable[]{new TelecomNumber(handle.getSchemeSpecificPart()), DialAction.CALL})
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        cancelCall();
    }
}
