/*
 * Base for the row views of a chat list. A subclass binds its row to an MMMessageItem through
 * setMessageItem and getMessageItem. The owner of the list sets one listener per kind of action
 * through the setters, and subclasses, which can read the protected fields, hand those actions on.
 * Every listener field is null until its setter runs, and each setter replaces the listener set
 * before.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of the views that show one row of a chat. Each kind of action on the row is handed to
 * the listener set for it.
 */
public abstract class AbsMessageView extends LinearLayout {
    /** A view that shows where a jump to a message lands. */
    public interface MessageAnchorView {
    }

    /** A view that shows one message. */
    public interface MessageItemView {
    }

    /**
     * Each of these fields holds the MMThreadsRecyclerListener for one kind of tap or action on
     * the row; a null field means no listener was set for that action.
     */
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onShowContextMenuListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickWhiteboardPreviewLinkListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickMessageListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickStatusImageListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickAvatarListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickCancelListenter;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onLongClickAvatarListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickAddonListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickMeetingNOListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickDeepLinkListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickActionListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickActionMoreListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickLinkPreviewListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onScheduleActionListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickGiphyBtnListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickTemplateActionMoreListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickAppShortcutsActionListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickTemplateListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickReactionLabelListener;
    protected MMThreadsRecyclerView.MMThreadsRecyclerListener onClickMeetToChatBtnListener;

    public AbsMessageView(Context context) {
        super(context);
    }

    /**
     * Implemented by each kind of row to show the given item.
     */
    public abstract void setMessageItem(MMMessageItem item);

    public abstract MMMessageItem getMessageItem();

    /** Fills the list's width, as tall as its content. */
    public void setupForList() {
        // RecyclerView.LayoutParams are the type RecyclerView keeps on its children; MATCH_PARENT
        // lets the row span the list's width and WRAP_CONTENT lets its height follow the message.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Like every setter here, it replaces the listener set before and accepts null, which leaves
     * the action without a listener.
     */
    public void setOnShowContextMenuListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onShowContextMenuListener = listener;
    }

    public void setOnClickWhiteboardPreviewLinkListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickWhiteboardPreviewLinkListener = listener;
    }

    public void setOnClickMessageListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickMessageListener = listener;
    }

    public void setOnClickStatusImageListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickStatusImageListener = listener;
    }

    public void setOnClickAvatarListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickAvatarListener = listener;
    }

    /**
     * The setter keeps the spelling of its field, onClickCancelListenter.
     */
    public void setOnClickCancelListenter(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickCancelListenter = listener;
    }

    public void setOnLongClickAvatarListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onLongClickAvatarListener = listener;
    }

    public void setOnClickAddonListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickAddonListener = listener;
    }

    public void setOnClickMeetingNOListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickMeetingNOListener = listener;
    }

    public void setOnClickDeepLinkListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickDeepLinkListener = listener;
    }

    /**
     * This setter and the Giphy and template ones carry an m after "set"; the fields they fill
     * have no m.
     */
    public void setmOnClickActionListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickActionListener = listener;
    }

    public void setmOnClickActionMoreListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickActionMoreListener = listener;
    }

    public void setOnClickLinkPreviewListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickLinkPreviewListener = listener;
    }

    public void setOnScheduleActionListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onScheduleActionListener = listener;
    }

    public void setmOnClickGiphyBtnListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickGiphyBtnListener = listener;
    }

    public void setmOnClickTemplateActionMoreListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickTemplateActionMoreListener = listener;
    }

    public void setOnClickAppShortcutsActionListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickAppShortcutsActionListener = listener;
    }

    public void setmOnClickTemplateListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickTemplateListener = listener;
    }

    public void setOnClickReactionLabelListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickReactionLabelListener = listener;
    }

    public void setOnClickMeetToChatBtnListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        onClickMeetToChatBtnListener = listener;
    }

    /** The row's "more options" button was tapped. */
    public interface OnClickMoreOptionsListener {
        /**
         * Gets the item of the row whose button was tapped.
         */
        void onClickMoreOptions(MMMessageItem item);
    }

    /** The row's star (its pin mark) was tapped. */
    public interface OnClickStarListener {
        /**
         * Gets the item of the row whose star was tapped.
         */
        void onClickStar(MMMessageItem item);
    }

    /**
     * Unlike the MMThreadsRecyclerListener fields, these two listeners take the row's
     * MMMessageItem directly.
     */
    protected OnClickMoreOptionsListener onClickMoreOptionsListener;
    protected OnClickStarListener onClickStarListener;

    public void setOnClickMoreOptionsListener(OnClickMoreOptionsListener listener) {
        onClickMoreOptionsListener = listener;
    }

    public void setOnClickStarListener(OnClickStarListener listener) {
        onClickStarListener = listener;
    }
}
