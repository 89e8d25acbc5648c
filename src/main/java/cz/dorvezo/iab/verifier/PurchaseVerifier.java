package cz.dorvezo.iab.verifier;

import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Pointer;

/**
 * An object that is used to verify a purchase on a server side.
 * It is needed to setup a callback if you want to process the result.
 */
public class PurchaseVerifier extends Pointer {

    public interface VerifierCallback {
        void onVerifierResult(VerifierResult verifierResult);
    }

    private VerifierCallback mCallback;

    @JNI
    public PurchaseVerifier() {
        // Creates the native counterpart; verifyPurchase needs it.
        construct();
    }

    /**
     * Verify purchase with a given parameters. It can also send sandbox request.
     * The result is then returned via provided callback.
     *
     * @param data      Data needed for purchase verification
     * @param sandbox   <code>true</code> if this is a purchase made at sandbox
     * @param extParams <code>String</code> representing additional params for server
     */
    @JNI
    public native void verifyPurchase(String data, boolean sandbox, String extParams);

    /**
     * Callback that is called after verification is complete.
     *
     * @param verifierResult <code>VerifierResult</code> parsed http response object
     */
    @JNI
    private void onVerificationComplete(VerifierResult verifierResult) {
        // The callback is copied to a local so that a concurrent setCallback(null) between the
        // check and the call cannot cause a NullPointerException. If no callback is set, the
        // result is dropped.
        VerifierCallback callback = mCallback;
        if (callback != null) {
            callback.onVerifierResult(verifierResult);
        }
    }

    /**
     * Set an object that should be notified when the request is complete.
     *
     * @param callback the new callback, can be <code>null</code>
     */
    public void setCallback(VerifierCallback callback) {
        // Can be replaced or cleared at any time; results that arrive while it is null are
        // discarded.
        mCallback = callback;
    }

    @JNI
    private native void construct();
}
