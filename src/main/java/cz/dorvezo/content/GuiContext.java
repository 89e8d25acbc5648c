package cz.dorvezo.content;

import cz.dorvezo.cloudsoftphone.content.CloudphoneContext;

/**
 * The app's settings that the provisioning's globals set.
 */
public class GuiContext {
    protected static GuiContext sInstance;

    public final Setting<String> webUserAgent = new Setting<>("webUserAgent", "");
    public final Setting<Boolean> allowIPCInCustomTab = new Setting<>("allowIPCInCustomTab", false);
    public final Setting<Boolean> detectJailbreak = new Setting<>("detectJailbreak", false);

    /**
     * @return the app's context, created on first use
     */
    public static GuiContext instance() {
        if (sInstance == null) {
            sInstance = new CloudphoneContext();
        }
        return sInstance;
    }
}
