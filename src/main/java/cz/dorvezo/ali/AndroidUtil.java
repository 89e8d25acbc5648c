/*
 * Gives static access to the app's context, a main-thread handler, strings, toasts and system
 * services. The application field must be set before any call that reaches it.
 * getApplicationContext, getTelephonyManager and getSystemService read it directly. getContext,
 * getString and toast prefer the last activity that Activity.getLast reports and fall back to the
 * application.
 */
package cz.dorvezo.ali;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cz.dorvezo.app.Activity;

public final class AndroidUtil {
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by the application when it is created.
     */
    public static Context application;

    public static Context getApplicationContext() {
        return application;
    }

    /**
     * @return the last living activity of the app, else the application
     */
    public static Context getContext() {
        Activity activity = Activity.getLast();
        return activity != null ? activity : application;
    }

    public static String getString(int id, Object... args) {
        return getContext().getString(id, args);
    }

    public static void toast(boolean longDuration, int id, Object... args) {
        Toast.makeText(getContext(), getString(id, args), longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static TelephonyManager getTelephonyManager() {
        return getSystemService(TelephonyManager.class);
    }

    public static <T> T getSystemService(Class<T> serviceClass) {
        return application.getSystemService(serviceClass);
    }
}
