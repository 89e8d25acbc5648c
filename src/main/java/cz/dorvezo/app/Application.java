/*
 * Base application class. onCreate publishes the application through AndroidUtil, resets the
 * running flag and the last activity, and loads the native library. onLibraryLoaded then sets up
 * the preferences and forwards network changes to listeners on the main thread. start and
 * terminate flip the static running flag and call onStart or onTerminated only when the state
 * actually changes, so repeated calls are ignored. Subclasses implement onStart and may add
 * cleanup runnables to onTerminated.
 */
package cz.dorvezo.app;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.network.Network;
import cz.dorvezo.libsoftphone.support.Listeners;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the native library and runs the app: start() once, terminate() to stop it.
 */
public abstract class Application extends android.app.Application {
    protected static final Log LOG = new Log(Application.class);

    public static final Listeners listeners = new Listeners();

    private static boolean sRunning;

    /**
     * Run, in order, when the app terminates.
     */
    protected final List<Runnable> onTerminated = new ArrayList<>();

    public enum FontFace {
        REGULAR, LIGHT, MEDIUM
    }

    public static class Path {
        /**
         * @return the app's private data folder
         */
        public static File data() {
            return AndroidUtil.getApplicationContext().getFilesDir();
        }
    }

    public static boolean isRunning() {
        return sRunning;
    }

    /**
     * Casts the application context, so AndroidUtil.application must already hold this subclass,
     * which onCreate sets.
     */
    public static void start() {
        if (!sRunning) {
            sRunning = true;
            ((Application) AndroidUtil.getApplicationContext()).onStart();
        }
    }

    public static void terminate() {
        if (sRunning) {
            sRunning = false;
            ((Application) AndroidUtil.getApplicationContext()).onTerminated();
        }
    }

    public abstract void onStart();

    public void onTerminated() {
        for (Runnable runnable : onTerminated) {
            runnable.run();
        }
    }

    public Typeface getFont(FontFace fontFace) {
        return Typeface.DEFAULT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A new process starts stopped, with no activity.
        AndroidUtil.application = this;
        sRunning = false;
        Activity.sLast = null;
        System.loadLibrary("softphone");
        // Runs after loadLibrary, so overrides can use the native library; the preferences set
        // there are what Setting and Instance read.
        onLibraryLoaded();
    }

    protected void onLibraryLoaded() {
        Instance.preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(android.net.Network network) {
                // Network callbacks arrive on a system thread; posting to the handler keeps
                // listener calls on the main thread.
                AndroidUtil.handler.post(() -> listeners.onNetworkChange(Network.Connected));
            }

            @Override
            public void onLost(android.net.Network network) {
                AndroidUtil.handler.post(() -> listeners.onNetworkChange(Network.None));
            }
        });
    }
}
