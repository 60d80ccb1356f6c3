/*
 * Backs the chat list RecyclerView with three bands of adapter positions: custom header views,
 * then the built-in starred and folder rows listed in footerViewTypes, then the sorted chats.
 * Callers edit chatItems through addChatItem, removeChatItem and clearChats, but rows only move
 * once notifyDataSetChanged fires the registered observer, which re-sorts chatItems with
 * ChatSortComparator and copies them into displayedChats. getItemCount, getItemAt and
 * getItemViewType all work on adapter positions and subtract getHeaderCount to reach a chat. Chat
 * taps go to the OnRecyclerViewListener, and starred or folder taps go to the HeadersCellListener.
 */
package com.belrozo.videobox.view.mm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.ptapp.mm.NotificationSettingMgr;
import com.belrozo.videobox.view.AvatarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import us.zoom.proguard.ChatSessionItem;
import us.zoom.proguard.NotificationSettingUtils;
import us.zoom.proguard.OnRecyclerViewListener;
import us.zoom.videomeetings.R;

public class MMChatsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_CONTENT = 0;
    public static final int VIEW_TYPE_STARRED = 20;
    public static final int VIEW_TYPE_FOLDER = 30;

    /**
     * Added to a header's insertion index to form its key, which is also its view type, keeping
     * header types apart from the chat, starred and folder types.
     */
    private static final int FOOTER_ID_OFFSET = 100000;

    /**
     * Master list edited by callers and sorted in place in refreshDisplayed.
     */
    private final List<ChatSessionItem> chatItems = new ArrayList<>();
    /**
     * Snapshot of chatItems from the last refreshDisplayed; every position lookup reads this list,
     * so edits to chatItems stay invisible until then.
     */
    private final List<ChatSessionItem> displayedChats = new ArrayList<>();

    private boolean showAllChats = false;
    /**
     * Collects the session id of each chat row as it is bound, with repeats when a row is bound
     * again; clearClickedIds empties it.
     */
    private final List<String> clickedChatIds = new ArrayList<>();

    /**
     * Keys are view types kept in ascending order by SparseArrayCompat, so keyAt(position) yields
     * the header at that position.
     */
    private final SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    /**
     * Built-in row types placed after the header views; they count toward getHeaderCount and sit
     * above the chats.
     */
    private ArrayList<Integer> footerViewTypes = new ArrayList<>();
    private int unreadCount = 0;


    protected OnRecyclerViewListener recyclerViewListener;

    private HeadersCellListener headersCellListener;

    public MMChatsListAdapter() {
        super();

        // Only a full notifyDataSetChanged refreshes displayedChats; range notifications such as
        // notifyItemChanged leave it as is.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshDisplayed();
            }
        });
    }

    /**
     * Linear search by session id over the master list; a null id never matches.
     */
    private int indexOfChat(String chatId) {
        if (chatId == null) {
            return -1;
        }

        for (int i = 0; i < chatItems.size(); i++) {
            if (chatId.equals(chatItems.get(i).getSessionId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The holder's view type picks the branch; header views never reach here because
     * onBindViewHolder returns early for them.
     */
    private void bindItemView(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_CONTENT: {
                ChatSessionItem chatItem = getItemAt(position);
                if (chatItem != null) {
                    MMChatsListItemView chatListItemView = (MMChatsListItemView) holder.itemView;

                    chatListItemView.bindChatItem(chatItem);
                    clickedChatIds.add(chatItem.getSessionId());
                    // The lambdas read the holder's adapter position at tap time, so a recycled
                    // holder reports its current row.
                    holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
                    holder.itemView.setOnLongClickListener(view -> onItemLongClicked(holder, view));
                }
                break;
            }
            case VIEW_TYPE_FOLDER: {
                FolderHeaderHolder headerHolder = (FolderHeaderHolder) holder;

                headerHolder.folderAvatar.show(
                        new AvatarView.AvatarParams()
                                .setResource(R.drawable.zm_mm_folder_avatar, null)
                );
                headerHolder.itemView.setOnClickListener(view -> onFolderClicked(view));
                break;
            }
            case VIEW_TYPE_STARRED: {
                StarredHeaderHolder headerHolder = (StarredHeaderHolder) holder;
                headerHolder.starredAvatar.show(
                        new AvatarView.AvatarParams()
                                .setResource(R.drawable.zm_starred_avatar, null)
                );

                // Counts up to 99 show as digits; e.g. 150 shows the 99+ text resource, and 0 or
                // less hides the badge.
                String UNREAD_COUNT_TEXT_MAX = headerHolder.badgeText.getContext().getString(R.string.zm_mm_notification_99plus_285622);
                String unReadCountText = unreadCount <= 99 ? String.valueOf(unreadCount) : UNREAD_COUNT_TEXT_MAX;
                headerHolder.badgeText.setText(unReadCountText);
                headerHolder.badgeText.setVisibility(unreadCount <= 0 ? View.GONE : View.VISIBLE);

                headerHolder.itemView.setOnClickListener(view -> onStarredClicked(view));
                break;
            }
        }
    }

    private void onItemClicked(RecyclerView.ViewHolder holder, View v) {
        if (recyclerViewListener != null) {
            // The reported position counts header and built-in rows first; getItemAt accounts for
            // that offset.
            recyclerViewListener.onItemClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    private void onStarredClicked(View v) {
        if (headersCellListener != null) {
            headersCellListener.onStarredClick();
        }
    }

    private boolean onItemLongClicked(RecyclerView.ViewHolder holder, View v) {
        if (recyclerViewListener != null) {
            return recyclerViewListener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
        }
        return false;
    }

    private void onFolderClicked(View view) {
        if (headersCellListener != null) {
            headersCellListener.onFolderClick();
        }
    }

    private static class FolderHeaderHolder extends RecyclerView.ViewHolder {
        private final AvatarView folderAvatar;

        public FolderHeaderHolder(View itemView) {
            super(itemView);

            folderAvatar = itemView.findViewById(R.id.zm_folder_avatarView);
        }
    }

    private static class StarredHeaderHolder extends RecyclerView.ViewHolder {

        private final TextView badgeText;
        private final AvatarView starredAvatar;

        public StarredHeaderHolder(View itemView) {
            super(itemView);
            badgeText = itemView.findViewById(R.id.txtNoteBubble);
            starredAvatar = itemView.findViewById(R.id.zm_starred_avatarView);
        }
    }

    private static class ChatItemHolder extends RecyclerView.ViewHolder {

        public ChatItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    /**
     * A new comparator per sort reads the keep-unread-on-top setting afresh each time.
     */
    private void sortChatItems() {
        Collections.sort(chatItems, new ChatSortComparator());
    }

    /**
     * Indexes chatItems directly, with no header offset, in whatever order the last sort or
     * appends left.
     */
    public ChatSessionItem getChatItem(int position) {
        if (position >= 0 && position < getChatCount())
            return chatItems.get(position);

        return null;
    }

    public void clearChats() {
        chatItems.clear();
    }

    /**
     * The new count is always stored for the next bind, but the starred row is notified only when
     * the count changed, that row exists and shouldRemind is set. Example: two header views and
     * footer types [FOLDER, STARRED] put the starred row at 2 + 1 = 3.
     */
    public void setUnreadCount(int unreadCount, boolean shouldRemind) {
        boolean isChanged = this.unreadCount != unreadCount;
        this.unreadCount = unreadCount;
        if (isChanged && footerViewTypes.contains(VIEW_TYPE_STARRED)) {
            int changedIndex = headerViews.size() + footerViewTypes.indexOf(VIEW_TYPE_STARRED);
            if (changedIndex >= 0 && shouldRemind) {
                notifyItemChanged(changedIndex);
            }
        }
    }

    public void addHeaderView(View view) {
        // Example: the first header added with no row types gets key 100000; since getHeaderCount
        // includes footer types, adding one type first shifts the key to 100001.
        headerViews.put(getHeaderCount() + FOOTER_ID_OFFSET, view);
    }

    /**
     * Each call adds one more row above the chats, after any header views.
     */
    public void addFooterViewType(Integer viewType) {
        footerViewTypes.add(viewType);
    }

    /**
     * Replaces a chat with the same session id in place, otherwise appends; display order is set
     * later by refreshDisplayed.
     */
    public void addChatItem(ChatSessionItem chatItem) {
        assert (chatItem != null);

        int index = indexOfChat(chatItem.getSessionId());
        if (index >= 0) {
            chatItems.set(index, chatItem);
        } else {
            chatItems.add(chatItem);
        }
    }

    public void setShowAllChats(boolean showAllChats) {
        this.showAllChats = showAllChats;
    }

    /**
     * The second check also rejects negative positions, which isHeaderPosition lets through.
     * Example: with 3 header rows, position 3 maps to displayedChats[0].
     */
    public ChatSessionItem getItemAt(int position) {
        if (isHeaderPosition(position)) {
            return null;
        }
        if (position >= getItemCount() || position < getHeaderCount()) {
            return null;
        }

        return this.displayedChats.get(position - getHeaderCount());
    }

    public ChatSessionItem findChatItem(String chatId) {
        if (chatId == null)
            return null;

        for (int i = 0; i < chatItems.size(); i++) {
            ChatSessionItem chatItem = chatItems.get(i);
            if (chatId.equals(chatItem.getSessionId())) {
                return chatItem;
            }
        }
        return null;
    }

    public void clearClickedIds() {
        clickedChatIds.clear();
    }

    public boolean hasFooterViewType(Integer viewType) {
        return footerViewTypes.contains(viewType);
    }

    public int getChatCount() {
        return chatItems.size();
    }

    public void removeFooterViewType(Integer viewType) {
        // An Integer argument selects List.remove(Object), so this removes the first matching
        // value rather than an index.
        footerViewTypes.remove(viewType);
    }

    /**
     * Notifies only the first displayed row with a matching session id; chats not yet in
     * displayedChats are not found.
     */
    public void refreshChatItem(String chatId) {
        for (int i = 0; i < getItemCount(); i++) {
            ChatSessionItem item = getItemAt(i);
            if (item != null && chatId.equals(item.getSessionId())) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public boolean isHeaderPosition(int position) {
        return position >= 0 && position < getHeaderCount();
    }


    public int getDisplayedCount() {
        return displayedChats.size();
    }


    /**
     * Affects only chatItems; the displayed row stays until the next refreshDisplayed.
     */
    public boolean removeChatItem(String chatId) {
        int index = indexOfChat(chatId);
        if (index >= 0) {
            chatItems.remove(index);
            return true;
        }
        return false;
    }

    /**
     * Counts every row above the chats: header views plus built-in row types.
     */
    public int getHeaderCount() {
        return headerViews.size() + footerViewTypes.size();
    }

    /**
     * Returns the live list, not a copy; later binds keep appending to it.
     */
    public List<String> getClickedChatIds() {
        return clickedChatIds;
    }

    /**
     * Sorts the master list in place before copying, so both lists share one order after each
     * refresh.
     */
    public void refreshDisplayed() {
        sortChatItems();

        displayedChats.clear();
        displayedChats.addAll(chatItems);
    }

    @Override
    public int getItemCount() {
        int count = displayedChats.size();
        return count + getHeaderCount();
    }

    /**
     * Example: one header view and footer types [STARRED, FOLDER] give type 100000 at 0, 20 at 1,
     * 30 at 2, and the content type from 3 on.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            if (position < getHeaderCount() - footerViewTypes.size()) {
                return headerViews.keyAt(position);
            } else if (position >= getHeaderCount() - footerViewTypes.size()) {
                return footerViewTypes.get(position - headerViews.size());
            }
        }
        return VIEW_TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header views are prebuilt, so only built-in rows and chats need binding.
        if (isHeaderPosition(position)) {
            if (position < getHeaderCount() - footerViewTypes.size()) {
                return;
            }
        }
        bindItemView(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if (viewType == VIEW_TYPE_STARRED) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.zm_mm_chat_meet_header_starred, parent, false);
            return new StarredHeaderHolder(header);
        } else if (viewType == VIEW_TYPE_FOLDER) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.zm_mm_chat_meet_header_folder, parent, false);
            return new FolderHeaderHolder(header);
        } else {
            // Any type other than starred or folder is looked up as a header key; a miss,
            // including the content type 0, yields a new chat row view.
            View v = headerViews.get(viewType) != null ? headerViews.get(viewType) : new MMChatsListItemView(parent.getContext());
            if (v == null) {
                v = new View(parent.getContext());
            }
            // Full width and content height are applied to header views and chat rows alike.
            v.setLayoutParams(lp);
            return new ChatItemHolder(v);
        }
    }

    public void setOnHeadersCellClickedListener(HeadersCellListener listener) {
        this.headersCellListener = listener;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener listener) {
        this.recyclerViewListener = listener;
    }

    /**
     * Orders chats always-on-top first, then positive priority, then, when the setting is on,
     * chats with counted unread messages, then newest activity first; remaining ties return 0.
     */
    static class ChatSortComparator implements Comparator<ChatSessionItem> {
        private boolean keepUnreadOnTop;

        ChatSortComparator() {
            NotificationSettingMgr notificationSettingMgr = NotificationSettingUtils.getMgr();

            keepUnreadOnTop = false;
            if (notificationSettingMgr != null) {
                keepUnreadOnTop = notificationSettingMgr.keepAllUnreadChannelOnTop();
            }
        }

        private long maxOf(long a, long b, long c) {
            return Math.max(Math.max(a, b), c);
        }

        @Override
        public int compare(ChatSessionItem info1, ChatSessionItem info2) {
            if (info1.isAlwaysOnTop() != info2.isAlwaysOnTop()) {
                return info1.isAlwaysOnTop() ? -1 : 1;
            }
            // Only a positive priority against exactly zero decides here; two positive priorities
            // fall through to the later rules.
            if (info1.getPriority() > 0 && info2.getPriority() == 0) {
                return -1;
            }
            if (info1.getPriority() == 0 && info2.getPriority() > 0) {
                return 1;
            }
            // Unread messages count only when the chat is not silenced or has important unread;
            // e.g. a silenced chat with 5 unread and nothing important ranks as 0.
            if (keepUnreadOnTop) {
                //Prefer unread messages when keepUnreadOnTop
                int info1Unread = (!info1.isSilenced() || info1.hasImportantUnread()) ? info1.getUnreadCount() : 0;
                int info2Unread = (!info2.isSilenced() || info2.hasImportantUnread()) ? info2.getUnreadCount() : 0;

                if (info1Unread > 0 && info2Unread <= 0) {
                    return -1;
                } else if (info1Unread <= 0 && info2Unread > 0) {
                    return 1;
                }
            }

            // Activity time is the latest of three timestamps, e.g. update 100, stamp 250, edit 0
            // gives 250; the larger sorts first.
            long date1 = maxOf(info1.getLastUpdateTime(), info1.getTimeStamp(), info1.getLastEditTime());
            long date2 = maxOf(info2.getLastUpdateTime(), info2.getTimeStamp(), info2.getLastEditTime());
            if (date1 > date2) {
                return -1;
            } else if (date1 < date2) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Receives taps on the starred and folder rows, set through setOnHeadersCellClickedListener.
     */
    interface HeadersCellListener {
        void onStarredClick();

        void onFolderClick();
    }
}
