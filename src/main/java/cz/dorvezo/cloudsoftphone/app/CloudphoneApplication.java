/*
 * Ties the app's provisioned state to the native library and to which launcher components are
 * enabled. onProvisioned stores the external provisioning XML, unpacks the downloaded theme into
 * getThemePath, enables the provisioned-only aliases and starts the app. onReset unregisters
 * telephony state and flips the aliases back. The app counts as provisioned when provisioning.xml
 * exists in the private data directory, unless the login screen is still downloading it. After the
 * library loads, a pending reset runs, the aliases are synced, and a device integrity check is
 * scheduled that reads its flag from GuiContext or from the cached initial screen description.
 */
package cz.dorvezo.cloudsoftphone.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Pointer;
import cz.dorvezo.ali.Xml;
import cz.dorvezo.app.Activity;
import cz.dorvezo.app.Application;
import cz.dorvezo.cloudsoftphone.InitialScreen;
import cz.dorvezo.cloudsoftphone.LoginActivityBase;
import cz.dorvezo.cloudsoftphone.R;
import cz.dorvezo.cloudsoftphone.content.CloudphoneContext;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.forms.activity.ResetActivity;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.ringtone.RingtoneHandler;
import cz.dorvezo.safetynet.SafetyNetVerificationHandler;
import cz.dorvezo.softphone.app.SoftphoneApplication;
import cz.dorvezo.softphone.call.CallRedirectionServiceImp;
import cz.dorvezo.softphone.quickdial.QuickDialUtil;
import cz.dorvezo.softphone.telecom.PhoneAccountUtil;
import cz.dorvezo.theme.Theme;
import cz.dorvezo.util.UnzipUtil;
import cz.dorvezo.util.Util;
import cz.dorvezo.util.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Application object for Cloudphone
 */
public class CloudphoneApplication extends SoftphoneApplication {
    /**
     * Delay in milliseconds between library load and the posted maybeCheckDeviceIntegrity call.
     */
    public static final int DEVICE_INTEGRITY_CHECK_DELAY_MILLIS = 1000;

    /**
     * Carries the JNI marker and is never assigned by the Java code of this class.
     */
    @JNI
    private ExtProvAgent mExtProvAgent;

    /**
     * Holds the loaded InitialScreen once parsed, and its own monitor guards the first load so
     * that only one thread parses the asset.
     */
    private final AtomicReference<Object> mInitialScreenCache = new AtomicReference<>();

    @JNI
    public static CloudphoneApplication instance() {
        // Casts the global application context, so it throws ClassCastException if the running
        // application object is not this class.
        return (CloudphoneApplication) AndroidUtil.getApplicationContext();
    }

    /**@see SoftphoneApplication */
    public void onProvisioned(Xml createContext, Xml globals) {
        // The provisioning XML is stored before the theme is unpacked and reloaded, so that
        // start() runs with both the new configuration and the new theme in place.
        CloudphoneContext.setExternalProvisioning(createContext);
        CloudphoneContext.setGlobalExternalProvisioning(globals);
        UnzipUtil.unzip(CloudphoneContext.getDownloadedThemeZip(), getThemePath());
        Theme.instance().reload();
        // The aliases are enabled before start() so the dial and URL command entry points are live
        // once the app runs.
        setAliases(true);
        start();
        CloudphoneContext.instance().ensureTelephonyComponentsInValidState();
    }

