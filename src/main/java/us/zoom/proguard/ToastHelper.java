package us.zoom.proguard;

import android.widget.Toast;

import com.belrozo.videobox.VideoBoxApplication;

public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(String text, int duration) {
        Toast.makeText(VideoBoxApplication.getNonNullInstance(), text, duration).show();
    }

    public static void show(int textRes, int duration) {
        Toast.makeText(VideoBoxApplication.getNonNullInstance(), textRes, duration).show();
    }
}
