/*
 * Loads a local image file into this view through Glide, which plays a GIF as an animation.
 */
package com.belrozo.videobox.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/** Shows a local GIF (animated) or other picture. */
public class ZMGifView extends AppCompatImageView {
    public ZMGifView(Context context) {
        super(context);
    }

    public ZMGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifResourse(String path) {
        // Glide.with(this) ties the load to the view's lifecycle, and a new load into this view
        // replaces any earlier one.
        Glide.with(this).load(new File(path)).into(this);
    }
}
