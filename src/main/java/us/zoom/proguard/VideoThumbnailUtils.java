package us.zoom.proguard;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

public final class VideoThumbnailUtils {
    private VideoThumbnailUtils() {
    }

    /** Writes a JPEG picture of the video, scaled to fit width x height; false if none can be made. */
    @SuppressWarnings("deprecation")
    public static boolean createThumbnail(String videoPath, String outPath, int width, int height, int quality) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return false;
        }
        Bitmap scaled = ThumbnailUtils.extractThumbnail(frame, width, height);
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
