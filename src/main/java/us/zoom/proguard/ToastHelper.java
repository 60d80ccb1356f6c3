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
}
