/*
 * Lazily creates one Handler on the main looper; synchronized so racing callers share the same
 * instance.
 */
package us.zoom.proguard;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandler {
    private static Handler handler;

    private MainThreadHandler() {
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
