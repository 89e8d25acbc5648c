/*
 * Extracts a zip file into a folder entry by entry, overwriting files that already exist.
 */
package cz.dorvezo.util;

import cz.dorvezo.ali.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil {
    private static final Log LOG = new Log(UnzipUtil.class);

    /**
     * Extracts the zip's files into the folder; a missing zip leaves the folder as it is.
     */
    public static void unzip(File zip, File folder) {
        if (!zip.exists()) {
            return;
        }
        // Any read or write error is logged and stops the extraction; files already written stay
        // in place.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Entry names are resolved relative to the folder and keep their subfolders.
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parents are made first because a file entry may come before its directory
                    // entry, or may have none.
                    file.getParentFile().mkdirs();
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            LOG.error("Failed to unzip %s: %s", zip, e);
        }
    }
}
