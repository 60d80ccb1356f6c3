package com.belrozo.videobox.view.mm;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ListUtils;
import us.zoom.proguard.LogMessageBuilder;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.CollectionUtils;
import us.zoom.proguard.ThreadConfigManager;
import us.zoom.videomeetings.R;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_OFFSET = 10000;

    private final Context context;
    private MMThreadsRecyclerView.MMThreadsRecyclerListener listener;
    private String sessionId;
    private String threadId;
    private ZmBuddyMetaInfo buddyInfo;
    private boolean isGroupSession;

    private final List<MMMessageItem> messages = new ArrayList<>();
    private final List<MMMessageItem> displayItems = new ArrayList<>();

    private MMMessageItem anchorItem;
    private IMProtos.PinMessageInfo pinMessageInfo;
    private MMMessageItem unreadMarkerItem;

    public String searchKeyword;
    public long firstSearchHitTime;

    public String deepLinkMessageId;
    private boolean hasLoadMore = false;
    private Map<String, MMMessageItem> sendFailedItems = new HashMap<>();
    private boolean reachedEnd = false;
    private boolean useMessageTime = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClickActionItem();
            }
        }
    };

    MessageListAdapter(Context context) {
        this.context = context;
        setHasStableIds(true);
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loadSendFailedMessages();
                rebuildDisplayList();
                appendFailedItems();
            }
        });
    }

    void addMessages(List<MMMessageItem> items, int direction) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        if (items.size() > 1 && items.get(0).messageTime > ListUtils.getFromEnd(items, 1).messageTime) {
            Collections.reverse(items);
        }

        if (direction == 1) {
            messages.addAll(0, items);
        } else if (direction == 2) {
            messages.addAll(items);
        }
    }

    public void setReachedEnd() {
        this.reachedEnd = true;
    }

    void markAnchorRecalled() {
        if (anchorItem != null) {
            anchorItem.isRecalled = true;
            anchorItem.messageType = 48;
        }
    }

    void insertOrReplaceMessage(MMMessageItem newItem, boolean existFlag) {
        if (newItem == null) return;

        if (anchorItem != null && TextUtils.equals(newItem.messageId, anchorItem.messageId)) {
            anchorItem = newItem;
            applyMessageTypeLabels();
            return;
        }

        int existingIndex = findIndexInMessages(newItem.messageId);
        if (existingIndex >= 0) {
            messages.set(existingIndex, newItem);
            return;
        }
        if (existFlag) {
            return;
        }

        int insertPosition = -1;
        for (int i = 0; i < messages.size(); i++) {
            MMMessageItem current = messages.get(i);
            if (current.messageTime > newItem.messageTime ||
                (current.messageTime == newItem.messageTime && current.serverSideTime > newItem.serverSideTime)) {
                insertPosition = i;
                break;
            }
        }
        if (insertPosition < 0) {
            messages.add(newItem);
        } else {
            messages.add(insertPosition, newItem);
        }
    }

    void removeMessagesBefore(long beforeTime) {
        Iterator<MMMessageItem> iterator = messages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().messageTime < beforeTime) {
                iterator.remove();
            }
        }
    }

    public void removeMessagesByIds(Set<String> messageIds) {
        if (CollectionUtils.isEmpty(messageIds)) return;

        Iterator<MMMessageItem> iterator = messages.iterator();
        while (iterator.hasNext()) {
            MMMessageItem item = iterator.next();
            if (messageIds.contains(item.messageId)) {
                iterator.remove();
            }
        }
    }

    MMMessageItem removeMessageById(String messageId) {
        if (messageId == null) {
            return null;
        }
        for (int i = 0; i < messages.size(); i++) {
            MMMessageItem item = messages.get(i);
            if (messageId.equals(item.messageId)) {
                return messages.remove(i);
            }
        }
        return null;
    }

    void clearMessages() {
        messages.clear();
        reachedEnd = false;
    }

    void enableLoadMore() {
        hasLoadMore = true;
    }

    void disableLoadMore() {
        hasLoadMore = false;
    }

    void setUnreadMarkerTime(long timestamp) {
        unreadMarkerItem = timestamp == 0 ? null : MMMessageItem.createUnreadMarker(timestamp);
        notifyDataSetChanged();
    }

    public boolean hasUnreadMarker() {
        return unreadMarkerItem != null;
    }

    public boolean isReachedEnd() {
        return reachedEnd;
    }

    void setListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
        this.listener = listener;
    }

    public void setSessionInfo(String sessionId, ZmBuddyMetaInfo info, boolean isGroup, String threadId) {
        this.sessionId = sessionId;
        this.buddyInfo = info;
        this.isGroupSession = isGroup;
        this.threadId = threadId;
    }

    public List<MMMessageItem> getMessages() {
        return new ArrayList<>(messages);
    }

    MMMessageItem getDisplayItem(int position) {
        if (position >= 0 && position < displayItems.size()) {
            return displayItems.get(position);
        }
        return null;
    }

    int findIndexByTime(long timestamp) {
        if (timestamp <= 0) {
            return -1;
        }
        for (int i = 0; i < displayItems.size(); i++) {
            if (timestamp == displayItems.get(i).serverSideTime) {
                return i;
            }
        }
        return -1;
    }

    int findIndexInDisplay(String messageId) {
        if (messageId == null) {
            return -1;
        }
        for (int i = 0; i < displayItems.size(); i++) {
            if (TextUtils.equals(messageId, displayItems.get(i).messageId)) {
                return i;
            }
        }
        return -1;
    }

    private int findIndexInMessages(String messageId) {
        if (messageId == null) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messageId, messages.get(i).messageId)) {
                return i;
            }
        }
        return -1;
    }

    private int findLastTimeIndex() {
        if (displayItems.size() == 0) {
            return -1;
        }
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (displayItems.get(i).messageType == 19) {
                return i;
            }
        }
        return -1;
    }

    MMMessageItem findEarliestMessage() {
        MMMessageItem result = null;
        for (MMMessageItem item : messages) {
            if (item.useAlternateView) continue;
            if (result == null || item.messageTime < result.messageTime ||
                (item.messageTime == result.messageTime && item.serverSideTime < result.serverSideTime)) {
                result = item;
            }
        }
        return result;
    }

    MMMessageItem findLatestMessage() {
        MMMessageItem result = null;
        for (MMMessageItem item : messages) {
            if (item.useAlternateView) continue;
            if (result == null || item.messageTime > result.messageTime ||
                (item.messageTime == result.messageTime && item.serverSideTime > result.serverSideTime)) {
                result = item;
            }
        }
        return result;
    }

    public void setAnchorItem(MMMessageItem item) {
        anchorItem = item;
        applyMessageTypeLabels();
    }

    MMMessageItem findMessageByTime(long timestamp) {
        for (MMMessageItem item : messages) {
            if (timestamp == item.serverSideTime) {
                return item;
            }
        }
        if (anchorItem != null && timestamp == anchorItem.serverSideTime) {
            return anchorItem;
        }
        return null;
    }

    MMMessageItem findMessageById(String messageId) {
        if (anchorItem != null && TextUtils.equals(messageId, anchorItem.messageId)) {
            return anchorItem;
        }
        for (MMMessageItem item : messages) {
            if (TextUtils.equals(messageId, item.messageId)) {
                return item;
            }
        }
        return null;
    }

    public List<MMMessageItem> findMessagesByThreadId(String threadId) {
        List<MMMessageItem> result = new ArrayList<>();
        if (TextUtils.isEmpty(threadId)) {
            return result;
        }
        for (int i = 0; i < messages.size(); i++) {
            MMMessageItem item = messages.get(i);
            if (item != null && TextUtils.equals(threadId, item.threadId)) {
                result.add(item);
            }
        }
        return result;
    }

    public boolean isAfterUnreadMarker(long timestamp) {
        if (!hasUnreadMarker()) {
            return false;
        }
        return timestamp >= unreadMarkerItem.serverSideTime;
    }

    int getMessageCount() {
        return messages.size();
    }

    boolean isMessagesEmpty() {
        return messages.isEmpty();
    }

    MMMessageItem findItemByTime(long timestamp) {
        if (anchorItem != null && timestamp == anchorItem.serverSideTime) {
            return anchorItem;
        }
        for (int i = 0; i < displayItems.size(); i++) {
            MMMessageItem item = displayItems.get(i);
            if (item.serverSideTime == timestamp && !item.isPlaceholder()) {
                return item;
            }
        }
        return null;
    }

    public MMMessageItem getMessageAt(int position) {
        if (position >= 0 && position < getItemCount()) {
            return displayItems.get(position);
        }
        return null;
    }

    public List<MMMessageItem> findFileMessages(String fileId) {
        if (StringUtils.isEmptyOrNull(fileId)) {
            return null;
        }
        List<MMMessageItem> result = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            MMMessageItem item = messages.get(i);
            boolean match = false;
            if (item.messageType == 59 || item.messageType == 60) {
                if (!CollectionUtils.isEmpty(item.fileIds)) {
                    for (ZoomMessage.FileID fid : item.fileIds) {
                        if (fileId.equals(fid.fileWebID)) {
                            match = true;
                            break;
                        }
                    }
                }
            } else if (fileId.equals(item.fileWebId)) {
                match = true;
            }
            if (match) {
                result.add(item);
            }
        }
        return result;
    }

    public void setUseMessageTime(boolean useTime) {
        this.useMessageTime = useTime;
    }

    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
        firstSearchHitTime = 0;
        if (StringUtils.isBlank(keyword)) {
            return;
        }
        int index = findIndexInDisplay(keyword);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    public void setDeepLinkMessageId(String messageId) {
        this.deepLinkMessageId = messageId;
    }

    public void setPinMessageInfo(IMProtos.PinMessageInfo info) {
        pinMessageInfo = info;
        if (!CollectionUtils.isEmpty(messages)) {
            notifyDataSetChanged();
        }
    }

    private static void applyHighlightColor(RecyclerView.ViewHolder holder, ValueAnimator animation) {
        holder.itemView.setBackgroundColor((Integer) animation.getAnimatedValue());
    }

    // Maps the anchor item's view type to its counterpart and sets a me/you sender label.
    private void applyMessageTypeLabels() {
        if (anchorItem == null) return;

        anchorItem.displayMode = 2;
        anchorItem.extraTime = 0L;
        anchorItem.extraData = null;

        if (anchorItem.messageType == 1) {
            anchorItem.messageType = 0;
            if (context != null) {
                anchorItem.setSenderLabel(ThreadConfigManager.getInstance().isMeLabelEnabled()
                        ? context.getString(R.string.zm_lbl_content_me)
                        : context.getString(R.string.zm_lbl_content_you));
                anchorItem.hasSenderLabel = true;
            }
        }

        if (anchorItem.messageType == 3) {
            anchorItem.messageType = 2;
            anchorItem.isTypeConverted = true;
            if (context != null) {
                anchorItem.setSenderLabel(ThreadConfigManager.getInstance().isMeLabelEnabled()
                        ? context.getString(R.string.zm_lbl_content_me)
                        : context.getString(R.string.zm_lbl_content_you));
                anchorItem.hasSenderLabel = true;
            }
        }

        if (anchorItem.messageType == 56) {
            anchorItem.messageType = 57;
            anchorItem.isTypeConverted = true;
            if (context != null) {
                anchorItem.setSenderLabel(ThreadConfigManager.getInstance().isMeLabelEnabled()
                        ? context.getString(R.string.zm_lbl_content_me)
                        : context.getString(R.string.zm_lbl_content_you));
                anchorItem.hasSenderLabel = true;
            }
        }

        if (anchorItem.messageType == 5) {
            anchorItem.messageType = 4;
            if (context != null) {
                anchorItem.setSenderLabel(ThreadConfigManager.getInstance().isMeLabelEnabled()
                        ? context.getString(R.string.zm_lbl_content_me)
                        : context.getString(R.string.zm_lbl_content_you));
                anchorItem.hasSenderLabel = true;
            }
        }

        if (anchorItem.messageType == 7) {
            anchorItem.messageType = 6;
            if (context != null) {
                anchorItem.setSenderLabel(ThreadConfigManager.getInstance().isMeLabelEnabled()
                        ? context.getString(R.string.zm_lbl_content_me)
                        : context.getString(R.string.zm_lbl_content_you));
                anchorItem.hasSenderLabel = true;
            }
        }

        if (anchorItem.messageType == 11) {
            anchorItem.messageType = 10;
            if (context != null) {
                anchorItem.setSenderLabel(ThreadConfigManager.getInstance().isMeLabelEnabled()
                        ? context.getString(R.string.zm_lbl_content_me)
                        : context.getString(R.string.zm_lbl_content_you));
                anchorItem.hasSenderLabel = true;
            }
        }

        if (anchorItem.messageType == 28) {
            anchorItem.messageType = 27;
            if (context != null) {
                anchorItem.setSenderLabel(ThreadConfigManager.getInstance().isMeLabelEnabled()
                        ? context.getString(R.string.zm_lbl_content_me)
                        : context.getString(R.string.zm_lbl_content_you));
                anchorItem.hasSenderLabel = true;
            }
        }

        if (anchorItem.messageType == 32) {
            anchorItem.messageType = 33;
            if (context != null) {
                anchorItem.setSenderLabel(ThreadConfigManager.getInstance().isMeLabelEnabled()
                        ? context.getString(R.string.zm_lbl_content_me)
                        : context.getString(R.string.zm_lbl_content_you));
                anchorItem.hasSenderLabel = true;
            }
        }

        if (anchorItem.messageType == 34) {
            anchorItem.messageType = 35;
            if (context != null) {
                anchorItem.setSenderLabel(ThreadConfigManager.getInstance().isMeLabelEnabled()
                        ? context.getString(R.string.zm_lbl_content_me)
                        : context.getString(R.string.zm_lbl_content_you));
                anchorItem.hasSenderLabel = true;
            }
        }

        if (anchorItem.messageType == 38) {
            anchorItem.messageType = 37;
            if (context != null) {
                anchorItem.setSenderLabel(ThreadConfigManager.getInstance().isMeLabelEnabled()
                        ? context.getString(R.string.zm_lbl_content_me)
                        : context.getString(R.string.zm_lbl_content_you));
                anchorItem.hasSenderLabel = true;
            }
        }

        if (anchorItem.messageType == 45) {
            anchorItem.messageType = 46;
            if (context != null) {
                anchorItem.setSenderLabel(ThreadConfigManager.getInstance().isMeLabelEnabled()
                        ? context.getString(R.string.zm_lbl_content_me)
                        : context.getString(R.string.zm_lbl_content_you));
                anchorItem.hasSenderLabel = true;
            }
        }

        anchorItem.isThreadParent = true;
        refreshStarStatus();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MMMessageItem item = getMessageAt(position);
        if (item != null) {
            if (pinMessageInfo != null) {
                item.isPinned = StringUtils.isSameString(item.messageId, pinMessageInfo.getMessage().getGuid());
                if (item.isPinned) {
                    item.pinner = pinMessageInfo.getPinner();
                }
            }
            if (!StringUtils.isBlank(searchKeyword) && StringUtils.isSameString(searchKeyword, item.messageId)) {
                item.isHighlighted = true;
                if (firstSearchHitTime == 0) {
                    firstSearchHitTime = System.currentTimeMillis();
                }
            } else {
                item.isHighlighted = false;
            }

            if (deepLinkMessageId != null && deepLinkMessageId.equals(item.messageId)) {
                deepLinkMessageId = null;
                int highlightColor = context.getResources().getColor(R.color.zm_deep_link_highlight_background_color);
                int normalColor = context.getResources().getColor(R.color.zm_deep_link_normal_background_color);
                holder.itemView.setBackgroundColor(highlightColor);
                ValueAnimator animator = ValueAnimator.ofObject(
                        new ArgbEvaluator(), highlightColor, normalColor);
                animator.setDuration(500L);
                animator.setStartDelay(1500L);
                animator.addUpdateListener(animation -> applyHighlightColor(holder, animation));
                animator.start();
            }
            item.onBindViewHolder(holder);
            if (listener != null) {
                listener.onMessageBound(item);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbsMessageView view = viewType >= VIEW_TYPE_OFFSET
                ? MMMessageItem.createAlternateView(context, viewType - VIEW_TYPE_OFFSET)
                : MMMessageItem.createView(context, viewType);
        if (viewType < VIEW_TYPE_OFFSET) {
            view.setupForList();
        }
        if (viewType == 53) {
            view.setOnClickListener(clickListener);
        }

        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view != null ? view : new View(context)) {};
        if (view != null) {
            view.setOnShowContextMenuListener(listener);
            view.setOnClickMessageListener(listener);
            view.setOnClickStatusImageListener(listener);
            view.setOnClickAvatarListener(listener);
            view.setOnClickCancelListenter(listener);
            view.setOnLongClickAvatarListener(listener);
            view.setOnClickAddonListener(listener);
            view.setOnClickMeetingNOListener(listener);
            view.setOnClickWhiteboardPreviewLinkListener(listener);
            view.setOnClickDeepLinkListener(listener);
            view.setmOnClickActionListener(listener);
            view.setmOnClickActionMoreListener(listener);
            view.setOnClickLinkPreviewListener(listener);
            view.setOnScheduleActionListener(listener);
            view.setmOnClickGiphyBtnListener(listener);
            view.setmOnClickTemplateActionMoreListener(listener);
            view.setOnClickAppShortcutsActionListener(listener);
            view.setmOnClickTemplateListener(listener);
            view.setOnClickReactionLabelListener(listener);
        }
        return holder;
    }

    private void refreshStarStatus() {
        if (anchorItem == null || sessionId == null) {
            return;
        }
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger == null) {
            return;
        }
        anchorItem.isStarred = messenger.isStarMessage(sessionId, anchorItem.serverSideTime);
    }

    private void loadSendFailedMessages() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger == null) {
            return;
        }
        List<String> failedIds = messenger.getSendFailedMessages(sessionId);
        if (CollectionUtils.isEmpty(failedIds)) {
            sendFailedItems.clear();
            return;
        }
        Set<String> failedSet = new HashSet<>(failedIds);
        if (CollectionUtils.isEmpty(failedSet)) {
            return;
        }
        ZoomChatSession chatSession = messenger.getSessionById(sessionId);
        if (chatSession == null) {
            return;
        }
        List<String> staleKeys = new ArrayList<>(sendFailedItems.keySet());
        for (String key : staleKeys) {
            if (!failedSet.contains(key)) {
                sendFailedItems.remove(key);
            }
        }
        MMFileContentMgr fileContentMgr = MessengerProvider.getFileContentMgr();

        for (String messageId : failedSet) {
            if (sendFailedItems.containsKey(messageId)) {
                continue;
            }
            ZoomMessage zoomMessage = chatSession.getMessageById(messageId);
            if (zoomMessage == null || !zoomMessage.isComment()
                || !TextUtils.equals(zoomMessage.getThreadID(), threadId)) {
                continue;
            }
            MMMessageItem item = MMMessageItem.fromZoomMessage(
                    zoomMessage, sessionId, messenger,
                    isGroupSession, true, context,
                    buddyInfo, fileContentMgr);
            if (item != null) {
                sendFailedItems.put(messageId, item);
            }
        }
    }

    private void appendFailedItems() {
        ArrayList<MMMessageItem> failedList = new ArrayList<>(sendFailedItems.values());
        if (CollectionUtils.isEmpty(failedList)) {
            return;
        }
        Collections.sort(failedList, new Comparator<MMMessageItem>() {
            @Override
            public int compare(MMMessageItem first, MMMessageItem second) {
                return Long.compare(first.messageTime, second.messageTime);
            }
        });
        for (MMMessageItem item : failedList) {
            displayItems.add(item);
        }
    }

    private void rebuildDisplayList() {
        displayItems.clear();
        if (anchorItem != null) {
            displayItems.add(anchorItem);
            displayItems.add(MMMessageItem.createThreadDivider(anchorItem.serverSideTime));
            if (!reachedEnd) {
                if (useMessageTime) {
                    displayItems.add(MMMessageItem.createLoadMoreItem(anchorItem.serverSideTime));
                } else {
                    displayItems.add(MMMessageItem.createDefaultLoadMoreItem());
                }
            }
        }

        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger == null) {
            return;
        }
        ZoomChatSession chatSession = messenger.getSessionById(sessionId);
        if (chatSession == null) {
            return;
        }

        boolean markerPlaced = unreadMarkerItem == null;

        for (int i = 0; i < messages.size(); i++) {
            MMMessageItem item = messages.get(i);
            if (sendFailedItems.containsKey(item.messageId)) {
                continue;
            }

            // Group with the previous message when both come from the same sender.
            if (i == 0) {
                item.groupedWithPrevious = false;
            } else {
                item.groupedWithPrevious = false;
                MMMessageItem previous = messages.get(i - 1);
                if (TextUtils.equals(previous.senderId, item.senderId) &&
                    !previous.isPlaceholder() &&
                    !chatSession.isMessageMarkUnread(item.xmppId) &&
                    !chatSession.isMessageMarkUnread(previous.xmppId)) {
                    item.groupedWithPrevious = true;
                }
                if (item.isStandalone() || previous.isStandalone()) {
                    item.groupedWithPrevious = false;
                }
            }

            if (!markerPlaced && unreadMarkerItem != null &&
                item.serverSideTime > unreadMarkerItem.serverSideTime) {
                if (!(i == 0 && reachedEnd)) {
                    displayItems.add(unreadMarkerItem);
                    MMMessageItem timeMarker = new MMMessageItem();
                    timeMarker.sessionId = sessionId;
                    timeMarker.serverSideTime = item.serverSideTime;
                    timeMarker.messageTime = timeMarker.serverSideTime;
                    timeMarker.referenceTime = timeMarker.serverSideTime;
                    timeMarker.messageType = 19;
                    timeMarker.messageId = LogMessageBuilder.create("time")
                            .append(item.serverSideTime).toString();
                    item.groupedWithPrevious = false;
                    displayItems.add(timeMarker);
                }
                markerPlaced = true;
            }

            addWithTimeSeparator(item);

            if (item.hasTrailingItem()) {
                displayItems.add(MMMessageItem.createTrailingItem(item.getOverrideTime(), item.getOverrideTime()));
            }
        }

        if (hasLoadMore && messages.size() > 0) {
            displayItems.add(MMMessageItem.createLoadMoreItem(ListUtils.getFromEnd(messages, 1).referenceTime));
        }

        if (anchorItem != null) {
            MMMessageItem anchorLabel = new MMMessageItem();
            anchorLabel.sessionId = sessionId;
            anchorLabel.serverSideTime = anchorItem.serverSideTime;
            anchorLabel.messageTime = anchorLabel.serverSideTime;
            anchorLabel.referenceTime = anchorLabel.serverSideTime;
            anchorLabel.messageType = 19;
            anchorLabel.messageId = LogMessageBuilder.create("time")
                    .append(System.currentTimeMillis()).toString();
            displayItems.add(0, anchorLabel);
        }
    }

    // Adds a time item first when more than five minutes passed since the last one or time went back.
    private void addWithTimeSeparator(MMMessageItem item) {
        MMMessageItem previous = null;
        if (displayItems.size() > 0) {
            int idx = findLastTimeIndex();
            if (idx >= 0) {
                previous = displayItems.get(idx);
            }
        }

        long currentTime = item.serverSideTime == 0 ? item.messageTime : item.serverSideTime;
        if (item.getOverrideTime() != 0) {
            currentTime = item.getOverrideTime();
        }

        long previousTime = previous == null ? 0 :
                (previous.getOverrideTime() == 0 ? previous.serverSideTime : previous.getOverrideTime());

        if (previous == null ||
            (currentTime - previousTime > 5 * 60 * 1000L) ||
            (currentTime + 999 < previousTime)) {
            MMMessageItem timeMarker = new MMMessageItem();
            timeMarker.sessionId = sessionId;
            timeMarker.serverSideTime = currentTime;
            timeMarker.messageTime = timeMarker.serverSideTime;
            timeMarker.messageType = 19;
            timeMarker.messageId = LogMessageBuilder.create("time").append(currentTime).toString();
            if (!TextUtils.equals(item.messageId, "TIMED_CHAT_MSG_ID")) {
                displayItems.add(timeMarker);
            }
            item.groupedWithPrevious = false;
        }
        displayItems.add(item);
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position > displayItems.size() - 1) return -1;
        MMMessageItem item = displayItems.get(position);
        if (item != null && item.messageId != null) {
            return item.messageId.hashCode();
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        MMMessageItem item = getMessageAt(position);
        int baseType = 0;
        if (item != null) {
            baseType = item.messageType;
            if (item.useAlternateView) {
                baseType += VIEW_TYPE_OFFSET;
            }
        }
        return baseType;
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }
}
