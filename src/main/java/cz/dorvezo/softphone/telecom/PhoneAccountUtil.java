/*
 * Registers and removes the app's self-managed phone account with the telecom system. The handle
 * pairs SoftphoneService's component with the package name as the account id, and the account's
 * label is the app name.
 */
package cz.dorvezo.softphone.telecom;

import android.content.ComponentName;
import android.content.Context;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.cloudsoftphone.R;
import cz.dorvezo.softphone.service.SoftphoneService;

/**
 * The app's self-managed phone account, through which the system sees its calls.
 */
public class PhoneAccountUtil {
    private static PhoneAccountHandle getHandle() {
        Context context = AndroidUtil.getApplicationContext();
        // Built afresh on each call, but an equal component and id give an equal handle, so
        // registering again overwrites the same account.
        return new PhoneAccountHandle(new ComponentName(context, SoftphoneService.class), context.getPackageName());
    }

    public static void registerPhoneAccount() {
        AndroidUtil.getSystemService(TelecomManager.class).registerPhoneAccount(
                PhoneAccount.builder(getHandle(), AndroidUtil.getString(R.string.app_name))
                        .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED).build());
    }

    public static void unregisterAllPhoneAccounts() {
        TelecomManager telecomManager = AndroidUtil.getSystemService(TelecomManager.class);
        // Removes every self-managed account this app owns, not only the one getHandle builds.
        for (PhoneAccountHandle handle : telecomManager.getSelfManagedPhoneAccounts()) {
            telecomManager.unregisterPhoneAccount(handle);
        }
    }
}
