/*
 * Wraps a set of runtime permissions and requests them all together. request checks each one
 * against the application context. When all are granted, or no activity is available, the callback
 * runs at once. Otherwise the object is stored under a fresh request code and the system dialog is
 * shown. The activity must forward its answer to onRequestPermissionsResult, which takes the
 * pending entry out by code and reports to its stored callback.
 */
package cz.dorvezo.libsoftphone.permission;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions asked of the user through the app's current activity.
 */
public class Permission {
    public enum Result {
        GRANTED, DENIED;

        public boolean isGranted() {
            return this == GRANTED;
        }
    }

    public interface Callback {
        void onResult(Permission permission, Result result);
    }

    /**
     * Requests still awaiting an answer, keyed by request code; each entry is removed when its
     * answer arrives.
     */
    private static final Map<Integer, Permission> sPending = new HashMap<>();
    private static int sNextRequestCode = 1;

    private final String[] mPermissions;
    private Callback mCallback;

    private Permission(String[] permissions) {
        mPermissions = permissions;
    }

    public static Permission fromStrings(String... permissions) {
        return new Permission(permissions);
    }

    /**
     * Answers at once when all are granted, else when the user has answered.
     */
    public void request(Callback callback) {
        mCallback = callback;
        boolean granted = true;
        for (String permission : mPermissions) {
            granted &= ContextCompat.checkSelfPermission(AndroidUtil.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }
        Activity activity = Activity.getLast();
        if (granted || activity == null) {
            callback.onResult(this, granted ? Result.GRANTED : Result.DENIED);
            return;
        }
        // Codes count up from 1, so consecutive requests get distinct keys.
        int requestCode = sNextRequestCode++;
        sPending.put(requestCode, this);
        ActivityCompat.requestPermissions(activity, mPermissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        Permission permission = sPending.remove(requestCode);
        if (permission == null) {
            return;
        }
        // An empty result array counts as denied; otherwise every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        permission.mCallback.onResult(permission, granted ? Result.GRANTED : Result.DENIED);
    }
}
