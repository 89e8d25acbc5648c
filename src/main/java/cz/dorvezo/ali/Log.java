package cz.dorvezo.ali;

/**
 * Formatting logger over android.util.Log, tagged with the simple name of its class.
 */
public class Log {
    public final String tag;

    public Log(Class<?> clazz) {
        tag = clazz.getSimpleName();
    }

    public void debug(String format, Object... args) {
        android.util.Log.d(tag, String.format(format, args));
    }

    public void warning(String format, Object... args) {
        android.util.Log.w(tag, String.format(format, args));
    }

    public void error(String format, Object... args) {
        android.util.Log.e(tag, String.format(format, args));
    }

    /**
     * A failure that should never happen; logged as an error.
     */
    public void fail(String format, Object... args) {
        android.util.Log.e(tag, "FAIL: " + String.format(format, args));
    }
}
