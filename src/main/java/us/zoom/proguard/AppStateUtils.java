package us.zoom.proguard;

import android.content.Context;
import android.content.res.Configuration;

/** The kind of screen the SDK runs on. */
public final class AppStateUtils {
    private AppStateUtils() {
    }

    /** A screen of 600dp or more on its short side. */
    public static boolean isTablet(Context context) {
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
