package cz.dorvezo.iab.verifier;

import androidx.annotation.IntDef;

import cz.dorvezo.ali.JNI;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class for storing purchase verification result
 */
public class VerifierResult {

    /**
     * All is ok.
     */
    public static final int STATUS_OK = 0;

    /**
     * A problem happened with a http request itself.
     */
    public static final int STATUS_HTTP_ERROR = 1;

    /**
     * A problem happened with response from the server (maybe a server error).
     */
    public static final int STATUS_RESPONSE_ERROR = 2;

    /**
     * Possible values of the response status.
     */
    @IntDef({STATUS_OK, STATUS_HTTP_ERROR, STATUS_RESPONSE_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseStatus {
    }

    /**
     * Set only in the constructor and never changed afterwards.
     */
    private int mResponseStatus;
    private boolean mPurchaseValid;
    private long mExpireTime;
    private boolean mAutoRenew;

    /**
     * Created by native code. responseStatus is not checked against the STATUS_ constants here.
     */
    @JNI
    public VerifierResult(@ResponseStatus int responseStatus, boolean purchaseValid, long expireTime, boolean isAutoRenew) {
        mResponseStatus = responseStatus;
        mPurchaseValid = purchaseValid;
        mExpireTime = expireTime;
        mAutoRenew = isAutoRenew;
    }

    public @ResponseStatus
    int getResponseStatus() {
        return mResponseStatus;
    }

    /**
     * Returns response value. Only valid if response status is ok.
     *
     * @return <code>true</code> if purchase is valid, false on any error.
     */
    public boolean isPurchaseValid() {
        // Meaningful only when getResponseStatus() is STATUS_OK; otherwise treat the purchase as
        // invalid.
        return mPurchaseValid;
    }

    /**
     * Returns subscription expire time.
     */
    public long getExpireTime() {
        // Passed through unchanged from the native verifier.
        return mExpireTime;
    }

    /**
     * Returns subscription auto renew status.
     *
     * @return <code>true</code> if subscription is set for auto renew.
     */
    public boolean isAutoRenew() {
        return mAutoRenew;
    }
}
