package cz.dorvezo.libsoftphone.internal;

import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Maps Build.MANUFACTURER onto the OEM constants below and answers per-OEM questions about call
 * integration and ringtones. Callers compare against the returned constants.
 */
public class OEMUtil {
    private static final Log LOG = new Log(OEMUtil.class);

    /**
     * These values are the canonical lowercase names that getDeviceOEM() returns, so switch
     * statements and equals() can match them exactly.
     */
    public static final String XIAOMI = "xiaomi";
    public static final String SAMSUNG = "samsung";
    public static final String OPPO = "oppo";
    public static final String VIVO = "vivo";
    public static final String REALME = "realme";
    public static final String DOOGEE = "doogee";
    public static final String CUBOT = "cubot";

    public static final String HUAWEI = "huawei";
    /**
     * Call-integration support levels returned by considerCISupport() and considerCISupportNow().
     */
    public static final int CI_SUPPORTED = 0;
    public static final int CI_UNSUPPORTED = 1;
    public static final int CI_BY_USER_CONFIRMATION = 2;

    @StringDef(open = false, value = {
            XIAOMI, SAMSUNG, OPPO, VIVO, REALME, DOOGEE, CUBOT, HUAWEI
    })

    @Retention(RetentionPolicy.SOURCE)
    public @interface OEM {
    }

