/*
 * Turns the message list of one chat session into RecyclerView rows: time dividers, reply-summary
 * rows, an optional header, anchor and footer, and locally failed sends. Callers change the source
 * list through addItems, updateItem, removeItems and similar methods, then call
 * notifyDataSetChanged. The observer registered in the constructor answers by running refreshAll,
 * which reloads the failed-send caches, rebuilds rows from items and appends the failed messages.
 * The position-based methods getItemCount, getItemViewType, getItemId and onBindViewHolder read
 * rows rather than items, so edits to items show only after that rebuild. For message rows, the
 * view type is the message type added to a fixed offset, so each message type gets its own view.
 */
package com.belrozo.videobox.view.mm;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.common.user.PTSettingHelper;
import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.ThreadDataProvider;
import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.BuddyDisplayUtils;
import us.zoom.proguard.ChatModeHelper;
import us.zoom.proguard.CollectionUtils;
import us.zoom.proguard.ContactUtil;
import us.zoom.proguard.DensityUtils;
import us.zoom.proguard.ListUtils;
import us.zoom.proguard.LogMessageBuilder;
import us.zoom.proguard.MMMessageActionHelper;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ThreadConfigManager;
import us.zoom.videomeetings.R;

public class MMThreadAdapter extends RecyclerView.Adapter<MMThreadAdapter.ItemViewHolder> {

    /**
     * View type for add-reply rows; getItemViewType also returns it for loading rows and for any
     * row kind it does not recognise.
     */
    public static final int TYPE_ADD_REPLY = 3;
    /**
     * Message rows report this plus their messageType, so type 19 becomes 10019;
     * createMessageHolder subtracts it again to pick the view.
     */
    public static final int MESSAGE_TYPE_OFFSET = 10000;
    /**
     * Thread rows use this larger offset. Because it is also above MESSAGE_TYPE_OFFSET,
     * onCreateViewHolder and onBindViewHolder must test it first, and message types must stay
     * below 9,990,000 for the two ranges not to overlap.
     */
    public static final int COMMENT_TYPE_OFFSET = 10000000;
    /**
     * View type for the reply-summary row placed after a message that has or may have comments.
     */
    public static final int TYPE_MORE_REPLY = 2;

    /**
     * One holder class serves every row kind; the binders in this class look rows up by position
     * and do not read the row field.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private Row row;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public Row getRow() {
            return row;
        }

        public void setRow(Row row) {
            this.row = row;
        }
    }

    /**
     * Base of the row kinds; for reply-summary and add-reply rows, message is the root message the
     * row belongs to.
     */
    static class Row {

        MMMessageItem message;

    }

    static class MoreReplyRow extends Row {

        MoreReplyRow(MMMessageItem msg) {
            message = msg;
        }
    }

    static class LoadingRow extends Row {

        LoadingRow(MMMessageItem msg) {
            message = msg;
        }
    }

    /**
     * Row for a reply shown under its root: message holds the root and replyMessage the reply, and
     * view type, id and all lookups use replyMessage.
     */
    public static class ThreadRow extends Row {

        MMMessageItem replyMessage;

        ThreadRow(MMMessageItem msg, MMMessageItem reply) {
            message = msg;
            replyMessage = reply;
        }
    }

    public static class MessageRow extends Row {

        MessageRow(MMMessageItem msg) {
            message = msg;
        }
    }

    private Context context;
    /**
     * Source list, kept oldest first: updateItem inserts by time and addItems reverses
     * newest-first batches. rows is rebuilt from it on every full data change.
     */
    private List<MMMessageItem> items = new ArrayList();
    /**
     * Display list that every position refers to; cleared and refilled by rebuildVisibleItems and
     * addFailedMessagesToList.
     */
    private List<Row> rows = new ArrayList();
    private String sessionId;
    private boolean isPrivate;
    @Nullable
    private ZmBuddyMetaInfo buddyMetaInfo;
    /**
     * True while newer pages can still be loaded. updateItem then leaves out an item older than
     * everything, and rebuildVisibleItems uses it to decide whether the anchor is shown.
     */
    private boolean hasMoreNewer = false;
    private boolean pinEnabled;
    /**
     * Marker row built by setAnchorTime; rebuildVisibleItems places it before the first message
     * newer than its messageTime.
     */
    private MMMessageItem anchorItem;
    private MMMessageActionHelper messageHelper;
    private boolean showWelcome;
    /**
     * When set, always the first row after a rebuild.
     */
    private MMMessageItem headerItem;
    private boolean showFooter = false;

    /**
     * Compared against every bound message. highlightStartTime is stamped on the first matching
     * bind and reset to 0 by setHighlightMessageId and clearHighlight.
     */
    public String highlightMessageId;
    public long highlightStartTime;

    /**
     * When true, messages of type 58 get no row.
     */
    private boolean skipHidden;

    /**
     * Failed sends of this session keyed by message id: top-level failed messages, plus the roots
     * of threads holding failed comments. Filled by refreshSendFailedMessages.
     */
    private Map<String, MMMessageItem> sendFailedItems = new HashMap<>();
    /**
     * Failed comments grouped by thread root id, then keyed by comment id.
     */
    private Map<String, Map<String, MMMessageItem>> threadCommentItems = new HashMap<>();

    private IMProtos.PinMessageInfo pinMessageInfo;

    /**
     * Consumed on the first bind of the matching message, which plays the fade animation once and
     * sets this back to null.
     */
    @Nullable
    public String deepLinkMessageId;

    /**
     * Comment display mode, read once in the constructor; it stays 0 when no messenger exists
     * then. Value 1 makes updateItem replace in place, and any nonzero value keeps failed roots
     * that have failed comments in the main rebuild pass.
     */
    private int commentSetting;
    private AutoSendTask autoSendTask;

    private MMThreadsRecyclerView.MMThreadsRecyclerListener listener;

