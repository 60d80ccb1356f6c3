package us.zoom.proguard;

import android.content.Context;

public final class AppStateUtils {
    private AppStateUtils() {
    }

    /** A tablet-sized screen (600 dp and wider on its shorter side). */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(Context context) {
        return context != null && context.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }
}
