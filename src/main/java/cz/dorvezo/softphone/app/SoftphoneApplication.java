/*
 * Base application for the softphone, whose subclasses supply the paths, the provisioning state
 * and the reset check. On start it loads the stored provisioning XML into the engine's
 * configuration, builds the context from it and starts the foreground service. On termination it
 * stops that service.
 */
package cz.dorvezo.softphone.app;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import cz.dorvezo.ali.Xml;
import cz.dorvezo.app.Application;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.softphone.service.SoftphoneService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class SoftphoneApplication extends Application {
    public abstract File getThemePath();

    public abstract File getProvisioningFile();

    public abstract boolean isProvisioned();

    public abstract boolean isTestProvisioning();

    public abstract boolean isTestBuild();

    public abstract boolean isProviderListAvailable();

    public abstract void createContext(Xml config);

    /**
     * @return true when a reset was started
     */
    public abstract boolean doResetIfNeeded(Context context);

    /**
     * Hands the stored provisioning to the engine and starts the foreground service.
     */
    @Override
    public void onStart() {
        // A missing or unreadable file is logged and skipped, and the service still starts.
        try (InputStream in = new FileInputStream(getProvisioningFile())) {
            Instance.configuration = Xml.parse(in);
            createContext(Instance.configuration);
        } catch (IOException e) {
            LOG.warning("No stored provisioning: %s", e);
        }
        // On API 26 and later this uses startForegroundService, otherwise startService.
        ContextCompat.startForegroundService(this, new Intent(this, SoftphoneService.class));
    }

    @Override
    public void onTerminated() {
        stopService(new Intent(this, SoftphoneService.class));
        super.onTerminated();
    }
}
