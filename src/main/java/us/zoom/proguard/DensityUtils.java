/*
 * Converts dp to pixels and reads the screen size, both from the context's current display
 * metrics.
 */
package us.zoom.proguard;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel: 10 dp at density 2.75 gives 27.5, so 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
