package cz.dorvezo.softphone.app;

/**
 * The tabs of the home screen; a tab's tag is its name in lower case.
 */
public enum Tab {
    DIALER, CONTACTS, HISTORY, MESSAGES;

    /**
     * @return the tab with that tag, or null
     */
    public static Tab from(String tag) {
        for (Tab tab : values()) {
            if (tab.name().toLowerCase().equals(tag)) {
                return tab;
            }
        }
        return null;
    }
}
