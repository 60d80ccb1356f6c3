/*
 * Stand-in for AndroidRatingStar's RatingStarView (com.idlestar.ratingstar, served only from a
 * repository this build can't reach). The course landing page binds it and calls none of its
 * members, so it is a plain, empty view.
 */
package com.idlestar.ratingstar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RatingStarView extends View {

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
