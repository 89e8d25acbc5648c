/*
 * Callback pair told when a foreground service becomes bound and when it becomes unbound.
 */
package cz.dorvezo.libsoftphone.internal.service;

public interface BindingChangedCallback {
    void onBound(ForegroundServiceBase foregroundService);

    void onUnbound(ForegroundServiceBase foregroundService);
}
