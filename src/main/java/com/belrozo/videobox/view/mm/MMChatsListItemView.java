/*
 * Inflates one row of the chats list and fills it from a chat session item in bindChatItem. Each
 * bind sets every field, so a reused row keeps nothing from the chat it showed before.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.zoom.proguard.ChatSessionItem;
import us.zoom.videomeetings.R;

/** A row of the chats list: title, last message, time and unread count. */
public class MMChatsListItemView extends LinearLayout {
    private final TextView txtTitle;
    private final TextView txtMessage;
    private final TextView txtTime;
    private final TextView txtNoteBubble;

    public MMChatsListItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.zm_mm_chats_list_item, this, true);
        txtTitle = findViewById(R.id.txtTitle);
        txtMessage = findViewById(R.id.txtMessage);
        txtTime = findViewById(R.id.txtTime);
        txtNoteBubble = findViewById(R.id.txtNoteBubble);
    }

    public void bindChatItem(ChatSessionItem item) {
        txtTitle.setText(item.getTitle());
        txtMessage.setText(item.getLastMessage());
        // A time of 0 means none and shows an empty text. Other times are shown relative to now,
        // such as "5 minutes ago".
        txtTime.setText(item.getTimeStamp() == 0 ? "" : DateUtils.getRelativeTimeSpanString(item.getTimeStamp()));
        // A silenced chat counts as 0 unless it has important unread messages. Silenced with 5
        // unread and nothing important gives 0; with something important it gives 5.
        int unread = item.isSilenced() && !item.hasImportantUnread() ? 0 : item.getUnreadCount();
        // Counts above 99 show the capped label from resources, so 100 and 150 both show it while
        // 99 shows "99".
        txtNoteBubble.setText(unread > 99 ? getContext().getString(R.string.zm_mm_notification_99plus_285622) : String.valueOf(unread));
        // The bubble is hidden when the count is 0, so read chats and quiet silenced chats show
        // none.
        txtNoteBubble.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }
}
