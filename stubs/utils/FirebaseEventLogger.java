/*
 * Stand-in for the app's Firebase analytics logger; Firebase can't be had here, so each event
 * is written to the device log under the tag "Firebase" and goes nowhere else.
 */
package utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseEventLogger {
    private FirebaseEventLogger() {
    }

    public static void logEvent(Context context, Bundle params, String event) {
        Log.i("Firebase", event + " " + params);
    }
}
