/*
 * Registers a low-importance notification channel under the given id and name, so its
 * notifications appear without sound.
 */
package cz.dorvezo.libsoftphone.internal;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import cz.dorvezo.ali.AndroidUtil;

public class NotificationUtil {
    public static void createNotificationChannel(String id, String name) {
        AndroidUtil.getSystemService(NotificationManager.class)
                .createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW));
    }
}
