package us.zoom.proguard;

import java.io.File;

/** The account's limits on the size of a file sent in a chat. */
public final class FileSizeLimiter {
    /** 512 MB; to contacts of other organisations 100 MB. */
    private static final long LIMIT = 512L * 1024 * 1024;
    private static final long EXTERNAL_LIMIT = 100L * 1024 * 1024;

    private FileSizeLimiter() {
    }

    public static boolean isWithinLimit(long size) {
        return size <= LIMIT;
    }

    public static boolean isWithinLimit(String path) {
        return isWithinLimit(new File(path).length());
    }

    public static boolean isWithinExternalLimit(long size) {
        return size <= EXTERNAL_LIMIT;
    }

    public static boolean isWithinExternalLimit(String path) {
        return isWithinExternalLimit(new File(path).length());
    }
}
