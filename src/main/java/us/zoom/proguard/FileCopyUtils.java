/*
 * Copies a file path or a content Uri into a local file through a shared stream loop, reporting
 * success as a boolean instead of throwing.
 */
package us.zoom.proguard;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies files and content into local files. */
public final class FileCopyUtils {
    private FileCopyUtils() {
    }

    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from)) {
            return copy(in, to);
        } catch (IOException e) {
            // A missing source throws FileNotFoundException, which is an IOException, so it ends
            // up here as false.
            return false;
        }
    }

    public static boolean copyUriToFile(Context context, Uri uri, String to) {
        if (context == null || uri == null || to == null) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The resolver may hand back no stream; that counts as failure.
            return in != null && copy(in, to);
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    private static boolean copy(InputStream in, String to) throws IOException {
        // FileOutputStream creates or truncates the target before writing.
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }
}
