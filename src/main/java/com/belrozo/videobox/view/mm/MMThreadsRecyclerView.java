package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import us.zoom.proguard.MMMessageActionHelper;
import us.zoom.proguard.MessengerProvider;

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

        // The other actions a row hands on; the lists act on those they offer.
        default void onUnSupportEmojiReceived(String requestId) {
        }

        default void onClickJumpToLatest() {
        }

        default void onClickThreadTitle() {
        }

        default void onChatOptionChanged(long chatOption, int reason) {
        }

        default void onUnfurlingClick(android.view.View view, int index, boolean isUnfurling) {
        }

        default void onReactionChanged(android.view.View view, MMMessageItem item, us.zoom.proguard.EmojiReaction emoji, boolean add) {
        }

        default void onShareRequest(android.view.View view, MMMessageItem item, us.zoom.proguard.ShareRequest info) {
        }

        default void onClickGiphy(android.view.View view, String buddyId, String giphyId, java.util.List<us.zoom.proguard.ShareRequest> requests) {
        }

        default void onJumpToAnchor(MMContentMessageAnchorInfo anchorInfo) {
        }

        default void onShowReplies(MMMessageItem item) {
        }

        default void onClickAvatar(MMMessageItem item, android.view.View view) {
        }

        default void onClickMultipleMessage(MMMessageItem messageItem, MMZoomFile file) {
        }

        default void onClickRequestModel(MMMessageItem item, us.zoom.proguard.RequestModel requestModel) {
        }

        default void onMenuAction(MMChatMenuHelper.MenuAction item) {
        }

        default void onClickMeetingNO(String no) {
        }

        default void onClickScheduleMeeting(String id, com.belrozo.videobox.ptapp.IMProtos.ScheduleMeetingInfo info) {
        }

        default void onClickMeetingInfo(String meetingId, String time, String subject) {
        }

        default boolean onLongClickAvatar(android.view.View view, MMMessageItem item) {
            return false;
        }

        default boolean onShowLinkContextMenu(android.view.View view, MMMessageItem item, String link) {
            return false;
        }

        default boolean onLongClickReaction(android.view.View view, MMMessageItem item, us.zoom.proguard.EmojiReaction emoji) {
            return false;
        }

        default void onClickStatusImage(MMMessageItem item) {
        }

        default void onLongClickScheduleMeeting(String sessionId, com.belrozo.videobox.ptapp.IMProtos.ScheduleMeetingInfo info) {
        }

        default boolean onLongClickMultipleMessage(MMMessageItem item, MMZoomFile file) {
            return false;
        }

        default void onClickAddReaction(android.view.View view, MMMessageItem item) {
        }

        default void onClickMessageLink(MMMessageItem item) {
        }

        default void onShowMenuEntries(String sessionId, java.util.List<MMChatMenuHelper.MenuEntry> items) {
        }

        default void onClickMoreReaction(android.view.View view, MMMessageItem item) {
        }

        default void onClickTemplate(MMMessageItem item) {
        }

        default void onClickUrl(String url) {
        }

        default void onClickMessageView(android.view.View view, MMMessageItem item) {
        }

        default void onClickEditHistory(MMMessageItem item) {
        }

        default void onClickGiphyPreview(String sessionId, String giphyId) {
        }

        default void onShowPanel(boolean show) {
        }

        default void onClickResend(MMMessageItem item) {
        }

        default void onClickForward(MMMessageItem item) {
        }

        default void onShowMessageDetail(MMMessageItem item) {
        }

        default void onClickThread(String sessionId, String messageId) {
        }

        default void onClickCopy(MMMessageItem item) {
        }

        default void onClickLoadMore() {
        }

        default void onClickBuddy(String jid) {
        }

        default boolean onLongClickReply(MMMessageItem item) {
            return false;
        }

        default boolean onClickGroup(String groupId) {
            return false;
        }

        default void onClickRetryConnection() {
        }
    }

    public MMThreadsRecyclerView(Context context) {
        super(context);
    }

    public MMThreadsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Messages loaded per page when the list opens and when it pages up or down. */
    public static final int PAGE_SIZE = 20;

    private MMThreadAdapter threadAdapter;
    private String sessionId;
    private boolean isGroup;
    private ZmBuddyMetaInfo buddyMetaInfo;
    /** Index range [loadedFrom, loadedTo) of the chat's messages shown. */
    private int loadedFrom;
    private int loadedTo;
    private int unreadCount;
    private long readTime;

    /** Sets the list up for a chat; the rows hand their taps to the listener. */
    public void initThreads(String sessionId, boolean isGroup, ZmBuddyMetaInfo buddyMetaInfo,
                            MMThreadsRecyclerListener listener, MMMessageActionHelper messageHelper) {
        this.sessionId = sessionId;
        this.isGroup = isGroup;
        this.buddyMetaInfo = buddyMetaInfo;
        setLayoutManager(new LinearLayoutManager(getContext()));
        threadAdapter = new MMThreadAdapter(getContext(), sessionId);
        threadAdapter.setSessionInfo(sessionId, !isGroup, buddyMetaInfo);
        threadAdapter.setListener(listener);
        threadAdapter.setMessageHelper(messageHelper);
        setAdapter(threadAdapter);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy < 0 && !canScrollVertically(-1)) {
                    loadOlderMessages();
                } else if (dy > 0 && !canScrollVertically(1)) {
                    loadNewerMessages();
                }
            }
        });
    }

    public MMThreadAdapter getThreadAdapter() {
        return threadAdapter;
    }

    private List<ZoomMessage> chatMessages() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomChatSession session = messenger == null ? null : messenger.getSessionById(sessionId);
        return session == null ? new ArrayList<>() : session.getMessages();
    }

    private MMMessageItem toItem(ZoomMessage message) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return MMMessageItem.create(message, sessionId, messenger, isGroup, true, getContext(), buddyMetaInfo, null);
    }

    /**
     * Loads the last page of the chat, or, with an anchor time, the page around the first message
     * at or after it, which is then highlighted.
     */
    public void loadMessages(long anchorTime, String anchorMessageId) {
        List<ZoomMessage> all = chatMessages();
        int end = all.size();
        if (anchorTime > 0) {
            int at = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getServerSideTime() >= anchorTime) {
                    at = i;
                    break;
                }
            }
            end = Math.min(all.size(), at + PAGE_SIZE / 2);
        }
        loadedTo = end;
        loadedFrom = Math.max(0, end - PAGE_SIZE);
        List<MMMessageItem> items = new ArrayList<>();
        for (ZoomMessage message : all.subList(loadedFrom, loadedTo)) {
            items.add(toItem(message));
        }
        threadAdapter.replaceItems(items);
        threadAdapter.setHasMoreNewer(loadedTo < all.size());
        threadAdapter.setHeaderItem(loadedFrom > 0 ? MMMessageItem.createLoadMoreItem(all.get(loadedFrom).getServerSideTime() - 1) : null);
        addUnreadMarker();
        if (anchorTime > 0) {
            threadAdapter.setAnchorTime(anchorTime);
            threadAdapter.setHighlightMessageId(anchorMessageId);
            int position = threadAdapter.findPositionById(anchorMessageId);
            scrollToPosition(Math.max(position, 0));
        } else {
            threadAdapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    /** Pages up: the page of messages before the first shown. */
    public boolean loadOlderMessages() {
        if (threadAdapter == null || loadedFrom == 0) {
            return false;
        }
        List<ZoomMessage> all = chatMessages();
        int from = Math.max(0, loadedFrom - PAGE_SIZE);
        List<MMMessageItem> items = new ArrayList<>();
        for (ZoomMessage message : all.subList(from, Math.min(loadedFrom, all.size()))) {
            items.add(toItem(message));
        }
        loadedFrom = from;
        threadAdapter.addItems(items, 1);
        threadAdapter.setHeaderItem(loadedFrom > 0 ? MMMessageItem.createLoadMoreItem(all.get(loadedFrom).getServerSideTime() - 1) : null);
        threadAdapter.notifyDataSetChanged();
        return true;
    }

    /** Pages down: the page of messages after the last shown (after a jump to an older message). */
    public boolean loadNewerMessages() {
        List<ZoomMessage> all = chatMessages();
        if (threadAdapter == null || loadedTo >= all.size()) {
            return false;
        }
        int to = Math.min(all.size(), loadedTo + PAGE_SIZE);
        List<MMMessageItem> items = new ArrayList<>();
        for (ZoomMessage message : all.subList(loadedTo, to)) {
            items.add(toItem(message));
        }
        loadedTo = to;
        threadAdapter.addItems(items, 2);
        threadAdapter.setHasMoreNewer(loadedTo < all.size());
        threadAdapter.notifyDataSetChanged();
        return true;
    }

    public boolean hasMoreNewer() {
        return loadedTo < chatMessages().size();
    }

    /** The chat's unread count and the time of the last message read: a marker goes before the first unread. */
    public void setUnreadInfo(int unreadCount, long readTime) {
        this.unreadCount = unreadCount;
        this.readTime = readTime;
        if (threadAdapter != null) {
            addUnreadMarker();
            threadAdapter.notifyDataSetChanged();
        }
    }

    private void addUnreadMarker() {
        Set<String> markers = new HashSet<>();
        for (MMMessageItem item : threadAdapter.getItemsCopy()) {
            if (item.messageType == MMMessageItem.TYPE_UNREAD_MARKER) {
                markers.add(item.messageId);
            }
        }
        threadAdapter.removeItems(markers);
        if (unreadCount <= 0) {
            return;
        }
        List<MMMessageItem> items = threadAdapter.getItemsCopy();
        for (int i = 0; i < items.size(); i++) {
            MMMessageItem item = items.get(i);
            if (item.isRealMessage && item.serverSideTime > readTime) {
                MMMessageItem marker = MMMessageItem.createUnreadMarker(item.serverSideTime);
                marker.sessionId = sessionId;
                items.add(i, marker);
                threadAdapter.replaceItems(items);
                return;
            }
        }
    }

    /** Shows a message the user just sent (or one that arrived) at the end. */
    public void addNewMessage(String messageId) {
        if (threadAdapter == null) {
            return;
        }
        List<ZoomMessage> all = chatMessages();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getMessageID().equals(messageId)) {
                if (loadedTo < all.size() - 1) {
                    loadMessages(0, null);
                    return;
                }
                loadedTo = all.size();
                threadAdapter.updateItem(toItem(all.get(i)));
                threadAdapter.notifyDataSetChanged();
                scrollToBottom();
                return;
            }
        }
    }

    /** Reads the message again from the chat (its text, reactions, pin, star) and shows it so. */
    public void refreshMessage(MMMessageItem item, boolean scroll) {
        if (threadAdapter == null || item == null) {
            return;
        }
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomChatSession session = messenger == null ? null : messenger.getSessionById(sessionId);
        ZoomMessage message = session == null ? null : session.getMessageById(item.messageId);
        if (message == null) {
            removeMessage(item.messageId);
            return;
        }
        threadAdapter.replaceItem(toItem(message));
        threadAdapter.setPinMessageInfo(session.getTopPinMessage());
        threadAdapter.notifyDataSetChanged();
        if (scroll) {
            scrollToPosition(Math.max(threadAdapter.findPositionById(item.messageId), 0));
        }
    }

    public void removeMessage(String messageId) {
        if (threadAdapter == null) {
            return;
        }
        Set<String> ids = new HashSet<>();
        ids.add(messageId);
        threadAdapter.removeItems(ids);
        if (loadedTo > 0) {
            loadedTo--;
        }
        threadAdapter.notifyDataSetChanged();
    }

    public void setPinMessageInfo(IMProtos.PinMessageInfo info) {
        if (threadAdapter != null) {
            threadAdapter.setPinMessageInfo(info);
        }
    }

    /** Members joined or left the chat's meeting: the chat's messages are read again from the engine. */
    public void onMeetingMemberChanged(IMProtos.ChannelMeetingEvent event) {
        if (threadAdapter == null || event == null || sessionId == null || !sessionId.equals(event.getSessionId())) {
            return;
        }
        if (threadAdapter.hasAnchor()) {
            threadAdapter.notifyDataSetChanged();
        } else {
            loadMessages(0, null);
        }
    }

    public void scrollToBottom() {
        if (threadAdapter != null && threadAdapter.getItemCount() > 0) {
            scrollToPosition(threadAdapter.getItemCount() - 1);
        }
    }

    private OnItemTouchListener singleTapTouchListener;

    /** Lays the rows out again (after the header above them changed). */
    public void refreshJumpState() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /** A single tap on the list tells the listener (the meeting chat hides its panel on it). */
    public void setOnSingleTapListener(com.belrozo.videobox.fragment.ConfThreadsFragment.OnSingleTapListener listener) {
        if (singleTapTouchListener != null) {
            removeOnItemTouchListener(singleTapTouchListener);
        }
        final android.view.GestureDetector detector = new android.view.GestureDetector(getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(android.view.MotionEvent e) {
                        listener.onSingleTap();
                        return false;
                    }
                });
        singleTapTouchListener = new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, android.view.MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        };
        addOnItemTouchListener(singleTapTouchListener);
    }

    /** Drops what the screen set on the list when its view goes. */
    public void release() {
        if (singleTapTouchListener != null) {
            removeOnItemTouchListener(singleTapTouchListener);
            singleTapTouchListener = null;
        }
    }
}
