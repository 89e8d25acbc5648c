/*
 * Downloads a URL into the public Downloads folder on a new thread, trying up to the given number
 * of times. It reports the result to its callback through the main handler.
 */
package cz.dorvezo.util;

import android.net.Uri;
import android.os.Environment;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads a file into Downloads in the background.
 */
public class WebFileDownloader {
    private static final Log LOG = new Log(WebFileDownloader.class);

    public interface Callback {
        /**
         * @param uri the downloaded file, or null when the download failed
         */
        void onDownloaded(Uri uri);
    }

    private final Callback mCallback;

    public WebFileDownloader(Callback callback) {
        mCallback = callback;
    }

    /**
     * @param attempts how many times the download is tried
     */
    public void download(Uri uri, String fileName, int attempts) {
        new Thread(() -> {
            Uri result = null;
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Stops at the first success; with attempts of zero or less nothing is tried and the
            // callback gets null.
            for (int attempt = 1; result == null && attempt <= attempts; attempt++) {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    folder.mkdirs();
                    File file = new File(folder, fileName);
                    // An existing file of that name is overwritten.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    result = Uri.fromFile(file);
                } catch (IOException e) {
                    LOG.warning("Download of %s failed (attempt %d): %s", uri, attempt, e);
                }
            }
            // Copied to an effectively final local so that the lambda can capture it.
            Uri downloaded = result;
            // Always posted, so the callback runs on the handler's thread and not on the download
            // thread.
            AndroidUtil.handler.post(() -> mCallback.onDownloaded(downloaded));
        }).start();
    }
}
