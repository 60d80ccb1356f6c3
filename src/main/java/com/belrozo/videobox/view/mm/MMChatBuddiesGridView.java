/*
 * Shows a chat's members in a grid and passes clicks from its cells on to the one listener the
 * screen sets. setBuddies builds a fresh read-only adapter on each call, so the grid shows only
 * the list it was given last. The four click methods forward to that listener.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.List;

/** The members grid of a chat's info; its cells hand their clicks to the screen's listener. */
public class MMChatBuddiesGridView extends GridView {
    /**
     * Callbacks for the add cell, one member's remove button, one member's avatar, and removing
     * several members.
     */
    public interface Listener {
        void onClickAddBuddy();

        void onClickRemoveBuddy(MMBuddyItem item);

        void onClickBuddyAvatar(MMBuddyItem item);

        void onClickRemoveBuddies();
    }

    private Listener listener;

    public MMChatBuddiesGridView(Context context) {
        super(context);
    }

    public MMChatBuddiesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the members sorted by name, the first of highlightJids marked as owner; no add or remove cells. */
    public void setBuddies(List<MMBuddyItem> buddies, List<String> highlightJids) {
        // A new adapter for each call replaces the previous one, so members given earlier are not
        // kept.
        MMChatBuddiesGridAdapter adapter = new MMChatBuddiesGridAdapter(getContext(), this);
        adapter.setReadOnly(true);
        adapter.setHighlightJids(highlightJids);
        for (MMBuddyItem buddy : buddies) {
            adapter.addBuddy(buddy);
        }
        // Sorts once, after all members are added.
        adapter.sortBuddies();
        setAdapter(adapter);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reads the listener at call time, so a listener set after setBuddies still gets clicks. While
     * none is set, the click is dropped; the other three methods behave the same way.
     */
    void onClickAddBuddy() {
        if (listener != null) {
            listener.onClickAddBuddy();
        }
    }

    void onClickRemoveBuddy(MMBuddyItem item) {
        if (listener != null) {
            listener.onClickRemoveBuddy(item);
        }
    }

    void onClickBuddyAvatar(MMBuddyItem item) {
        if (listener != null) {
            listener.onClickBuddyAvatar(item);
        }
    }

    void onClickRemoveBuddies() {
        if (listener != null) {
            listener.onClickRemoveBuddies();
        }
    }
}