    /**
     * Resets ringtone and quick dial state, and on Android 10 (Q) and later also clears outgoing
     * call handling and call redirection preferences. It then unregisters every phone account and
     * switches the launcher aliases to the unprovisioned set.
     */
    public void onReset() {
        RingtoneHandler.getInstance().reset();
        QuickDialUtil.reset();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // CloudphoneContext.instance() is only touched when isInitialized reports true, since
            // a reset can run before the context exists.
            if (CloudphoneContext.isInitialized()) {
                CloudphoneContext.instance().resetOutgoingCallHandling();
            }
            CallRedirectionServiceImp.updatePreferences();
        }
        PhoneAccountUtil.unregisterAllPhoneAccounts();
        setAliases(false);
    }

    /**
     * @see SoftphoneApplication
     */
    private void setAliases(boolean isProvisioned) {
        // DialAlias and UrlCommandAlias are enabled exactly when provisioned, and ContentAlias is
        // enabled only when not. For example, false leaves only ContentAlias enabled.
        Util.enableComponent("cz.dorvezo.softphone.DialAlias", isProvisioned);
        Util.enableComponent("cz.dorvezo.cloudsoftphone.UrlCommandAlias", isProvisioned);
        Util.enableComponent("cz.dorvezo.cloudsoftphone.ContentAlias", !isProvisioned);
    }

    @Override
    protected void onLibraryLoaded() {
        super.onLibraryLoaded();
        // Runs any pending native reset first, so the isProvisioned value passed to setAliases
        // reflects the state after that reset.
        resetIfRequested();
        setAliases(isProvisioned());
        // Also runs the pending reset whenever the app is terminated.
        onTerminated.add(this::resetIfRequested);
        AndroidUtil.handler.postDelayed(this::maybeCheckDeviceIntegrity, DEVICE_INTEGRITY_CHECK_DELAY_MILLIS);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Parses initialScreen.xml from the assets on every call without caching. An IOException is
     * logged and rethrown as IllegalStateException, and a null parse result becomes a
     * RuntimeException.
     */
    public InitialScreen loadInitialScreen() {
        try {
            final Xml parsed = Xml.parse(getAssets().open("initialScreen.xml"));
            if (parsed == null) {
                throw new RuntimeException("Failed to parse initial screen XML");
            }
            return new InitialScreen(parsed);
        } catch (IOException e) {
            LOG.error("Failed to load initial screen XML: %s", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get object describing content of initial screen
     * <p>
     * It loads the object on the first request and then caches it for further requests.
     *
     * @return the initial screen description
     */
    public InitialScreen getInitialScreen() {
        // Double-checked loading: the unlocked read serves the fast path, and the re-read inside
        // the lock stops a second thread from parsing again. If loadInitialScreen throws, nothing
        // is stored and the next call retries.
        Object result = mInitialScreenCache.get();
        if (result == null) {
            synchronized (mInitialScreenCache) {
                result = mInitialScreenCache.get();
                if (result == null) {
                    result = loadInitialScreen();
                    mInitialScreenCache.set(result);
                }
            }

        }

        if (result == mInitialScreenCache) {
            return null;
        }

        return (InitialScreen) result;
    }

    @JNI
    public native void reprovision();

    /**
     * @return a file where theme is stored
     */
    @Override
    public File getThemePath() {
        return new File(Path.data(), "cloudtheme");
    }

    /**
     * Called after reprovision finishes. It reloads the theme, then reports the outcome as a
     * snackbar when possible, otherwise as a toast.
     */
    @JNI
    public void onReprovisioningResult(boolean success) {
        LOG.debug("reprovisioning done");
        Theme.instance().reload();

        Context context = AndroidUtil.getContext();
        if (context instanceof Activity) {
            View contentView = ((Activity) context).getContentView();
            // A snackbar is used only when the current context is an Activity whose content view
            // is a CoordinatorLayout or sits directly inside one. Any other case falls through to
            // the toast.
            if (contentView != null && (contentView instanceof CoordinatorLayout || contentView.getParent() instanceof CoordinatorLayout)) {
                Snackbar snackbar = Snackbar.make(contentView, success ? R.string.reprovisioning_success : R.string.reprovisioning_fail, Snackbar.LENGTH_LONG);
                ViewUtil.applyFontToSnackbar(snackbar);
                snackbar.show();
                return;
            }
        }
        AndroidUtil.toast(true, success ? R.string.reprovisioning_success : R.string.reprovisioning_fail);
    }

    /**
     * File where the downloaded provisioning is stored
     */
    public File getProvisioningFile() {
        // The presence of this file is what isProvisioned treats as the provisioned state.
        return new File(getDir("data", MODE_PRIVATE), "provisioning.xml");
    }

    /**
     * Check if application is provisioned
     *
     * @return provisioning state of application
     */
    @Override
    public boolean isProvisioned() {
        // While the login screen is still downloading provisioning, the app is not provisioned yet
        Activity activity = Activity.getLast();
        // A login activity that is mid-download makes the app count as unprovisioned even if a
        // provisioning file already exists.
        if (activity instanceof LoginActivityBase) {
            if (((LoginActivityBase) activity).isDownloadingProvisioning()) {
                LOG.debug("We are currently downloading provisioning.");
                return false;
            }
        }
        return getProvisioningFile().exists();
    }

    @Override
    public boolean isTestProvisioning() {
        //Preferences are null before the library is loaded
        return Instance.preferences != null && CloudphoneContext.instance().provCode.get().endsWith("*");
    }

    @Override
    public boolean isTestBuild() {
        // Any build whose embedded release secret fails the match is treated as a test build.
        return !CloudphoneContext.releaseSecretMatches(CloudphoneContext.getReleaseSecret());
    }

    @Override
    public void onTerminated() {
        // Runs the pending reset before the superclass handles termination.
        resetIfRequested();
        super.onTerminated();
    }

    /**
     * Return the bundled font for the given face, or the default one if it is not bundled
     */
    @Override
    public Typeface getFont(FontFace fontFace) {
        final String fontName;
        // MEDIUM maps to the bold font resource, and every face other than LIGHT and MEDIUM maps
        // to the regular one.
        switch (fontFace) {
            case LIGHT:
                fontName = "font_light";
                break;
            case MEDIUM:
                fontName = "font_bold";
                break;
            default:
                fontName = "font_regular";
                break;
        }

        // getIdentifier returns 0 when no font resource of that name is bundled, which sends the
        // call to the superclass default.
        final int fontId = getResources().getIdentifier(fontName, "font", getPackageName());
        if (fontId > 0) {
            return ResourcesCompat.getFont(this, fontId);
        }

        return super.getFont(fontFace);
    }

    /*
     * Provider list is not available in Cloudphone
     */
    @Override
    public boolean isProviderListAvailable() {
        return false;
    }

    /**
     * Runs SafetyNet attestation when device integrity checking is enabled.
     */
    protected void maybeCheckDeviceIntegrity() {
        if (shouldCheckDeviceIntegrity()) {
            new SafetyNetVerificationHandler(this).checkDeviceSafetyNetAttestation();
        }
    }

    /**
     * When the application is running, the value is taken from GuiContext,
     * otherwise from the initial screen description.
     */
    protected boolean shouldCheckDeviceIntegrity() {
        // When not running, the flag comes from getInitialScreen, which may parse the asset here
        // and throws if it cannot be read.
        if (isRunning())
            return GuiContext.instance().detectJailbreak.get();
        else
            return getInitialScreen().detectJailbreak;
    }

    /*
     * JNI with library methods
     */
    @Override
    @JNI
    public native void createContext(Xml config);

    @JNI
    public native void requestReset();

    @JNI
    public native void resetIfRequested();

    @Override
    public boolean doResetIfNeeded(final Context context) {
        // Forces a reset only when resetOnAccountsLost is set and no accounts remain. For example,
        // flag true with 0 accounts starts ResetActivity with FORCE_RESET_APP_ACTION and returns
        // true.
        boolean doReset = CloudphoneContext.instance().resetOnAccountsLost.get()
                && Instance.Registration.getAccountCount() <= 0;

        if (doReset) {
            context.startActivity(
                    new Intent(context, ResetActivity.class)
                            .setAction(ResetActivity.FORCE_RESET_APP_ACTION));
            return true;
        }
        return false;
    }

    /**
     * Native-side object handle with no Java members of its own.
     */
    @JNI
    protected static class ExtProvAgent extends Pointer {
    }
}
