/*
 * Re-exports three colour resource ids from R as constants, in a class that cannot be
 * instantiated.
 */
package app.resources;

import com.sebt.courses.R;

/** Colour ids of the community screens. */
public final class ColorIds {
    public static final int progress_background = R.color.progress_background;
    public static final int colorNeutral10 = R.color.colorNeutral10;
    public static final int colorNeutral60 = R.color.colorNeutral60;

    private ColorIds() {
    }
}
