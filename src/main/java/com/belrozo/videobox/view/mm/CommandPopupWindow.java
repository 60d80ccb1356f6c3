/*
 * Builds a drop-down list of the group chat's members, anchored to the input view, leaving out the
 * signed-in user. It reports the picked member with the span of the one character before the
 * cursor. The constructor fills the shown names and the members list together, so a row's position
 * indexes its member. The listener can be set at any time before a click.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import java.util.ArrayList;
import java.util.List;

import us.zoom.proguard.BuddyDisplayUtils;
import us.zoom.proguard.MessengerProvider;

/** The members of a group chat to mention, shown over the input. */
public class CommandPopupWindow {
    public interface OnCommandClickListener {
        /** tag: the picked member's ZmBuddyMetaInfo; start to end: the typed "@" before the cursor. */
        void onCommandClick(Object tag, int start, int end);
    }

    private final ListPopupWindow popup;
    /**
     * Kept in the same order as the adapter's names, so a clicked position picks its member here.
     */
    private final List<ZmBuddyMetaInfo> members = new ArrayList<>();
    /**
     * Null until setOnCommandClickListener is called; a pick with no listener only closes the
     * popup.
     */
    private OnCommandClickListener listener;

    public CommandPopupWindow(Context context, View anchor, int type, String sessionId, String threadId,
                              boolean isGroup) {
        popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        List<String> names = new ArrayList<>();
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        // Only a group chat has members to list. With no messenger, a non-group chat or an unknown
        // group id, both lists stay empty and the popup shows no rows.
        ZoomGroup group = messenger == null || !isGroup ? null : messenger.getGroupById(sessionId);
        ZoomBuddy myself = messenger == null ? null : messenger.getMyself();
        if (group != null) {
            for (String jid : group.getMemberJids()) {
                ZoomBuddy buddy = messenger.getBuddyWithJID(jid);
                // Skips jids the messenger has no buddy for, and the signed-in user. Skipping
                // before either add keeps the names and members aligned.
                if (buddy == null || (myself != null && jid.equals(myself.getJid()))) {
                    continue;
                }
                members.add(ZmBuddyMetaInfo.fromZoomBuddy(buddy));
                names.add(BuddyDisplayUtils.getDisplayName(buddy, null));
            }
        }
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // The reported span is the one character before the cursor: a cursor at 5 gives
                // start 4 and end 5. A cursor at 0, or a non-text anchor, gives 0 for both.
                int end = anchor instanceof TextView ? ((TextView) anchor).getSelectionEnd() : 0;
                listener.onCommandClick(members.get(position), Math.max(0, end - 1), end);
            }
            // Closes after every pick, whether or not a listener was told.
            popup.dismiss();
        });
    }

    public void setOnCommandClickListener(OnCommandClickListener listener) {
        this.listener = listener;
    }

    public void showPopup() {
        popup.show();
    }

    public void dismiss() {
        popup.dismiss();
    }
}
