/*
 * Tells whether the calling thread's Looper is the main Looper.
 */
package us.zoom.proguard;

import android.os.Looper;

public final class ThreadChecker {
    private ThreadChecker() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
