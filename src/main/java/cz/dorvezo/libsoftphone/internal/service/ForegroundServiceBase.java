package cz.dorvezo.libsoftphone.internal.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that runs in the foreground with the shared notification while it is started.
 */
public abstract class ForegroundServiceBase extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SDKForegroundServiceRepository.getInstance().onBound(this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        SDKForegroundServiceRepository.getInstance().onUnbound(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
