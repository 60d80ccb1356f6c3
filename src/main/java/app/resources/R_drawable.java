/*
 * Re-exports the community screens' drawable ids from R: a set of ic_channel file-type icons, a
 * tick, a circle shape, and large play and pause icons.
 */
package app.resources;

import com.sebt.courses.R;

/** Drawable ids of the community screens. */
public final class R_drawable {
    public static final int ic_n_tick = R.drawable.ic_n_tick;
    public static final int shape_circle = R.drawable.shape_circle;
    public static final int ic_channel_pgn = R.drawable.ic_channel_pgn;
    public static final int ic_channel_pdf = R.drawable.ic_channel_pdf;
    public static final int ic_channel_ziprar = R.drawable.ic_channel_ziprar;
    public static final int ic_channel_ppt = R.drawable.ic_channel_ppt;
    public static final int ic_channel_audio = R.drawable.ic_channel_audio;
    public static final int ic_channel_video = R.drawable.ic_channel_video;
    /**
     * ImageLoader.loadImageWithFallback shows this drawable when Glide fails to load the requested
     * url.
     */
    public static final int ic_channel_image = R.drawable.ic_channel_image;
    public static final int ic_channel_csvicon = R.drawable.ic_channel_csvicon;
    public static final int ic_channel_unknown = R.drawable.ic_channel_unknown;
    public static final int ic_n_play_big = R.drawable.ic_n_play_big;
    public static final int ic_n_pause_big = R.drawable.ic_n_pause_big;

    private R_drawable() {
    }
}
