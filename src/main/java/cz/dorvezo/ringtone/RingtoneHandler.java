package cz.dorvezo.ringtone;

import cz.dorvezo.content.Setting;

/**
 * Keeps the ringtone the user chose.
 */
public class RingtoneHandler {
    private static final RingtoneHandler sInstance = new RingtoneHandler();

    /**
     * The chosen ringtone's URI; empty for the default.
     */
    public final Setting<String> ringtone = new Setting<>("ringtone", "");

    public static RingtoneHandler getInstance() {
        return sInstance;
    }

    public void reset() {
        ringtone.set("");
    }
}
