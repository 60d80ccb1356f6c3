package us.zoom.proguard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Checks on the state of the device before an action that needs it. */
public final class ActivityCheckUtils {
    private ActivityCheckUtils() {
    }

    /** Whether the device has a connected network. */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
