/*
 * Static pass-throughs to Android's Log at debug, info and error levels; the overloads that take a
 * format and arguments build the text with String.format first, and the Throwable overload hands
 * the exception on so its stack trace is logged.
 */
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

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    /**
     * The Throwable comes before the format here, unlike Log.e, where it comes last.
     */
    public static void e(String tag, Throwable t, String format, Object... args) {
        Log.e(tag, String.format(format, args), t);
    }
}
