/*
 * Stream helper that reads all of an InputStream into a UTF-8 string.
 */
package cz.dorvezo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Conversions {
    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String toString(InputStream in) throws IOException {
        // The caller's stream is closed here on success and on failure alike.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int read; (read = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
