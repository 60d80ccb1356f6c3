/*
 * Inflates the reply summary shown under a message and exposes its parts as public fields for the
 * code that binds it. rootMessageItem names the message the summary belongs to and is left for
 * that code to set. The views are found once here and stay the same for the view's life.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.zoom.videomeetings.R;

/** Under a message with replies: how many, how many unread, and who took part. */
public class MMCommentMoreReplyView extends LinearLayout {
    public MMMessageItem rootMessageItem;
    public final TextView txtReplyCount;
    public final View newIndicator;
    public final View normalIndicator;
    public final TextView txtUnread;
    public final TextView txtAtAll;
    public final TextView txtAtMe;

    public MMCommentMoreReplyView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.zm_mm_comment_more_reply, this, true);
        txtReplyCount = findViewById(R.id.txtReplyCount);
        newIndicator = findViewById(R.id.newIndicator);
        normalIndicator = findViewById(R.id.normalIndicator);
        txtUnread = findViewById(R.id.txtUnread);
        txtAtAll = findViewById(R.id.txtAtAll);
        txtAtMe = findViewById(R.id.txtAtMe);
    }
}
