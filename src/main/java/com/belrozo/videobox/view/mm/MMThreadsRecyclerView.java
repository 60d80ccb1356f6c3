package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The list of a chat's messages. */
public class MMThreadsRecyclerView extends RecyclerView {
    /** What the rows of a chat hand to the screen that shows them. */
    public interface MMThreadsRecyclerListener {
        void onClickMessage(MMMessageItem item);

        boolean onLongClickMessage(View view, MMMessageItem item);

        void onClickReactionLabel(View view, MMMessageItem item);

        default void onClickSayHi() {
        }

        default void onClickMoreReply(MMMessageItem item) {
        }

        default void onClickAddReply(MMMessageItem item) {
        }

        default void onShowMessage(MMMessageItem item) {
        }

        default void onClickActionItem() {
        }

        default void onMessageBound(MMMessageItem item) {
        }
    }

    public MMThreadsRecyclerView(Context context) {
        super(context);
    }

    public MMThreadsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
