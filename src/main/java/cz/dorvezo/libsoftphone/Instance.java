package cz.dorvezo.libsoftphone;

import android.content.SharedPreferences;

import cz.dorvezo.ali.Xml;

/**
 * The engine's state as the app sees it.
 */
public class Instance {
    /**
     * The app's preferences; null before the library is loaded.
     */
    public static SharedPreferences preferences;

    /**
     * The configuration the app was started with, or null.
     */
    public static Xml configuration;

    public static class Registration {
        public static int getAccountCount() {
            int count = 0;
            if (configuration != null) {
                for (Xml child : configuration.children()) {
                    if ("account".equals(child.name())) {
                        count++;
                    }
                }
            }
            return count;
        }
    }
}