    @IntDef(value = {
            CI_SUPPORTED, CI_UNSUPPORTED, CI_BY_USER_CONFIRMATION
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface OEMCallIntegrationSupport {
    }

    @Nullable
    public static String getDeviceOEM() {
        // Matching is case-insensitive. Any manufacturer not listed here, or a null one, gives
        // null.
        final String deviceOEM = Build.MANUFACTURER;
        if (XIAOMI.equalsIgnoreCase(deviceOEM)) {
            return XIAOMI;
        } else if (SAMSUNG.equalsIgnoreCase(deviceOEM)) {
            return SAMSUNG;
        } else if (OPPO.equalsIgnoreCase(deviceOEM)) {
            return OPPO;
        } else if (VIVO.equalsIgnoreCase(deviceOEM)) {
            return VIVO;
        } else if (REALME.equalsIgnoreCase(deviceOEM)) {
            return REALME;
        } else if (DOOGEE.equalsIgnoreCase(deviceOEM)) {
            return DOOGEE;
        } else if (CUBOT.equalsIgnoreCase(deviceOEM)) {
            return CUBOT;
        } else if (HUAWEI.equalsIgnoreCase(deviceOEM)) {
            return HUAWEI;
        }
        return null;
    }

    /**
     * An exact equals() is enough because getDeviceOEM() only ever returns one of the canonical
     * constants.
     */
    public static boolean hasPlatformModOEM(@OEM String oemToCheck) {
        final String deviceOEM = getDeviceOEM();
        return deviceOEM != null && deviceOEM.equals(oemToCheck);
    }

    /**
     * Reads MIUI system properties through reflection on the hidden SystemProperties.get(String).
     * A missing class or method gives false.
     */
    private static boolean decideForXiaomi() {
        final String versionCodeProperty = "ro.miui.ui.version.code";
        final String versionNameProperty = "ro.miui.ui.version.name";

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            String versionCode = (String) method.invoke(clazz, versionCodeProperty);
            String versionName = (String) method.invoke(clazz, versionNameProperty);
            android.util.Log.d("MIUI", "Version code" + versionCode + ", MIUI version name" + versionName);
            // Either test alone is enough. The regex needs two digits that are each 1-9, so "V12"
            // matches, but "V10" and "V9" do not.
            if (!TextUtils.isEmpty(versionCode) && Long.parseLong(versionCode) >= 10) {
                return true;
            } else if (!TextUtils.isEmpty(versionName) && versionName.matches(".*V[1-9][1-9].*")) {
                return true;
            } else {
                return false;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            LOG.warning("Exception thrown when getting miui version: %s", e);
            return false;
        }
    }


    /**
     * Tells if the device comes from an OEM with platform modifications compared to AOSP.
     * If it returns true, it doesn't mean every device of a given OEM is affected;
     * further properties have to be checked.
     *
     * @return if the device has OEM modifications compared to AOSP.
     */
    public static boolean isDeviceWithModifications() {
        final String deviceOEM = getDeviceOEM();
        if (deviceOEM == null) {
            return false;
        }
        // HUAWEI is recognised by getDeviceOEM() but falls to the default here, so it does not
        // count as modified.
        switch (deviceOEM) {
            case XIAOMI:
                return decideForXiaomi();
            case SAMSUNG:
            case OPPO:
            case VIVO:
            case REALME:
            case DOOGEE:
            case CUBOT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Covers OPPO, VIVO and REALME. Only an absent SIM, or no TelephonyManager, blocks
     * integration. Every other SIM state, including unknown or not ready, still allows it by user
     * confirmation.
     */
    private static int decideForBBKElectronics() {
        final var telephonyManager = AndroidUtil.getTelephonyManager();
        if (telephonyManager == null) {
            return CI_UNSUPPORTED;
        }
        final int simState = telephonyManager.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                LOG.warning("This BBK Electronics device doesn't have a SIM card inserted, cannot use call integration now!");
                return CI_UNSUPPORTED;
            default:
                return CI_BY_USER_CONFIRMATION;
        }
    }

    /**
     * Decides if the call integration switch for this device is supported but it also
     * check dynamically if defects can be bypassed.
     * See {@link #considerCISupport} for reference
     */
    public static int considerCISupportNow() {
        final int generalSupport = considerCISupport();
        // UNSUPPORTED from the static check is final, so the runtime check can only lower a
        // result, never raise it.
        if (generalSupport == CI_UNSUPPORTED) {
            return generalSupport;
        }
        final String deviceOEM = getDeviceOEM();
        if (deviceOEM != null && isDeviceWithModifications()) {
            switch (deviceOEM) {
                case OPPO:
                case VIVO:
                case REALME:
                    // For these OEMs the general result is already CI_BY_USER_CONFIRMATION at this
                    // point, so the SIM check can only keep it or drop it to CI_UNSUPPORTED.
                    return decideForBBKElectronics();
            }
            return generalSupport;
        } else {
            return generalSupport;
        }
    }

    /**
     * Decides if the call integration switch for this device is supported or not depending on the
     * OEM and Android version.
     * @return the decision on support
     */
    public static int considerCISupport() {
        final String deviceOEM = getDeviceOEM();
        if (deviceOEM != null && isDeviceWithModifications()) {
            // Any OEM not listed falls to CI_SUPPORTED. XIAOMI only gets here when
            // decideForXiaomi() returned true. Older MIUI takes the else branch and is also
            // CI_SUPPORTED.
            switch (deviceOEM) {
                case OPPO:
                case VIVO:
                case REALME:
                    // API 29 and above allows integration by user confirmation. API 28 and below
                    // is unsupported.
                    return Build.VERSION.SDK_INT > Build.VERSION_CODES.P ?
                            CI_BY_USER_CONFIRMATION : CI_UNSUPPORTED;
                case DOOGEE:
                case CUBOT:
                    return CI_UNSUPPORTED;
                default:
                    return CI_SUPPORTED;
            }
        } else {
            return CI_SUPPORTED;
        }
    }

    /**
     * Tells if the system ringtones can be played normally.
     * On some OEM modifications this causes problems.
     *
     * @return whether system ringtones should be played normally
     */
    public static boolean shouldPlaySystemRingtonesNormally() {
        final String deviceOEM = getDeviceOEM();
        if (deviceOEM == null)
            return true;

        switch (deviceOEM) {
            case HUAWEI:
                // HUAWEI plays system ringtones normally only above API 26. Every other device
                // always does.
                return Build.VERSION.SDK_INT > Build.VERSION_CODES.O;
            default:
                return true;
        }
    }
}
