package us.zoom.proguard;

import android.util.Log;

/** Reports an unexpected state; here to the device log. */
public final class ExceptionReporter {
    private ExceptionReporter() {
    }

    public static void report(Throwable t) {
        Log.e("ExceptionReporter", "unexpected", t);
    }

    public static void logError(String message) {
        Log.e("ExceptionReporter", message);
    }
}
