package cz.dorvezo.content;

import cz.dorvezo.libsoftphone.Instance;

/**
 * A named value kept in the app's preferences as text; a Boolean setting reads "1" or "true" as true.
 */
public class Setting<T> {
    public final String name;
    private final T mDefault;

    public Setting(String name, T defaultValue) {
        this.name = name;
        mDefault = defaultValue;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        String value = Instance.preferences.getString(name, null);
        if (value == null) {
            return mDefault;
        }
        return mDefault instanceof Boolean ? (T) Boolean.valueOf("1".equals(value) || "true".equalsIgnoreCase(value)) : (T) value;
    }

    public void set(T value) {
        Instance.preferences.edit().putString(name, String.valueOf(value)).apply();
    }
}