    /**
     * Stable ids are turned on, so getItemId must give a row the same id across rebuilds. The
     * observer ties notifyDataSetChanged to refreshAll and range changes to updateUnreadCounts;
     * this is how edits to items reach rows.
     */
    public MMThreadAdapter(Context context, String sessionId) {
        this.context = context;
        this.sessionId = sessionId;
        setHasStableIds(true);
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshAll();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                updateUnreadCounts(positionStart, itemCount);
            }
        });

        // Without a messenger the constructor returns early and commentSetting keeps its default
        // 0.
        if (MessengerProvider.getZoomMessenger() == null) {
            return;
        }
        commentSetting = PTSettingHelper.getCommentsDisplayMode();
    }

    /**
     * Recomputes reply counters for message rows in a changed range. unreadCommentCount comes from
     * the helper's reply count. Over the distinct sender ids, atMeCommentCount counts the current
     * user and atAllCommentCount everyone else. Nothing happens without a helper or with an empty
     * or out-of-range start; the loop stops at the end of rows or at the first message row without
     * a message.
     */
    private void updateUnreadCounts(int positionStart, int itemCount) {
        if (positionStart < 0 || positionStart >= rows.size() || itemCount <= 0 || messageHelper == null) {
            return;
        }
        for (int i = 0;i < itemCount;i++) {
            int position = positionStart + i;
            if (position >= rows.size()) {
                break;
            }
            Row row = rows.get(position);
            if (!(row instanceof MessageRow)) {
                continue;
            }

            MMMessageItem threadRootMessage = row.message;
            if (threadRootMessage == null) {
                break;
            }

            List<String> allSenderList = messageHelper.getSenderIds(threadRootMessage.messageId);
            // The set removes repeat senders, so senders [a, b, a] with a being the current user
            // give atMe 1 and atAllCount 1.
            Set<String> senderIds = new HashSet<>();
            if (allSenderList != null) {
                senderIds.addAll(allSenderList);
            }

            int atAllCount = 0;
            int atMe = 0;
            int replyCount = messageHelper.getReplyCount(threadRootMessage.messageId);

            for (String senderId : senderIds) {
                if (messageHelper.isCurrentUser(senderId)) {
                    atMe += 1;
                } else {
                    atAllCount += 1;
                }
            }

            // Negative reply counts from the helper are stored as 0.
            threadRootMessage.unreadCommentCount = Math.max(replyCount, 0);
            threadRootMessage.atAllCommentCount = Math.max(atAllCount, 0);
            threadRootMessage.atMeCommentCount = Math.max(atMe, 0);
        }
    }

    /**
     * Replaces an item with the same messageId where it stands, ignoring index; otherwise inserts
     * at index, or appends when index is negative.
     */
    private void insertItem(int index, MMMessageItem item) {
        assert item != null;
        int i = items.indexOf(getItemById(item.messageId));
        if (i >= 0) {
            items.set(i, item);
        } else {
            if (index < 0) {
                items.add(item);
            } else {
                items.add(index, item);
            }
        }
    }

    /**
     * Fills the welcome view from the session's buddy. Rooms get an invite or meet prompt
     * depending on whether the chat mode is 2, robots get a help prompt with their command prefix,
     * and everyone else a say-hi prompt. Without a messenger or buddy, the name and prefix stay
     * empty and the say-hi text is used.
     */
    private void bindSayHiView(View view) {
        if (view == null) {
            return;
        }

        ZoomMessenger mzMessenger = MessengerProvider.getZoomMessenger();
        boolean isZoomRoom = false;
        boolean isRobot = false;
        String jid = null;
        String accountName = "";
        String robotCmdPrefix = "";
        if (mzMessenger != null) {
            ZoomBuddy buddy = mzMessenger.getBuddyWithJID(sessionId);
            if (buddy != null) {
                accountName = BuddyDisplayUtils.getDisplayName(buddy, null);
                isZoomRoom = buddy.isZoomRoom();
                isRobot = buddy.isRobot();
                jid = buddy.getJid();
                if (isRobot) {
                    robotCmdPrefix = buddy.getRobotCmdPrefix();
                }
            }
        }

        Context ctx = view.getContext();
        TextView msgText = view.findViewById(R.id.txtMessage);
        TextView btnSayHi = view.findViewById(R.id.btnSayHi);
        String btnLabel;
        if (isZoomRoom) {
            if (ChatModeHelper.getChatMode() == 2) {
                msgText.setText(ctx.getString(R.string.zm_lbl_invite_somebody_to_meeting_194181, accountName));
                btnLabel = ctx.getString(R.string.zm_btn_invite);
            } else {
                msgText.setText(ctx.getString(R.string.zm_lbl_meet_with_somebody_194181, accountName));
                btnLabel = ctx.getString(R.string.zm_btn_meet_109011);
            }
        } else if (isRobot) {
            // The robot and say-hi strings are parsed as HTML, so markup in those resources is
            // rendered.
            msgText.setText(Html.fromHtml(this.context.getString(R.string.zm_lbl_say_help_to_bot_278900, robotCmdPrefix)));
            btnLabel = this.context.getString(R.string.zm_lbl_say_help_278900, robotCmdPrefix);
        } else {
            msgText.setText(Html.fromHtml(this.context.getString(R.string.zm_lbl_say_hi_to_somebody_278900, accountName)));
            btnLabel = ctx.getString(R.string.zm_lbl_say_hi_79032);
        }
        btnSayHi.setText(btnLabel);

        scheduleSayHiReminder(view, isRobot, jid);

        // The button only forwards to the listener that is current at click time.
        btnSayHi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickSayHi();
                }
            }
        });
    }

    /**
     * Acts only for robot buddies in non-private sessions. It hides the welcome view and, if the
     * robot is not yet a sender in items or their comments, posts AutoSendTask after 1200 ms. Any
     * earlier post on the view is removed first, so at most one is pending per view, and the
     * pending post is cancelled once the robot's messages appear.
     */
    private void scheduleSayHiReminder(View view, boolean isRobot, String jid) {
        if (isPrivate) {
            return;
        }
        if (!isRobot) {
            return;
        }
        view.setVisibility(View.GONE);
        // The task is created once and keeps the jid of the first call; later calls reuse it even
        // with a different jid.
        if (autoSendTask == null) {
            autoSendTask = new AutoSendTask(this, jid);
        }
        if (!containsSender(jid)) {
            view.removeCallbacks(autoSendTask);
            view.postDelayed(autoSendTask, 1200);
        } else {
            view.removeCallbacks(autoSendTask);
        }
    }

    /**
     * Holds the adapter weakly, so a pending post on the view does not keep the adapter reachable;
     * the messageId field carries the jid passed in.
     */
    private static class AutoSendTask implements Runnable {

        private final WeakReference<MMThreadAdapter> adapterRef;
        private final String messageId;

        private AutoSendTask(MMThreadAdapter adapter, String msgId) {
            adapterRef = new WeakReference<>(adapter);
            messageId = msgId;
        }

        @Override
        public void run() {
            ZMLog.e("MMThreadAdapter", "AutoSendMessageTaskOnFTE");
            ZoomMessageTemplate messageTemplate = MessengerProvider.getMessageTemplate();
            if (messageTemplate == null) {
                return;
            }

            MMThreadAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            // The adapter is refreshed when there is no jid or when setChatAppShowWelcomeMessage
            // returns false; a true result leaves the rows as they are.
            boolean ret = StringUtils.isBlank(messageId) || !messageTemplate.setChatAppShowWelcomeMessage(messageId);
            if (ret) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends the row for one message. A divider row goes before it when showTimeStamp is set and
     * the time gap is large, and a reply-summary row goes after it when it has or may have
     * comments. Reply counters are recomputed here the same way updateUnreadCounts does it.
     */
    private void addMessageItem(MMMessageItem item, boolean showTimeStamp) {
        if (showTimeStamp) {
            long eventTime = 0;
            MMMessageItem latest = null;
            if (rows.size() > 0) {
                // Only the last divider row is compared, not the last message, so a steady stream
                // of messages still gets a new divider once it runs more than 5 minutes past the
                // previous divider.
                int index = findLastTimeDividerIndex();
                if (index >= 0) {
                    latest = rows.get(index).message;
                }
            }
            eventTime = item.serverSideTime != 0 ? item.serverSideTime : item.createTime;
            // A divider is added when there is none yet, when the message is over 300000 ms after
            // the last divider, or more than 999 ms before it. With a divider at 1000000: 1250000
            // adds none, 1400000 adds one, and 998000 adds one because 998999 < 1000000.
            if (latest == null || eventTime - latest.serverSideTime > 5 * 60 * 1000 || eventTime + 999 < latest.serverSideTime) {
                MMMessageItem timeItem = new MMMessageItem();
                timeItem.sessionId = sessionId;
                timeItem.messageTime = timeItem.createTime = eventTime;
                timeItem.serverSideTime = eventTime;
                timeItem.messageType = 19;
                // The id is "time" plus the timestamp, so dividers for different times get
                // different stable ids.
                timeItem.messageId = LogMessageBuilder.create("time").append(eventTime).toString();
                // For the item with id TIMED_CHAT_MSG_ID no divider row is added, but its grouping
                // is still broken below.
                if (!"TIMED_CHAT_MSG_ID".equals(item.messageId)) {
                    rows.add(new MessageRow(timeItem));
                }

                // A message that follows a new divider never joins the previous sender's group.
                item.groupedWithPrevious = false;
            }
        }
        rows.add(new MessageRow(item));

        // hasLocalComments is set when failed comments are cached for this message;
        // rebuildVisibleItems clears it just before calling here.
        Map<String, MMMessageItem> localComments = threadCommentItems.get(item.messageId);
        if (localComments != null && localComments.size() > 0) {
            item.hasLocalComments = true;
        }

        // commentsOdds 1, a positive commentsCount or any loaded comments each make the
        // reply-summary row appear.
        boolean isHaveComment = item.commentsOdds == 1;
        if (isHaveComment || item.commentsCount > 0 || !CollectionUtils.isEmpty(item.getComments())) {
            if (messageHelper != null) {
                List<String> allSenderList = messageHelper.getSenderIds(item.messageId);
                Set<String> senderIds = new HashSet<>();
                if (allSenderList != null) {
                    senderIds.addAll(allSenderList);
                }

                int atAllCount = 0;
                int atMe = 0;
                int replyCount = messageHelper.getReplyCount(item.messageId);

                for (String senderId : senderIds) {
                    if (messageHelper.isCurrentUser(senderId)) {
                        atMe += 1;
                    } else {
                        atAllCount += 1;
                    }
                }

                item.unreadCommentCount = Math.max(replyCount, 0);
                item.atAllCommentCount = Math.max(atAllCount, 0);
                item.atMeCommentCount = Math.max(atMe, 0);
            }
            rows.add(new MoreReplyRow(item));
        }
    }

    private void bindAddReplyView(ItemViewHolder holder, Row row) {
        MMCommentAddReplyView addReplyView = (MMCommentAddReplyView) holder.itemView;
        // The stored root is what the click listener from createAddReplyHolder passes on.
        addReplyView.rootMessageItem = row.message;
    }

    /**
     * Applies the animator's current color. The weak holder reference keeps the running animation
     * from holding on to the holder.
     */
    private static void updateHighlightColor(WeakReference<ItemViewHolder> holderRef, ValueAnimator animation) {
        ItemViewHolder holder = holderRef.get();
        if (holder != null) {
            holder.itemView.setBackgroundColor((int) animation.getAnimatedValue());
        }
    }

    /**
     * True for an end-to-end message whose state is none of 7, 8 and 9; null gives false.
     * tryDecodePinnedMessage asks for decoding only in this case.
     */
    private boolean isE2EMessagePending(ZoomMessage msg) {
        return msg != null
                && msg.isE2EMessage()
                && msg.getMessageState() != 7
                && msg.getMessageState() != 8
                && msg.getMessageState() != 9;
    }

    /**
     * Builds the view for the message type encoded in viewType. A negative type, or one createView
     * has no view for, yields an empty View. The listener current at creation is wired in, so a
     * listener set later reaches only holders created after it.
     */
    private ItemViewHolder createMessageHolder(int viewType) {
        final int msgType = viewType - MESSAGE_TYPE_OFFSET;
        if (msgType < 0) {
            return new ItemViewHolder(new View(context)) {
            };
        }

        AbsMessageView view = MMMessageItem.createView(context, msgType);
        if (view == null) {
            return new ItemViewHolder(new View(context)) {
            };
        }

        view.setupForList();
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        view.setOnShowContextMenuListener(listener);
        view.setOnClickWhiteboardPreviewLinkListener(listener);
        view.setOnClickMessageListener(listener);
        view.setOnClickStatusImageListener(listener);
        view.setOnClickAvatarListener(listener);
        view.setOnClickCancelListenter(listener);
        view.setOnLongClickAvatarListener(listener);
        view.setOnClickAddonListener(listener);
        view.setOnClickMeetingNOListener(listener);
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
        view.setOnClickMeetToChatBtnListener(listener);

        return viewHolder;
    }

    /**
     * Puts a changed real message into items in time order; null and non-real messages are
     * ignored. With commentSetting 1 an existing copy is replaced in place and nothing moves.
     * Otherwise the old copy is removed and the item is reinserted by time.
     */
    void updateItem(MMMessageItem item) {
        if (item == null || !item.isRealMessage) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            MMMessageItem exist = items.get(i);
            if (TextUtils.equals(exist.messageId, item.messageId)) {
                if (commentSetting == 1) {
                    items.set(i, item);
                    return;
                }
                items.remove(i);
                break;
            }
        }

        // Insert the item after the last one that is not newer than it
        boolean inserted = false;
        // Effective time is serverSideTime, or createTime when that is 0, with messageTime
        // breaking ties. For times [100, 200, 300] and a new 250, index 2 is passed over and index
        // 1 holds 200, so the item goes to index 2, giving [100, 200, 250, 300].
        for (int i = items.size() - 1; i >= 0; i--) {
            MMMessageItem exist = items.get(i);
            long existTime = exist.serverSideTime != 0 ? exist.serverSideTime : exist.createTime;
            long itemTime = item.serverSideTime != 0 ? item.serverSideTime : item.createTime;
            if (existTime > itemTime || existTime == itemTime && exist.messageTime > item.messageTime) {
                continue;
            }
            items.add(i + 1, item);
            inserted = true;
            break;
        }

        // When items is empty or every item is newer, the item goes first only if no newer pages
        // remain. While hasMoreNewer is true it is left out, so an item removed above is then
        // absent from items.
        if (!inserted && !hasMoreNewer) {
            items.add(0, item);
        }
    }

    /**
     * Only stores the flag and may drop the anchor; rows change on the next full data change.
     */
    public void setHasMoreNewer(boolean hasMoreNewer) {
        this.hasMoreNewer = hasMoreNewer;
        // The anchor is dropped once no newer pages remain and its time is later than the
        // serverSideTime of the item from ListUtils.getFromEnd(items, 1).
        if (!hasMoreNewer
                && anchorItem != null
                && !CollectionUtils.isEmpty(items)) {
            MMMessageItem last = ListUtils.getFromEnd(items, 1);
            if (anchorItem.messageTime > last.serverSideTime) {
                anchorItem = null;
            }
        }
    }

    /**
     * Binds a reply row. It refreshes the reply's pin and highlight flags, lets the item bind
     * itself, indents the row 48 dp from the start, then reports the item to the listener.
     */
    private void bindThreadMessage(ItemViewHolder holder, Row row) {
        ThreadRow threadRow = (ThreadRow) row;
        MMMessageItem item = threadRow.replyMessage;

        // The assignment inside the test updates isPinned only when pin info exists; a pinned
        // reply also gets the pinner.
        if (pinMessageInfo != null && (item.isPinned = StringUtils.isSameString(item.messageId, pinMessageInfo.getMessage().getGuid()))) {
            item.pinner = pinMessageInfo.getPinner();
        }

        if (!StringUtils.isBlank(highlightMessageId) && StringUtils.isSameString(highlightMessageId, item.messageId)) {
            item.isHighlighted = true;
            // Only the first bind of the highlighted message stamps the start time; later rebinds
            // keep it.
            if (highlightStartTime == 0) {
                highlightStartTime = System.currentTimeMillis();
            }
        } else {
            item.isHighlighted = false;
        }

        item.onBindViewHolder(holder);
        // Fresh layout params on every bind replace whatever the recycled holder had, so the
        // indent does not depend on the holder's earlier use.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(DensityUtils.dpToPx(context, 48.0F));
        holder.itemView.setLayoutParams(lp);

        if (listener != null) {
            listener.onShowMessage(item);
        }
    }

    /**
     * Brings the two failed-send caches in line with the messenger's failed ids for this session.
     * Entries that no longer fail are pruned first, then each failed id not yet cached is loaded.
     * A failed comment goes into threadCommentItems under its thread id and ensures its root sits
     * in sendFailedItems; any other message goes into sendFailedItems. Without a messenger or
     * thread data provider the caches are left unchanged, and an empty failed list clears both.
     */
    private void refreshSendFailedMessages() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger == null) {
            return;
        }
        ThreadDataProvider threadDataProvider = messenger.getThreadDataProvider();
        if (threadDataProvider == null) {
            return;
        }
        List<String> ids = messenger.getSendFailedMessages(sessionId);
        if (CollectionUtils.isEmpty(ids)) {
            threadCommentItems.clear();
            sendFailedItems.clear();
            return;
        }
        Set<String> idSet = new HashSet<>(ids);
        if (CollectionUtils.isEmpty(idSet)) {
            return;
        }
        for (String threadId : threadCommentItems.keySet()) {
            Map<String, MMMessageItem> items = threadCommentItems.get(threadId);
            if (items == null) {
                continue;
            }
            List<String> keys = new ArrayList<>(items.keySet());
            for (String id : keys) {
                if (!idSet.contains(id)) {
                    items.remove(id);
                }
            }
            // Roots left with no failed comment are dropped from sendFailedItems here.
            if (items.isEmpty()) {
                sendFailedItems.remove(threadId);
            }
        }
        // A root is kept while it is itself failed or still keys a comment map.
        List<String> rootIds = new ArrayList<>(sendFailedItems.keySet());
        for (String rootId : rootIds) {
            if (!idSet.contains(rootId) && !threadCommentItems.containsKey(rootId)) {
                sendFailedItems.remove(rootId);
            }
        }

        ZoomChatSession session = messenger.getSessionById(sessionId);
        if (session == null) {
            return;
        }
        MMFileContentMgr fileContentMgr = MessengerProvider.getFileContentMgr();
        // Ids already in sendFailedItems are not reloaded, so a cached item keeps the state it had
        // when first built.
        for (String id : idSet) {
            if (sendFailedItems.containsKey(id)) {
                continue;
            }
            ZoomMessage msg = session.getMessageById(id);
            if (msg == null) {
                continue;
            }
            if (msg.isComment()) {
                String rootId = msg.getThreadID();
                if (StringUtils.isEmptyOrNull(rootId)) {
                    continue;
                }
                Map<String, MMMessageItem> items = threadCommentItems.get(rootId);
                if (items == null) {
                    items = new HashMap<>();
                    threadCommentItems.put(rootId, items);
                }
                if (!items.containsKey(id)) {
                    MMMessageItem item = MMMessageItem.fromZoomMessage(msg, sessionId, messenger, isPrivate, true, context, buddyMetaInfo, fileContentMgr);
                    if (item != null) {
                        items.put(id, item);
                    }
                }

                // The root is loaded only once; a missing root message skips just this id.
                if (!sendFailedItems.containsKey(rootId)) {
                    ZoomMessage rootMsg = session.getMessageById(rootId);
                    if (rootMsg == null) {
                        continue;
                    }
                    MMMessageItem rootItem = MMMessageItem.fromZoomMessage(rootMsg, sessionId, messenger, isPrivate, true, context, buddyMetaInfo, fileContentMgr);
                    if (rootItem != null) {
                        // The root gets commentsOdds from the thread provider so addMessageItem
                        // can give it a reply-summary row.
                        rootItem.commentsOdds = threadDataProvider.threadHasCommentsOdds(rootMsg);
                        sendFailedItems.put(rootId, rootItem);
                    }
                }
            } else {
                MMMessageItem item = MMMessageItem.fromZoomMessage(msg, sessionId, messenger, isPrivate, true, context, buddyMetaInfo, fileContentMgr);
                if (item != null) {
                    sendFailedItems.put(id, item);
                }
            }

        }
    }

    /**
     * Fills the reply-summary row from the root: a count line, a new-replies mark, and badges for
     * the unread, at-all and at-me counters. Each optional child view is touched only when the
     * layout has it.
     */
    private void bindMoreReplyItem(ItemViewHolder holder, Row row) {
        MMCommentMoreReplyView moreReplyView = (MMCommentMoreReplyView) holder.itemView;
        moreReplyView.rootMessageItem = row.message;

        // commentsCount is used when nonzero, otherwise the number of loaded comments; 0 from both
        // shows the unknown-count text. For example, commentsCount 0 with 3 loaded comments shows
        // the plural text for 3.
        int count = (int) row.message.commentsCount;
        if (count == 0) {
            count = row.message.getComments().size();
        }
        int replyCount = count;
        if (replyCount == 0) {
            moreReplyView.txtReplyCount.setText(R.string.zm_lbl_reply_nosure_count_88133);
        } else {
            moreReplyView.txtReplyCount.setText(context.getResources().getQuantityString(R.plurals.zm_lbl_comment_more_reply_88133, replyCount, replyCount));
        }

        if (moreReplyView.newIndicator != null) {
            // normalIndicator is hidden in both branches; only newIndicator depends on
            // newCommentsMark.
            if (row.message.newCommentsMark > 0) {
                moreReplyView.normalIndicator.setVisibility(View.GONE);
                moreReplyView.newIndicator.setVisibility(View.VISIBLE);
            } else {
                moreReplyView.normalIndicator.setVisibility(View.GONE);
                moreReplyView.newIndicator.setVisibility(View.GONE);
            }
        }

        if (moreReplyView.txtUnread != null) {
            if (row.message.unreadCommentCount > 0) {    // 未读
                moreReplyView.txtUnread.setText(context.getResources().getString(R.string.zm_lbl_comment_mark_unread_88133, row.message.unreadCommentCount));
                moreReplyView.txtUnread.setVisibility(View.VISIBLE);
            } else {
                moreReplyView.txtUnread.setVisibility(View.GONE);
            }
        }

        if (moreReplyView.txtAtAll != null) {
            if (row.message.atAllCommentCount > 0) {
                // at all count
                moreReplyView.txtAtAll.setText(context.getResources().getString(R.string.zm_lbl_comment_at_all_88133, row.message.atAllCommentCount));
                moreReplyView.txtAtAll.setVisibility(View.VISIBLE);
            } else {
                moreReplyView.txtAtAll.setVisibility(View.GONE);
            }
        }

        if (moreReplyView.txtAtMe != null) {
            if (row.message.atMeCommentCount > 0) {
                moreReplyView.txtAtMe.setText(context.getResources().getString(R.string.zm_lbl_comment_at_me_88133, row.message.atMeCommentCount));
                moreReplyView.txtAtMe.setVisibility(View.VISIBLE);
            } else {
                moreReplyView.txtAtMe.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds a message row. It updates the pin and highlight flags, plays the deep-link fade once
     * for the matching message, lets the item bind itself, then reports it to the listener.
     */
    private void bindMessageItem(ItemViewHolder holder, Row row) {
        MMMessageItem item = row.message;

        // Without pin info, isPinned keeps its previous value.
        if (pinMessageInfo != null) {
            item.isPinned = StringUtils.isSameString(item.messageId, pinMessageInfo.getMessage().getGuid());
            if (item.isPinned) {
                item.pinner = pinMessageInfo.getPinner();
            }
        }

        if (!StringUtils.isBlank(highlightMessageId) && StringUtils.isSameString(highlightMessageId, item.messageId)) {
            item.isHighlighted = true;
            if (highlightStartTime == 0) {
                highlightStartTime = System.currentTimeMillis();
            }
        } else {
            item.isHighlighted = false;
        }

        // Clearing deepLinkMessageId before animating makes the fade play on the first bind only;
        // later rebinds look normal.
        if (deepLinkMessageId != null && deepLinkMessageId.equals(item.messageId)) {
            deepLinkMessageId = null;
            WeakReference<ItemViewHolder> holderRef = new WeakReference<>(holder);
            int startColor = context.getResources().getColor(R.color.zm_deep_link_highlight_background_color);
            int endColor = context.getResources().getColor(R.color.zm_deep_link_normal_background_color);
            holder.itemView.setBackgroundColor(startColor);
            // The background jumps to the highlight color, waits 1500 ms, then fades to the normal
            // color over 500 ms, interpolated per ARGB channel.
            ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            colorAnim.setDuration(500);
            colorAnim.setStartDelay(1500);
            colorAnim.addUpdateListener(animation -> {
                updateHighlightColor(holderRef, animation);
            });

            WeakReference<ValueAnimator> animRef = new WeakReference<>(colorAnim);

            // The animation starts when the view is attached to a window. The listener then
            // removes itself, so later reattachments do not replay it.
            holder.itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    ValueAnimator highlightColorAnimation = animRef.get();
                    if (highlightColorAnimation != null) {

                        highlightColorAnimation.start();
                    }
                    ItemViewHolder hh = holderRef.get();
                    if (hh != null) {
                        hh.itemView.removeOnAttachStateChangeListener(this);
                    }


                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }

        item.onBindViewHolder(holder);

        if (listener != null) {
            listener.onShowMessage(item);
        }
    }

    /**
     * Returns the first row whose message, or reply for thread rows, has exactly this messageTime;
     * -1 for non-positive times or no match. Divider rows carry their time as messageTime, so they
     * can match too.
     */
    public int findPositionByTime(long time) {
        if (time <= 0) {
            return -1;
        }

        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row instanceof MessageRow && time == row.message.messageTime) {
                return i;
            }
            if (row instanceof ThreadRow && time == ((ThreadRow) row).replyMessage.messageTime) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first message or thread row whose id matches; reply-summary and add-reply rows
     * are never matched, and null gives -1.
     */
    public int findPositionById(String messageId) {
        if (messageId == null) {
            return -1;
        }

        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row instanceof MessageRow && TextUtils.equals(messageId, row.message.messageId)) {
                return i;
            }
            if (row instanceof ThreadRow && TextUtils.equals(messageId, ((ThreadRow) row).replyMessage.messageId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a view type back to a holder. Thread types are tested before message types because
     * every thread type is also at least MESSAGE_TYPE_OFFSET. Unknown types below both offsets get
     * an empty View.
     */
    @NonNull
    @Override
    public MMThreadAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 3) {
            return createAddReplyHolder();
        }

        if (viewType == 51) {
            return createFteHolder();
        }

        if (viewType == 2) {
            return createMoreReplyHolder();
        }

        if (viewType >= COMMENT_TYPE_OFFSET) {
            return createThreadHolder(viewType);
        }

        if (viewType >= MESSAGE_TYPE_OFFSET) {
            return createMessageHolder(viewType);
        }

        return new ItemViewHolder(new View(context));
    }

    private ItemViewHolder createMoreReplyHolder() {
        MMCommentMoreReplyView itemView = new MMCommentMoreReplyView(context);
        // The click reads rootMessageItem at click time, so it follows whichever row the holder
        // was last bound to.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemView.rootMessageItem != null && listener != null) {
                    listener.onClickMoreReply(itemView.rootMessageItem);
                }
            }
        });
        return new ItemViewHolder(itemView);
    }

    private ItemViewHolder createFteHolder() {
        // The welcome view fills its parent in both directions.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View fte = View.inflate(context, R.layout.zm_mm_chat_session_fte_view, null);
        fte.setLayoutParams(lp);
        return new ItemViewHolder(fte);
    }

    private ItemViewHolder createAddReplyHolder() {
        MMCommentAddReplyView itemView = new MMCommentAddReplyView(context);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemView.rootMessageItem != null && listener != null) {
                    listener.onClickAddReply(itemView.rootMessageItem);
                }
            }
        });
        return new ItemViewHolder(itemView);
    }

    /**
     * Scans rows from the end for the last divider row (message type 19) and returns -1 when there
     * is none. getItemCount equals rows.size() here, because the welcome view is only due while
     * rows is empty.
     */
    private int findLastTimeDividerIndex() {
        if (rows.size() == 0) {
            return -1;
        }

        for (int i = getItemCount() - 1; i >= 0; i--) {
            Row row = rows.get(i);
            if (row instanceof MessageRow) {
                MMMessageItem msg = ((MessageRow) row).message;
                if (msg != null && msg.messageType == 19) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Only private sessions are looked up as groups; other sessions are never treated as
     * broadcast.
     */
    private boolean isBroadcastGroup() {
        if (!isPrivate) {
            return false;
        }

        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger == null) {
            return false;
        }

        ZoomGroup group = messenger.getGroupById(sessionId);
        return group != null && group.isBroadcast();
    }

    @Override
    public void onBindViewHolder(@NonNull MMThreadAdapter.ItemViewHolder holder, int position) {
        // The welcome holder is recognised by its own type because it has no row; other positions
        // dispatch in the same type order as onCreateViewHolder.
        if (holder.getItemViewType() == 51) {
            bindSayHiView(holder.itemView);
            return;
        }

        Row row = getRowAt(position);
        if (row == null) {
            return;
        }

        int type = getItemViewType(position);
        if (type == 3) {
            bindAddReplyView(holder, row);
        } else if (type == 2) {
            bindMoreReplyItem(holder, row);
        } else if (type >= COMMENT_TYPE_OFFSET) {
            bindThreadMessage(holder, row);
        } else if (type >= MESSAGE_TYPE_OFFSET) {
            bindMessageItem(holder, row);
        }
    }

    /**
     * The order matters. The failed-send caches must be current before rebuildVisibleItems uses
     * them to skip failed items, and failed messages are appended last so they follow all regular
     * rows.
     */
    private void refreshAll() {
        refreshSendFailedMessages();
        rebuildVisibleItems();
        addFailedMessagesToList();
    }

    /**
     * Rebuilds rows from items: header first, then each kept message through addMessageItem, with
     * the anchor and its divider before the first message newer than the anchor, and the footer
     * last. Without a messenger or session only the header row is left. If no kept message is
     * newer than the anchor, no anchor row appears.
     */
    private void rebuildVisibleItems() {
        rows.clear();

        if (headerItem != null) {
            rows.add(new MessageRow(headerItem));
        }

        // hasAddTime starts true when there is no anchor, so the anchor block never runs;
        // otherwise it flips to true once the anchor has been placed.
        boolean hasAddTime = anchorItem == null;
        // The anchor shows when its time is 0, when no newer pages remain, or when the first item
        // is not newer than it. With anchor 500, items at 400 and 600, and newer pages pending:
        // 400 <= 500, so the anchor and a divider at 600 go in before the 600 message.
        boolean showAnchorItemAndTimeDivider = anchorItem != null &&
                (anchorItem.messageTime == 0 || !hasMoreNewer || items.size() > 0 && items.get(0).serverSideTime <= anchorItem.messageTime);

        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger == null) {
            return;
        }

        ZoomChatSession sessionInfo = messenger.getSessionById(sessionId);
        if (sessionInfo == null) {
            return;
        }

        boolean hasPinnedMessage = false;
        // Walking from the newest end, only the last pinnable item is marked isLatestPinnable and
        // gets the current pinEnabled; all others are unmarked, and null entries are passed over.
        for (int i = items.size() - 1; i >= 0; i--) {
            MMMessageItem item = items.get(i);
            if (item != null) {
                if (item.isPinnable() && !hasPinnedMessage) {
                    item.isLatestPinnable = true;
                    item.pinEnabled = pinEnabled;
                    hasPinnedMessage = true;
                } else {
                    item.isLatestPinnable = false;
                }
            }
        }

        for (int i = 0; i < items.size(); i++) {
            MMMessageItem currentItem = items.get(i);
            // Failed items are left to addFailedMessagesToList, except roots with failed comments
            // when commentSetting is nonzero. That method skips exactly those roots, so each such
            // item is handled in only one of the two passes.
            if (sendFailedItems.containsKey(currentItem.messageId)) {
                if (commentSetting == 0 || !threadCommentItems.containsKey(currentItem.messageId)) {
                    continue;
                }
            }
            if (skipHidden && currentItem.messageType == 58) {
                continue;
            }

            MMMessageItem lastItem = null;
            // lastItem is always the previous entry of items, even if that entry was skipped above
            // and has no row.
            if (i != 0) {
                lastItem = items.get(i - 1);
                currentItem.groupedWithPrevious = false;
                // Grouping needs the same sender and a previous message that is not a placeholder,
                // has commentsCount 0 and is not type 48 or 50. Neither message may be marked
                // unread or be of types 78 to 82. With the thread config enabled, the direction
                // must match too.
                if (TextUtils.equals(lastItem.senderId, currentItem.senderId) && !lastItem.isPlaceholder() && lastItem.commentsCount == 0) {
                    if (lastItem.messageType != 48 &&
                            lastItem.messageType != 50) {
                        boolean b = ThreadConfigManager.getInstance().isEnabled();

                        boolean currentItemMarkUnread = sessionInfo.isMessageMarkUnread(currentItem.xmppId);
                        if (b) {
                            if (!currentItemMarkUnread && !sessionInfo.isMessageMarkUnread(lastItem.xmppId) &&
                                    TextUtils.equals(currentItem.senderId, lastItem.senderId) && currentItem.direction == lastItem.direction) {
                                if (currentItem.messageType != 78 &&
                                        currentItem.messageType != 79 &&
                                        currentItem.messageType != 82 &&
                                        currentItem.messageType != 80 &&
                                        currentItem.messageType != 81) {

                                    if (lastItem.messageType != 78 &&
                                            lastItem.messageType != 79 &&
                                            lastItem.messageType != 82 &&
                                            lastItem.messageType != 80 &&
                                            lastItem.messageType != 81) {

                                        currentItem.groupedWithPrevious = true;
                                    }
                                }
                            }
                        } else {
                            if (!currentItemMarkUnread && !sessionInfo.isMessageMarkUnread(lastItem.xmppId)) {
                                if (currentItem.messageType != 78 &&
                                        currentItem.messageType != 79 &&
                                        currentItem.messageType != 82 &&
                                        currentItem.messageType != 80 &&
                                        currentItem.messageType != 81) {

                                    if (lastItem.messageType != 78 &&
                                            lastItem.messageType != 79 &&
                                            lastItem.messageType != 82 &&
                                            lastItem.messageType != 80 &&
                                            lastItem.messageType != 81) {

                                        currentItem.groupedWithPrevious = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // The grouping found above is then cleared when the row from
                // ListUtils.getFromEnd(rows, 1) has commentsOdds 1, when the current item has
                // commentsOdds 1, or when either item is standalone.
                if (rows.size() > 0) {
                    // The last row may be a divider or reply-summary row rather than lastItem's
                    // own row.
                    Row row = (Row) ListUtils.getFromEnd(rows, 1);
                    MMMessageItem msg = row.message;
                    if (msg != null && msg.commentsOdds == 1) {
                        currentItem.groupedWithPrevious = false;
                    }
                }
                if (currentItem.commentsOdds == 1) {
                    currentItem.groupedWithPrevious = false;
                }
                if (currentItem.isStandalone() || lastItem.isStandalone()) {
                    currentItem.groupedWithPrevious = false;
                }
            } else {
                currentItem.groupedWithPrevious = false;
            }
            // Cleared here so that addMessageItem sets it only when failed comments are cached for
            // this message.
            currentItem.hasLocalComments = false;
            if (!hasAddTime && showAnchorItemAndTimeDivider && currentItem.serverSideTime > anchorItem.messageTime) {
                rows.add(new MessageRow(anchorItem));
                MMMessageItem secondTimeItem = new MMMessageItem();
                secondTimeItem.sessionId = sessionId;
                secondTimeItem.messageTime = secondTimeItem.createTime =
                        secondTimeItem.serverSideTime = currentItem.serverSideTime;
                secondTimeItem.messageType = 19;
                secondTimeItem.messageId = LogMessageBuilder.create("time")
                        .append(currentItem.serverSideTime)
                        .toString();
                // The message after the anchor divider always starts a new group.
                currentItem.groupedWithPrevious = false;
                rows.add(new MessageRow(secondTimeItem));
                hasAddTime = true;
            }

            // With the thread config enabled, messages of types 12 to 16 get no row. This test
            // runs after the anchor check, so the anchor can still be placed before such a
            // message.
            if (ThreadConfigManager.getInstance().isEnabled()) {
                if (currentItem.messageType == 12 ||
                        currentItem.messageType == 13 ||
                        currentItem.messageType == 14 ||
                        currentItem.messageType == 15 ||
                        currentItem.messageType == 16
                ) {
                    continue;
                }
            }
            addMessageItem(currentItem, true);
        }
        // The footer is stamped with the newest item's serverSideTime and comes before any failed
        // messages that refreshAll appends.
        if (showFooter && items.size() > 0) {
            rows.add(new MessageRow(MMMessageItem.createFooterItem(ListUtils.getFromEnd(items, 1).serverSideTime)));
        }
    }

    /**
     * Appends the cached failed messages in ascending createTime order, without divider rows;
     * addMessageItem still adds reply-summary rows for those with comments.
     */
    private void addFailedMessagesToList() {
        List<MMMessageItem> failedItems = new ArrayList<>(sendFailedItems.values());
        if (CollectionUtils.isEmpty(failedItems)) {
            return;
        }

        Collections.sort(failedItems, new Comparator<MMMessageItem>() {
            @Override
            public int compare(MMMessageItem first, MMMessageItem second) {
                long firstTime = first.createTime;
                long secondTime = second.createTime;
                if (firstTime < secondTime) {
                    return -1;
                }
                if (firstTime > secondTime) {
                    return 1;
                }
                return 0;
            }
        });

        for (MMMessageItem item : failedItems) {
            if (commentSetting != 0 && threadCommentItems.containsKey(item.messageId)) {
                continue;
            }
            addMessageItem(item, false);
        }
    }

    @Override
    public int getItemCount() {
        // While the welcome view is due, the list has exactly one position even though rows is
        // empty.
        if (shouldShowFte()) {
            return 1;
        }

        return rows == null ? 0 : rows.size();
    }

    /**
     * Ids come from the messageId hash, so a message keeps its id across rebuilds. Reply-summary
     * rows hash "moreReply" plus the root id so they differ from the root's own row. Rows with
     * nothing to hash, such as add-reply rows, fall back to the default NO_ID.
     */
    @Override
    public long getItemId(int position) {
        if (position < 0 || position > rows.size() - 1) {
            return RecyclerView.NO_ID;
        }

        Row item = rows.get(position);
        if (item == null) {
            return super.getItemId(position);
        }

        if (item instanceof MessageRow) {
            MMMessageItem msg = item.message;
            if (msg == null || msg.messageId == null) {
                return super.getItemId(position);
            }

            return msg.messageId.hashCode();
        }

        if (item instanceof ThreadRow) {
            MMMessageItem reply = ((ThreadRow) item).replyMessage;
            if (reply == null || reply.messageId == null) {
                return super.getItemId(position);
            }

            return reply.messageId.hashCode();
        }

        if (item instanceof MoreReplyRow && item.message != null && item.message.messageId != null) {
            return ("moreReply" + item.message.messageId).hashCode();
        }

        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the welcome view only while it is due, which also means rows is empty.
        // Otherwise a message row of type 19 gives 10019 and a thread row of type 19 gives
        // 10000019.
        if (shouldShowFte() && position == 0) {
            return 51;
        }

        Row row = getRowAt(position);
        if (row instanceof MessageRow) {
            return MESSAGE_TYPE_OFFSET + ((MessageRow) row).message.messageType;
        }
        if (row instanceof ThreadRow) {
            return COMMENT_TYPE_OFFSET + ((ThreadRow) row).replyMessage.messageType;
        }
        if (row instanceof MoreReplyRow) {
            return 2;
        }
        if (row instanceof LoadingRow) {
            return 3;
        }

        return 3;
    }

    /**
     * Rebinds one row. It returns false when the id is empty, not in items, or has no row, and
     * true after notifyItemChanged, which also runs updateUnreadCounts for that position through
     * the observer.
     */
    public boolean refreshItem(String messageId) {
        if (StringUtils.isEmptyOrNull(messageId)) {
            return false;
        }

        MMMessageItem item = findItemByIdentifier(messageId);
        if (item == null) {
            return false;
        }

        int position = findPositionById(messageId);
        if (position == -1) {
            return false;
        }

        notifyItemChanged(position);
        return true;
    }

    /**
     * Takes effect on the next rebuild, which copies the flag to the latest pinnable item.
     */
    public void setPinEnabled(boolean enabled) {
        this.pinEnabled = enabled;
    }

    /**
     * Takes effect on the next rebuild, where it becomes the first row.
     */
    public void setHeaderItem(MMMessageItem headerItem) {
        this.headerItem = headerItem;
    }

    /**
     * addWhere 1 prepends and 2 appends; any other value adds nothing. The caller's list is
     * reversed in place when its first element is later than the one from
     * ListUtils.getFromEnd(msgItems, 1).
     */
    public void addItems(List<MMMessageItem> msgItems, int addWhere) {
        if (CollectionUtils.isEmpty(msgItems)) {
            return;
        }
        if (msgItems.size() > 1) {
            // Only the first and last elements are compared; the middle of the list is not
            // checked. Ids already in items are added again, since nothing is merged here.
            long time0 = msgItems.get(0).serverSideTime == 0 ? msgItems.get(0).createTime : msgItems.get(0).serverSideTime;
            long time1 = ListUtils.getFromEnd(msgItems, 1).serverSideTime == 0 ? ListUtils.getFromEnd(msgItems, 1).createTime : ListUtils.getFromEnd(msgItems, 1).serverSideTime;
            if (time0 > time1) {
                Collections.reverse(msgItems);
            }
        }
        if (addWhere == 1) {
            items.addAll(0, msgItems);
        } else if (addWhere == 2) {
            items.addAll(msgItems);
        }
    }

    /**
     * A null list leaves items empty.
     */
    public void replaceItems(List<MMMessageItem> msgItems) {
        items.clear();
        if (msgItems != null) {
            items.addAll(msgItems);
        }
    }

    /**
     * Removes every item whose id is in the set; rows change only on the next rebuild.
     */
    public void removeItems(Set<String> messageIds) {
        if (CollectionUtils.isEmpty(messageIds)) {
            return;
        }
        Iterator<MMMessageItem> it = items.iterator();
        while (it.hasNext()) {
            if (messageIds.contains(it.next().messageId)) {
                it.remove();
            }
        }
    }

    /**
     * rows is untouched until the next rebuild.
     */
    void clearItems() {
        items.clear();
    }

    /**
     * Returns the first match in items, not rows, so it also finds messages that have no row.
     */
    public MMMessageItem findItemByIdentifier(String messageId) {
        for (MMMessageItem item : items) {
            if (TextUtils.equals(messageId, item.messageId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Unlike updateItem, never moves or adds an item, and does nothing when the id is absent.
     */
    void replaceItem(MMMessageItem item) {
        if (item == null || !item.isRealMessage) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).messageId, item.messageId)) {
                items.set(i, item);
                return;
            }
        }
    }

    public void addItemAtTop(MMMessageItem item) {
        insertItem(0, item);
    }

    /**
     * Removes and returns the first item with this id, or null.
     */
    public MMMessageItem popItemById(String messageId) {
        if (messageId == null) {
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            if (messageId.equals(items.get(i).messageId)) {
                return items.remove(i);
            }
        }

        return null;
    }

    /**
     * Needed for reply counters; without a helper, addMessageItem and updateUnreadCounts leave the
     * counters unchanged.
     */
    public void setMessageHelper(MMMessageActionHelper messageHelper) {
        this.messageHelper = messageHelper;
    }

    /**
     * One of the conditions shouldShowFte requires for the welcome view.
     */
    public void setShowWelcome(boolean showWelcome) {
        this.showWelcome = showWelcome;
    }

    public void setSkipHidden(boolean skipHidden) {
        this.skipHidden = skipHidden;
    }

    /**
     * Unlike findPositionByTime, skips placeholders and divider rows (type 19).
     */
    public MMMessageItem findItemByTime(long time) {
        if (time <= 0) {
            return null;
        }

        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            MMMessageItem msg = row.message;
            if (row instanceof MessageRow && msg != null && time == msg.messageTime && !msg.isPlaceholder() && msg.messageType != 19) {
                return msg;
            }
            if (row instanceof ThreadRow) {
                MMMessageItem reply = ((ThreadRow) row).replyMessage;
                if (time == reply.messageTime) {
                    return reply;
                }
            }
        }
        return null;
    }

    /**
     * Matches the correlationId of message rows and of the reply in thread rows; empty input gives
     * null.
     */
    public MMMessageItem findItemByCorrelationId(String correlationId) {
        if (TextUtils.isEmpty(correlationId)) {
            return null;
        }

        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row instanceof MessageRow && TextUtils.equals(correlationId, row.message.correlationId)) {
                return row.message;
            }
            if (row instanceof ThreadRow) {
                ThreadRow threadRow = (ThreadRow) row;
                if (TextUtils.equals(correlationId, threadRow.replyMessage.correlationId)) {
                    return threadRow.replyMessage;
                }
            }
        }
        return null;
    }

    /**
     * Searches items and returns an empty list, never null, when nothing matches.
     */
    public List<MMMessageItem> findItemsByRelatedId(String relatedId) {
        List<MMMessageItem> result = new ArrayList<>();
        if (TextUtils.isEmpty(relatedId)) {
            return result;
        }
        for (int i = 0; i < items.size(); i++) {
            MMMessageItem item = items.get(i);
            if (item != null && TextUtils.equals(relatedId, item.relatedId)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Lists messages in row order, including header, divider, anchor and footer rows, since all of
     * these are message rows; reply-summary and add-reply rows are left out.
     */
    public List<MMMessageItem> getRowMessages() {
        List<MMMessageItem> result = new ArrayList<>();
        for (Row row : rows) {
            MMMessageItem msg;
            if (row instanceof MessageRow) {
                msg = row.message;
            } else if (row instanceof ThreadRow) {
                msg = ((ThreadRow) row).replyMessage;
            } else {
                continue;
            }
            result.add(msg);
        }
        return result;
    }

    /**
     * Searches items, not rows, for an exact messageTime match.
     */
    public MMMessageItem findItemByRowTime(long time) {
        for (MMMessageItem item : items) {
            if (time == item.messageTime) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only real messages count; on equal serverSideTime the first in list order wins, and null
     * comes back when there is none.
     */
    MMMessageItem findEarliestItem() {
        MMMessageItem result = null;
        for (MMMessageItem item : items) {
            if (item.isRealMessage && (result == null || item.serverSideTime < result.serverSideTime)) {
                result = item;
            }
        }
        return result;
    }

    /**
     * Same rule as findEarliestItem with the comparison reversed; the first of equal times wins.
     */
    MMMessageItem findLatestItem() {
        MMMessageItem result = null;
        for (MMMessageItem item : items) {
            if (item.isRealMessage && (result == null || item.serverSideTime > result.serverSideTime)) {
                result = item;
            }
        }
        return result;
    }

    MMMessageItem getItemById(String messageId) {
        for (MMMessageItem item : items) {
            if (TextUtils.equals(messageId, item.messageId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Unlike findPositionById, ignores thread rows.
     */
    int findRowIndexById(String messageId) {
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row instanceof MessageRow) {
                MMMessageItem msg = ((MessageRow) row).message;
                if (msg != null && TextUtils.equals(messageId, msg.messageId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean hasAnchor() {
        return anchorItem != null;
    }

    /**
     * Inclusive: a time equal to the anchor's counts as after it; without an anchor the answer is
     * false.
     */
    public boolean isAfterAnchor(long time) {
        if (!hasAnchor()) {
            return false;
        }
        return time >= anchorItem.messageTime;
    }

    /**
     * An empty list counts as all placeholders.
     */
    public boolean isAllPlaceholder() {
        if (items.isEmpty()) {
            return true;
        }
        for (MMMessageItem item : items) {
            if (!item.isPlaceholder()) {
                return false;
            }
        }
        return true;
    }

    public boolean isItemsEmpty() {
        return CollectionUtils.isEmpty(items);
    }

    /**
     * Evaluated on every getItemCount and getItemViewType call. The welcome view is due only when
     * rows is empty, welcome is enabled, the session is supported and not a broadcast group, and
     * the session is not one-to-one with a buddy whose account status is 1.
     */
    public boolean shouldShowFte() {
        boolean isOneToOneBot = false;
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger != null) {
            ZoomChatSession session = zoomMessenger.getSessionById(sessionId);
            if (session != null) {
                if (!session.isGroup()) {
                    ZoomBuddy buddy = session.getSessionBuddy();
                    if (buddy != null && buddy.getAccountStatus() == 1) {
                        isOneToOneBot = true;
                    }
                }
            }
        }
        return !isOneToOneBot && ContactUtil.isSessionSupported(sessionId) && !isBroadcastGroup() && showWelcome && (rows == null || rows.size() == 0);
    }

    /**
     * Returns null instead of throwing for any position outside rows.
     */
    public Row getRowAt(int pos) {
        if (rows == null) {
            return null;
        }

        if (pos >= 0 && pos < rows.size()) {
            return rows.get(pos);
        }

        return null;
    }

    /**
     * For thread rows the reply is returned, not the root; the welcome position gives null.
     */
    public MMMessageItem getItemAt(int pos) {
        if (shouldShowFte() && pos == 0) {
            return null;
        }

        Row row = getRowAt(pos);
        if (row instanceof ThreadRow) {
            return ((ThreadRow) row).replyMessage;
        }
        return row == null ? null : row.message;
    }

    /**
     * Types 59 and 60 match when any of their fileIds has this web id; all other types compare
     * fileWebId. An empty id gives null, while no match gives an empty list.
     */
    public List<MMMessageItem> findItemsByFile(String subId) {
        if (StringUtils.isEmptyOrNull(subId)) {
            return null;
        }
        List<MMMessageItem> items = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            MMMessageItem item = this.items.get(i);
            if (item.messageType == 59 || item.messageType == 60) {
                if (CollectionUtils.isEmpty(item.fileIds)) {
                    continue;
                }
                boolean find = false;
                for (ZoomMessage.FileID fid : item.fileIds) {
                    if (subId.equals(fid.fileWebID)) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    continue;
                }
            } else {
                if (!subId.equals(item.fileWebId)) {
                    continue;
                }
            }
            items.add(item);
        }

        return items;
    }

    /**
     * Takes effect on the next rebuild, and only when items is not empty.
     */
    public void showFooter() {
        this.showFooter = true;
    }

    public void hideFooter() {
        this.showFooter = false;
    }

    /**
     * The parameter shadows the field; each item's own sessionId is compared with the argument.
     */
    public void removeItemsByGroup(String sessionId) {
        if (StringUtils.isEmptyOrNull(sessionId)) {
            return;
        }
        Iterator<MMMessageItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            MMMessageItem item = iterator.next();

            if (StringUtils.isSameString(item.sessionId, sessionId)) {
                iterator.remove();
            }
        }
    }

    /**
     * Checks the senders of items and of their loaded comments; a null or empty id gives false.
     */
    public boolean containsSender(String userId) {
        if (StringUtils.isEmptyOrNull(userId)) {
            return false;
        }
        for (MMMessageItem item : items) {
            if (userId.equals(item.senderId)) {
                return true;
            }
            List<MMMessageItem> replies = item.getComments();
            if (CollectionUtils.isEmpty(replies)) {
                continue;
            }
            for (MMMessageItem reply : replies) {
                if (userId.equals(reply.senderId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares against the real message with the greatest serverSideTime, not the last entry of
     * items.
     */
    public boolean isLatestItem(String messageId) {
        MMMessageItem last = findLatestItem();
        if (last == null) {
            return false;
        }
        return StringUtils.isSameString(messageId, last.messageId);
    }

    /**
     * Removes only the first item with this id.
     */
    void removeItemById(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }

        MMMessageItem item = null;

        for (MMMessageItem msg : items) {
            if (TextUtils.equals(msg.messageId, messageId)) {
                item = msg;
                break;
            }
        }
        if (item != null) {
            items.remove(item);
        }
    }

    /**
     * A new list holding the same item objects, so changes to items made later do not show in it.
     */
    public List<MMMessageItem> getItemsCopy() {
        return new ArrayList<>(items);
    }

    /**
     * Resets highlightStartTime so the next bind of the message stamps a fresh start. A blank id
     * clears the target without rebinding any row.
     */
    public void setHighlightMessageId(String messageId) {
        this.highlightMessageId = messageId;
        highlightStartTime = 0L;

        if (StringUtils.isBlank(messageId)) {
            return;
        }

        int position = findPositionById(messageId);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Does nothing, and keeps highlightMessageId, when the message is no longer in items.
     */
    public void clearHighlight() {
        if (!StringUtils.isEmptyOrNull(highlightMessageId)) {
            MMMessageItem item = findItemByIdentifier(highlightMessageId);
            if (item == null) {
                return;
            }

            item.isHighlighted = false;
            int position = findPositionById(highlightMessageId);
            highlightStartTime = 0L;
            highlightMessageId = null;
            if (position != -1) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Removes items whose serverSideTime is strictly less than ts; with ts 500, an item at 500
     * stays and one at 499 goes.
     */
    public void removeItemsBefore(long ts) {
        Iterator<MMMessageItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            MMMessageItem item = iterator.next();
            if (item.serverSideTime < ts) {
                iterator.remove();
            }
        }
    }

    /**
     * The full refresh rebuilds rows so every message row picks up the new pin state.
     */
    public void setPinMessageInfo(IMProtos.PinMessageInfo pinMessageInfo) {
        this.pinMessageInfo = pinMessageInfo;
        if (!CollectionUtils.isEmpty(items)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the anchor while its time is at or before the newest item's serverSideTime, and drops
     * it otherwise or when items is empty. With anchor 500, a newest item at 600 keeps it and one
     * at 400 drops it.
     */
    public void clearAnchorItem() {
        if (anchorItem != null) {
            if (!CollectionUtils.isEmpty(items)) {
                MMMessageItem last = ListUtils.getFromEnd(items, 1);
                if (anchorItem.messageTime <= last.serverSideTime) {
                    return;
                }
            }
            anchorItem = null;
        }
    }

    /**
     * 0 removes the anchor; the full refresh places the new anchor on rebuild.
     */
    public void setAnchorTime(long anchorTime) {
        anchorItem = anchorTime == 0 ? null : MMMessageItem.createAnchorItem(anchorTime);
        notifyDataSetChanged();
    }

    /**
     * Asks the messenger to decode the pinned message only when it is a top pin the session does
     * not hide and the message is a pending end-to-end one. Any missing piece along the way ends
     * the call.
     */
    public void tryDecodePinnedMessage() {
        if (pinMessageInfo == null || StringUtils.isEmptyOrNull(sessionId)) {
            return;
        }

        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger == null) {
            return;
        }
        ZoomChatSession session = messenger.getSessionById(sessionId);
        if (session == null) {
            return;
        }

        if (pinMessageInfo == null || !pinMessageInfo.getIsTopPin() || session.isNeedHideTopPinMessage()) {
            return;
        }

        IMProtos.MessageInfo messageInfo = pinMessageInfo.getMessage();
        if (messageInfo == null || StringUtils.isBlank(messageInfo.getGuid())) {
            return;
        }

        ZoomMessage zoomMessage = session.getMessageById(messageInfo.getGuid());
        if (isE2EMessagePending(zoomMessage)) {
            messenger.e2eTryDecodeMessage(sessionId, messageInfo.getGuid());
        }
    }

    public void setDeepLinkMessageId(String deepLinkMessageId) {
        this.deepLinkMessageId = deepLinkMessageId;
    }

    void setListener(MMThreadsRecyclerView.MMThreadsRecyclerListener l) {
        this.listener = l;
    }

    /**
     * Counterpart of createMessageHolder for reply rows. It builds the comment view for the type
     * encoded above COMMENT_TYPE_OFFSET and wires in the listener current at creation.
     */
    private ItemViewHolder createThreadHolder(int viewType) {
        final int msgType = viewType - COMMENT_TYPE_OFFSET;
        if (msgType < 0) {
            return new ItemViewHolder(new View(context)) {
            };
        }

        AbsMessageView view = MMMessageItem.createCommentView(context, msgType);
        view.setOnShowContextMenuListener(listener);
        view.setOnClickWhiteboardPreviewLinkListener(listener);
        view.setOnClickMessageListener(listener);
        view.setOnClickStatusImageListener(listener);
        view.setOnClickAvatarListener(listener);
        view.setOnClickCancelListenter(listener);
        view.setOnLongClickAvatarListener(listener);
        view.setOnClickAddonListener(listener);
        view.setOnClickMeetingNOListener(listener);
        view.setOnClickDeepLinkListener(listener);
        view.setmOnClickActionListener(listener);
        view.setmOnClickActionMoreListener(listener);
        view.setOnClickLinkPreviewListener(listener);
        view.setmOnClickGiphyBtnListener(listener);
        view.setmOnClickTemplateActionMoreListener(listener);
        view.setOnClickAppShortcutsActionListener(listener);
        view.setmOnClickTemplateListener(listener);
        view.setOnClickReactionLabelListener(listener);
        view.setOnClickMeetToChatBtnListener(listener);
        view.setOnScheduleActionListener(listener);

        ItemViewHolder viewHolder = new ItemViewHolder(view);

        return viewHolder;
    }

    /**
     * isPrivate and buddyMetaInfo feed MMMessageItem.fromZoomMessage, and isPrivate also feeds the
     * say-hi and broadcast checks. Changing sessionId leaves the cached items and caches as they
     * are.
     */
    void setSessionInfo(String sessionId, boolean isPrivate, ZmBuddyMetaInfo metaInfo) {
        this.sessionId = sessionId;
        this.isPrivate = isPrivate;
        this.buddyMetaInfo = metaInfo;
    }

}
