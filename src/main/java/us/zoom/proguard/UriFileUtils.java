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

    /** The type of a picked content as its provider names it; null if unknown. */
    public static String getMimeType(android.content.Context context, android.net.Uri uri) {
        return context == null || uri == null ? null : context.getContentResolver().getType(uri);
    }

    public static boolean isVideoExtension(String extension) {
        return extension != null && us.zoom.libtools.utils.ZmMimeTypeUtils.isVideoFile("f" + extension);
    }

    /** A new path "prefix-n.ext" in the app's cache folder (dir, when given, under it). */
    public static String createTempPath(android.content.Context context, String prefix, String dir, String ext) {
        java.io.File folder = dir == null ? context.getCacheDir() : new java.io.File(context.getCacheDir(), dir);
        folder.mkdirs();
        return new java.io.File(folder, prefix + "-" + System.nanoTime() + "." + ext).getAbsolutePath();
    }

    /** The path of a file named so in the folder dir (made if missing). */
    public static String createFilePath(android.content.Context context, String dir, String name, String ext) {
        java.io.File folder = new java.io.File(dir);
        folder.mkdirs();
        String fileName = name == null ? "" : new java.io.File(name).getName();
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = "file." + ext;
        }
        return new java.io.File(folder, fileName).getAbsolutePath();
    }

    public static boolean isFileExist(String path) {
        return path != null && new java.io.File(path).exists();
    }
}
