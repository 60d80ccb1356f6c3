package app.resources;

import com.sebt.courses.R;

/** Colour ids of the community screens. */
public final class ColorIds {
    public static final int progress_background = R.color.progress_background;

    private ColorIds() {
    }
}
