package cz.dorvezo.libsoftphone.internal.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.R;
import cz.dorvezo.libsoftphone.internal.NotificationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Centralized access to be shared amongst services
 * Instantiates and manages authority over notification to use as foreground service
 */
public final class SDKForegroundServiceRepository implements BindingChangedCallback {

    /**
     * Value for NotificationChannel id
     */
    public static final String NOTIFICATION_CHANNEL_ID = new Log(SDKForegroundServiceRepository.class).tag;

    // ID of the single notification shared by all foreground services.
    public static final int NOTIFICATION_ID = 404942406;

    private static final Log LOG = new Log(SDKForegroundServiceRepository.class);

    /**
     * Bound foreground services share one notification. It is shown while this list is non-empty
     * and removed when it empties.
     */
    private final List<ForegroundServiceBase> mBoundServices = Collections.synchronizedList(new ArrayList<>());

    private Notification mNotification;

    // Singleton, implicitly instantiated at usage
    private static SDKForegroundServiceRepository sInstance;

    /**
     * The channel is created before the first notification is built, since API 26+ notifications
     * are posted to this channel id.
     */
    private SDKForegroundServiceRepository() {

        // Create notification channel as umbrella for all notifications, which package users can then use to customize
        NotificationUtil.createNotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                AndroidUtil.getString(R.string.dorvezo_notification_channel));

        mNotification = buildEmptyNotification();

    }

    /**
     * Lazy creation. The channel and default notification are made on first access.
     */
    public static SDKForegroundServiceRepository getInstance() {
        if (sInstance == null) {
            sInstance = new SDKForegroundServiceRepository();
        }
        return sInstance;
    }

    /**
     * Custom notification for foreground services that the package user can customize.
     * It does not get shown, unless there is a foreground service bound.
     *
     * @param notification the notification to use as binding notification
     * @return status of the attempted change
     */
    public SetNotificationResult setNotification(Notification notification) {

        // Verify some attributes, in constructor we cannot offer proper feedback
        if (notification.getSmallIcon() == null) {
            LOG.fail("Cannot fire notification without a small icon");
            return SetNotificationResult.MissingSmallIcon;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!NOTIFICATION_CHANNEL_ID.equals(notification.getChannelId())) {
                LOG.fail("Notification channel ID (%s) incorrect", notification.getChannelId());
                return SetNotificationResult.WrongChannel;
            }
        }

        // The caller's object is changed in place. For example, PRIORITY_MIN (-2) is raised to
        // PRIORITY_LOW (-1).
        if(notification.priority < Notification.PRIORITY_LOW) {
            LOG.warning("Notification priority %d too low, overriding to %d (PRIORITY_LOW)",
                    notification.priority, Notification.PRIORITY_LOW);
            notification.priority = Notification.PRIORITY_LOW;
        }

        // Stored even when nothing is bound, so the next onBound() uses it. In that case the
        // result is NotBound.
        mNotification = notification;
        return showNotification();
    }

    /**
     * Reset to empty notification presented to the user
     */
    public SetNotificationResult resetNotification() {
        mNotification = buildEmptyNotification();
        return showNotification();
    }

    /**
     * Re-fire the notification if any service is bound, otherwise remove it.
     */
    public void refreshNotification() {
        if (isAnyServiceBound()) {
            showNotification();
        } else {
            hideNotification();
        }
    }

    /**
     * Returns true if a service is bound as foreground service
     */
    public boolean isAnyServiceBound() {
        return mBoundServices.size() > 0;
    }

    /**
     * Show the notification that all foreground services using this class share,
     * if any service is bound.
     */
    private SetNotificationResult showNotification() {

        if (!isAnyServiceBound()) {
            return SetNotificationResult.NotBound;
        }

        NotificationManager notificationManager = AndroidUtil.getSystemService(NotificationManager.class);

        if (notificationManager == null) {
            LOG.warning("Failed to get notification manager");
            return SetNotificationResult.ManagerNotFound;
        }

        // Uses the same id as startForeground(), so it replaces the foreground notification in
        // place.
        notificationManager.notify(NOTIFICATION_ID, mNotification);

        return SetNotificationResult.Success;

    }

    /**
     * Remove notification, if it exists
     */
    private void hideNotification() {

        // Guard by binding
        if (isAnyServiceBound()) {
            return;
        }

        NotificationManager notificationManager = AndroidUtil.getSystemService(NotificationManager.class);

        if (notificationManager == null) {
            LOG.warning("Failed to get notification manager");
            return;
        }

        notificationManager.cancel(NOTIFICATION_ID);

    }


    /**
     * Build a default notification with only a placeholder small icon.
     *
     * @return the default notification
     */
    private Notification buildEmptyNotification() {

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(AndroidUtil.getContext(), NOTIFICATION_CHANNEL_ID);
        } else {
            //noinspection deprecation
            builder = new Notification.Builder(AndroidUtil.getContext());
        }

        builder.setSmallIcon(R.drawable.small_icon_dummy);

        return builder.build();
    }

    @Override
    public void onBound(ForegroundServiceBase foregroundService) {

        // Guard against same instancing binding multiple times
        if (mBoundServices.contains(foregroundService)) {
            LOG.warning("Same ForegroundService instance is trying to bind multiple times");
            return;
        }

        // Added before startForeground(), and stays counted as bound even if startForeground()
        // throws.
        mBoundServices.add(foregroundService);

        try {
            foregroundService.startForeground(NOTIFICATION_ID, mNotification);
        }
        // Failures to enter foreground are ignored
        catch (Exception ignore) {
        }

    }

    @Override
    public void onUnbound(ForegroundServiceBase foregroundService) {

        if (!mBoundServices.contains(foregroundService)) {
            LOG.warning("Unknown ForegroundService instance is trying to unbind");
            return;
        }

        mBoundServices.remove(foregroundService);

        // DETACH leaves the shared notification in place for the services still bound. REMOVE
        // clears it when the last one leaves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            foregroundService.stopForeground(isAnyServiceBound()
                    ? Service.STOP_FOREGROUND_DETACH
                    : Service.STOP_FOREGROUND_REMOVE);
        } else {
            // Below API 24 the service leaves the foreground keeping the notification, which is
            // cancelled directly once no service remains bound.
            foregroundService.stopForeground(false);
            if (!isAnyServiceBound()) {
                hideNotification();
            }
        }

    }

    public enum SetNotificationResult {
        Success,
        /**
         * NotBound means the notification was stored but not posted.
         */
        NotBound,
        MissingSmallIcon,
        WrongChannel,
        ManagerNotFound
    }

}
