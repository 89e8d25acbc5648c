/*
 * Runs a SafetyNet attestation of the device and warns the user when it cannot be done or fails.
 * Google Play services are checked first. Then a random nonce and the API key from resources are
 * sent, and a success is only logged.
 */
package cz.dorvezo.safetynet;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.cloudsoftphone.R;

import java.security.SecureRandom;

/**
 * Asks SafetyNet to attest the device; the user is told when it is not verified.
 */
public class SafetyNetVerificationHandler {
    private static final Log LOG = new Log(SafetyNetVerificationHandler.class);

    private final Context mContext;

    public SafetyNetVerificationHandler(Context context) {
        mContext = context;
    }

    public void checkDeviceSafetyNetAttestation() {
        // Without Play services the attestation client can't be used, so the device is reported as
        // unverified at once.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS) {
            onNotVerified("Google Play services are not available");
            return;
        }
        // 24 random bytes from SecureRandom give each attestation request a fresh nonce.
        byte[] nonce = new byte[24];
        new SecureRandom().nextBytes(nonce);
        SafetyNet.getClient(mContext).attest(nonce, mContext.getString(R.string.safetynet_api_key))
                .addOnSuccessListener(response -> LOG.debug("Device attested"))
                .addOnFailureListener(e -> onNotVerified(e.toString()));
    }

    private void onNotVerified(String reason) {
        LOG.warning("Device not verified: %s", reason);
        AndroidUtil.toast(true, R.string.device_not_verified);
    }
}
