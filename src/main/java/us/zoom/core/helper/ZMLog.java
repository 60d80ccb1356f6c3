package us.zoom.core.helper;

import android.util.Log;

public final class ZMLog {
    private ZMLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
