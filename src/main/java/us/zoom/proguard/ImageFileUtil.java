/*
 * Reads a picture's type and size from its file header, tells pictures by name, and compresses a
 * file or content Uri into an output file under a byte limit. Both compress paths end in the same
 * quality loop.
 */
package us.zoom.proguard;

import android.graphics.BitmapFactory;

public final class ImageFileUtil {
    private ImageFileUtil() {
    }

    /** The picture type read from the file's content ("image/png"...); null if it is no picture. */
    public static String getMimeType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read and no pixels are decoded, so outMimeType stays null for
        // anything undecodable.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType;
    }

    public static boolean isValidImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Android sets the size to -1 when decoding fails, so such files fail here.
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** A picture by its name's extension. */
    public static boolean isImageFile(String path) {
        us.zoom.libtools.utils.ZmMimeTypeUtils.MimeTypeInfo info = us.zoom.libtools.utils.ZmMimeTypeUtils.getMimeTypeInfo(path);
        return info != null && info.mimeType.startsWith("image/");
    }

    /** Writes the picture as JPEG (PNG if out ends so) at most maxBytes long, lowering quality and size. */
    public static boolean compressImage(String in, String out, int maxBytes) {
        return compress(BitmapFactory.decodeFile(in), out, maxBytes);
    }

    public static boolean compressImageFromUri(android.content.Context context, android.net.Uri uri, String out,
                                               int maxBytes) {
        try (java.io.InputStream stream = context.getContentResolver().openInputStream(uri)) {
            // A null stream or an undecodable picture returns false; the stream is closed after
            // decoding.
            return stream != null && compress(BitmapFactory.decodeStream(stream), out, maxBytes);
        } catch (java.io.IOException | SecurityException e) {
            return false;
        }
    }

    private static boolean compress(android.graphics.Bitmap bitmap, String out, int maxBytes) {
        if (bitmap == null || out == null) {
            return false;
        }
        boolean png = out.toLowerCase(java.util.Locale.ROOT).endsWith(".png");
        // Quality steps through 90, 70, 50, 30 and 10, and the bitmap's dimensions are never
        // changed. PNG ignores quality, so each PNG try gives the same size.
        for (int quality = 90; quality >= 10; quality -= 20) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            bitmap.compress(png ? android.graphics.Bitmap.CompressFormat.PNG : android.graphics.Bitmap.CompressFormat.JPEG,
                    quality, bytes);
            // The first encoding within maxBytes is written. At quality 10 the output is written
            // anyway, but the method returns false if it is still too big. Example: with a
            // 200000-byte limit, a JPEG of 350000 bytes at 90 and 180000 at 70 is written at 70
            // and returns true.
            if (bytes.size() <= maxBytes || quality <= 10) {
                try (java.io.FileOutputStream file = new java.io.FileOutputStream(out)) {
                    bytes.writeTo(file);
                    return bytes.size() <= maxBytes;
                } catch (java.io.IOException e) {
                    return false;
                }
            }
        }
        return false;
    }
}
