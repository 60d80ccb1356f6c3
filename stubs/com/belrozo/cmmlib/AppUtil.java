/*
 * Stand-in for the meeting SDK's native common library (outside code that can't be had here): the
 * app's temporary files.
 */
package com.belrozo.cmmlib;

import java.io.File;
import java.io.IOException;

public final class AppUtil {
    private AppUtil() {
    }

    /** A new empty file "prefix....ext" in dir (made if missing); its path, or null if it can't be made. */
    public static String createTempFile(String prefix, String dir, String ext) {
        try {
            File folder = new File(dir);
            folder.mkdirs();
            return File.createTempFile(prefix, "." + ext, folder).getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
