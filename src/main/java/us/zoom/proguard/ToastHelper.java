/*
 * Static toast helpers built on VideoBoxApplication.getNonNullInstance(), so callers pass no
 * context. Toast.makeText needs a thread with a Looper, such as the main thread.
 */
package us.zoom.proguard;

import android.widget.Toast;

import com.belrozo.videobox.VideoBoxApplication;

public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(int messageRes, int duration) {
        Toast.makeText(VideoBoxApplication.getNonNullInstance(), messageRes, duration).show();
    }

    public static void show(String message, int duration) {
        Toast.makeText(VideoBoxApplication.getNonNullInstance(), message, duration).show();
    }

    /** gravity: Gravity.* of the toast (17 centres it). */
    public static void showWithGravity(String message, int duration, int gravity) {
        Toast toast = Toast.makeText(VideoBoxApplication.getNonNullInstance(), message, duration);
        // The zero offsets place the toast exactly at the gravity's position.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showToastAt(String message, int duration, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(VideoBoxApplication.getNonNullInstance(), message, duration);
        // The offsets shift the toast from the position its gravity picks, for example 0 and 200
        // with BOTTOM raise it 200 pixels.
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
