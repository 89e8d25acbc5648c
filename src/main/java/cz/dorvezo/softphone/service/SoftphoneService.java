package cz.dorvezo.softphone.service;

import cz.dorvezo.libsoftphone.internal.service.ForegroundServiceBase;

/**
 * The foreground service the app runs while it is started.
 */
public class SoftphoneService extends ForegroundServiceBase {
}
