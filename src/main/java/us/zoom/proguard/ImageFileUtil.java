package us.zoom.proguard;

import android.graphics.BitmapFactory;

public final class ImageFileUtil {
    private ImageFileUtil() {
    }

    /** The picture type read from the file's content ("image/png"...); null if it is no picture. */
    public static String getMimeType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType;
    }

    public static boolean isValidImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
