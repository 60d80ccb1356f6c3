/*
 * Inflates one cell of the members grid into itself and keeps its avatar, name, owner mark and
 * remove button. The adapter fills and wires these per member. The setters only change text,
 * visibility, spoken text and click handlers. Nothing here stores the member.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrozo.videobox.view.AvatarView;

import us.zoom.videomeetings.R;

/** A cell of the members grid: avatar, name, and the button that removes the member. */
public class MMChatBuddyItemView extends LinearLayout {
    private final AvatarView avatarView;
    private final TextView txtScreenName;
    private final TextView txtAdditionalInfo;
    private final View btnRemove;

    public MMChatBuddyItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.zm_mm_chat_buddy_item, this, true);
        avatarView = findViewById(R.id.avatarView);
        txtScreenName = findViewById(R.id.txtScreenName);
        txtAdditionalInfo = findViewById(R.id.txtAdditionalInfo);
        btnRemove = findViewById(R.id.btnRemove);
    }

    public void setScreenName(String name) {
        txtScreenName.setText(name);
    }

    /** Marks the member the grid highlights (the chat's owner). */
    public void setAdditionalInfo(boolean highlighted) {
        // GONE rather than INVISIBLE, so a cell without the mark leaves no blank space for it.
        txtAdditionalInfo.setVisibility(highlighted ? View.VISIBLE : View.GONE);
    }

    public void setScreenNameDescription(String name, boolean highlighted) {
        // Screen readers hear the owner wording built around the name for the highlighted member,
        // and the plain name for others. The visible text is left as it is.
        txtScreenName.setContentDescription(highlighted
                ? getContext().getString(R.string.zm_lbl_owner_description_videobox, name) : name);
    }

    public void setRemoveEnabled(boolean enabled) {
        // Also GONE when disabled, so a cell without the button takes no room for it.
        btnRemove.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnButtonRemoveClickListener(View.OnClickListener listener) {
        // Only the button reacts to this listener; taps on the avatar go through
        // setOnAvatarClickListener.
        btnRemove.setOnClickListener(listener);
    }

    public void setOnAvatarClickListener(View.OnClickListener listener) {
        avatarView.setOnClickListener(listener);
    }

    public void bindAvatar(Context context, MMBuddyItem item) {
        // Always the same default picture, with the member's display name passed alongside it.
        avatarView.show(new AvatarView.AvatarParams().setResource(R.drawable.zm_buddy_avatar_videobox, item.getScreenName()));
    }
}
