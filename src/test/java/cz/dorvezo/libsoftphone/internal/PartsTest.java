/*
 * Tests library internals: the foreground notification shared by SDK services, the
 * ServiceManager's state rules, OEMUtil's manufacturer-based call-integration, modification and
 * ringtone decisions, and PurchaseVerifier answering a purchase as not valid. Counter is a
 * RuntimeService that counts its creations and looks itself up when started, so the manager test
 * can observe both callbacks.
 */
package cz.dorvezo.libsoftphone.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.AppTest;
import cz.dorvezo.iab.verifier.PurchaseVerifier;
import cz.dorvezo.iab.verifier.VerifierResult;
import cz.dorvezo.libsoftphone.internal.service.SDKForegroundServiceRepository;
import cz.dorvezo.libsoftphone.internal.service.SDKForegroundServiceRepository.SetNotificationResult;
import cz.dorvezo.softphone.service.SoftphoneService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

public class PartsTest extends AppTest {
    @Test
    public void sharesOneForegroundNotification() {
        Application.start();
        // Application.start queues the softphone service; building it from that intent and
        // starting it twice still leaves one foreground notification under NOTIFICATION_ID.
        ServiceController<SoftphoneService> service = Robolectric.buildService(SoftphoneService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        service.startCommand(0, 2);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        SDKForegroundServiceRepository repository = SDKForegroundServiceRepository.getInstance();
        assertEquals(SDKForegroundServiceRepository.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());

        String channel = SDKForegroundServiceRepository.NOTIFICATION_CHANNEL_ID;
        // setNotification rejects a notification with no small icon, then one on another channel;
        // a valid one is accepted, its minimum priority is raised to low, and it is posted under
        // the shared id.
        assertEquals(SetNotificationResult.MissingSmallIcon, repository.setNotification(new Notification.Builder(app, channel).build()));
        assertEquals(SetNotificationResult.WrongChannel, repository.setNotification(new Notification.Builder(app, "other").setSmallIcon(1).build()));
        Notification low = new Notification.Builder(app, channel).setSmallIcon(1).setContentText("low").build();
        low.priority = Notification.PRIORITY_MIN;
        assertEquals(SetNotificationResult.Success, repository.setNotification(low));
        assertEquals(Notification.PRIORITY_LOW, low.priority);
        assertEquals(low, shadowOf(manager).getNotification(SDKForegroundServiceRepository.NOTIFICATION_ID));

        // Destroying the only service unbinds it and removes the notification; resetNotification
        // then reports NotBound and refreshing posts nothing.
        service.destroy();
        assertFalse(repository.isAnyServiceBound());
        assertTrue(shadowOf(service.get()).getNotificationShouldRemoved());
        assertEquals(SetNotificationResult.NotBound, repository.resetNotification());
        repository.refreshNotification();
        assertNull(shadowOf(manager).getNotification(SDKForegroundServiceRepository.NOTIFICATION_ID));
    }

    /**
     * created counts onServiceCreated calls across registrations; other holds what getService
     * returned during onServiceStarted.
     */
    static class Counter extends ServiceManager.RuntimeService {
        int created;
        Counter other;

        @Override
        public void onServiceCreated() {
            created++;
        }

        @Override
        public void onServiceStarted() {
            other = getService(Counter.class);
        }
    }

    @Test
    public void managesServicesThroughTheirStates() {
        ServiceManager manager = new ServiceManager();
        Counter counter = new Counter();
        manager.register(Counter.class, counter);
        // Registering a class twice throws, and so does unregistering one that is not registered.
        assertThrows(RuntimeException.class, () -> manager.register(Counter.class, new Counter()));
        manager.unregister(Counter.class);
        assertThrows(RuntimeException.class, () -> manager.unregister(Counter.class));
        manager.register(Counter.class, counter);
        // get throws until registration is concluded; after that, concluding again or registering
        // throws.
        assertThrows(RuntimeException.class, () -> manager.get(Counter.class));
        manager.concludeRegistrationAndStart();
        assertThrows(RuntimeException.class, manager::concludeRegistrationAndStart);
        assertThrows(RuntimeException.class, () -> manager.register(Counter.class, counter));
        // During onServiceStarted, getService already returned the registered instance.
        assertEquals(counter, counter.other);
        assertEquals(counter, manager.get(Counter.class));
        manager.onApplicationStarted();
        // release returns the manager to Initialized, after which onApplicationStarted throws;
        // registering and concluding again creates the service a second time, so created is 2.
        manager.release();
        assertEquals(ServiceManager.State.Initialized, manager.getState());
        assertThrows(RuntimeException.class, manager::onApplicationStarted);
        manager.register(Counter.class, counter);
        manager.concludeRegistrationAndStart();
        assertEquals(2, counter.created);
    }

    @Test
    public void decidesCallIntegrationByOem() {
        ShadowBuild.setManufacturer("Samsung");
        // The first manufacturer is supported and the second unsupported; the third needs user
        // confirmation only while a SIM is ready, and without one it is unsupported.
        assertEquals(OEMUtil.CI_SUPPORTED, OEMUtil.considerCISupportNow());
        ShadowBuild.setManufacturer("Doogee");
        assertEquals(OEMUtil.CI_UNSUPPORTED, OEMUtil.considerCISupportNow());
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals(OEMUtil.CI_BY_USER_CONFIRMATION, OEMUtil.considerCISupportNow());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(OEMUtil.CI_UNSUPPORTED, OEMUtil.considerCISupportNow());
        ShadowBuild.setManufacturer("Xiaomi");
        assertFalse(OEMUtil.isDeviceWithModifications());
        // For this manufacturer, modifications are detected only once the system property is set.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertTrue(OEMUtil.isDeviceWithModifications());
        ShadowBuild.setManufacturer("HUAWEI");
        // The ringtone decision also depends on SDK_INT: true before it is set to 26, false after.
        assertTrue(OEMUtil.shouldPlaySystemRingtonesNormally());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        assertFalse(OEMUtil.shouldPlaySystemRingtonesNormally());
        ShadowBuild.setManufacturer("vivo");
        // considerCISupport also reports the last manufacturer as unsupported.
        assertEquals(OEMUtil.CI_UNSUPPORTED, OEMUtil.considerCISupport());
    }

    @Test
    public void verifiesPurchasesAsUnpaid() {
        PurchaseVerifier verifier = new PurchaseVerifier();
        // Verifying with no callback set runs without error; once a callback is set, the answer
        // arrives before verifyPurchase returns, with status OK and an invalid purchase.
        verifier.verifyPurchase("receipt", false, "");
        VerifierResult[] result = new VerifierResult[1];
        verifier.setCallback(answer -> result[0] = answer);
        verifier.verifyPurchase("receipt", false, "");
        assertNotNull(result[0]);
        assertEquals(VerifierResult.STATUS_OK, result[0].getResponseStatus());
        assertFalse(result[0].isPurchaseValid());
    }
}
