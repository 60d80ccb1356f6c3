/*
 * Checks that a path points to a readable regular file with content; directories and empty files
 * fail.
 */
package us.zoom.proguard;

import java.io.File;

public final class FileTypeUtil {
    private FileTypeUtil() {
    }

    /** A readable, non-empty regular file. */
    public static boolean isValidFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.canRead() && f.length() > 0;
    }
}
