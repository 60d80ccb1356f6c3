package us.zoom.proguard;

public final class UriFileUtils {
    private UriFileUtils() {
    }

    /** The extension of a file name with its dot (".png"); null if it has none. */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.lastIndexOf('/') || dot == fileName.length() - 1) {
            return null;
        }
        return fileName.substring(dot);
    }
}
