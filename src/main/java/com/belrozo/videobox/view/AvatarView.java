/*
 * An image view that shows an avatar from a drawable resource, with a name read out by
 * accessibility; callers fill an AvatarParams and pass it to show.
 */
package com.belrozo.videobox.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AvatarView extends AppCompatImageView {
    public static class AvatarParams {
        int resId;
        String name;

        /** A drawable avatar; name is said for it to accessibility (may be null). */
        public AvatarParams setResource(int resId, String name) {
            this.resId = resId;
            this.name = name;
            // Returns this so the call can be chained after new AvatarParams().
            return this;
        }
    }

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(AvatarParams params) {
        // params must not be null; resId stays 0 until setResource is called.
        setImageResource(params.resId);
        setContentDescription(params.name);
    }
}
