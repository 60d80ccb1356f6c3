/*
 * Builds VIEW and CALL intents for links and phone numbers and starts them through one shared
 * start method. An intent with no matching app is reported instead of crashing the caller.
 */
package us.zoom.proguard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import us.zoom.uicommon.activity.ZMActivity;

/** Hands a link or a phone number to the system. */
public final class ZmActionUtils {
    private ZmActionUtils() {
    }

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Calls the number with the phone (CALL_PHONE is granted). */
    public static void callNativeNumber(ZMActivity activity, String number) {
        start(activity, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The exception is reported and swallowed, so the caller gets no sign that nothing
            // opened.
            ExceptionReporter.report(e);
        }
    }
}
