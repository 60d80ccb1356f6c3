package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import us.zoom.videomeetings.R;

/** Under a message: the way to reply to it in its thread. */
public class MMCommentAddReplyView extends LinearLayout {
    public MMMessageItem rootMessageItem;

    public MMCommentAddReplyView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.zm_mm_comment_add_reply, this, true);
    }
}
