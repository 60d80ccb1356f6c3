package com.belrozo.videobox.view.mm;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.ThreadDataProvider;
import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.zoom.proguard.BuddyDisplayUtils;
import us.zoom.proguard.EmojiReaction;
import us.zoom.proguard.StringUtils;

/**
 * One row of a chat: a message, or a row the lists add around messages (time divider, anchor,
 * unread marker, thread divider, load-more, footer). Message types come in pairs, the even one
 * received and the odd one sent by the signed-in user.
 */
public class MMMessageItem {
    public static final int TYPE_TEXT_RECEIVED = 0;
    public static final int TYPE_TEXT_SENT = 1;
    public static final int TYPE_FILE_RECEIVED = 10;
    public static final int TYPE_FILE_SENT = 11;
    public static final int TYPE_TIME = 19;
    public static final int TYPE_RECALLED = 48;
    public static final int TYPE_UNREAD_MARKER = 49;
    public static final int TYPE_THREAD_DIVIDER = 52;
    public static final int TYPE_LOAD_MORE = 53;
    public static final int TYPE_FOOTER = 54;
    public static final int TYPE_ANCHOR = 55;
    public static final int TYPE_TRAILING = 61;

    public String messageId;
    public String sessionId;
    public String senderId;
    public String senderName;
    public String body;
    public String threadId;
    public String correlationId;
    public String relatedId;
    public String xmppId;
    public String fileWebId;
    public List<ZoomMessage.FileID> fileIds = new ArrayList<>();
    public int messageType;
    public long messageTime;
    public long serverSideTime;
    public long createTime;
    public long referenceTime;
    /** A time the lists use for this row instead of serverSideTime (0: none). */
    public long extraTime;
    /** A row that follows this one in the replies list (null: none). */
    public Object extraData;
    public boolean isGroup;
    public boolean isRealMessage;
    public boolean groupedWithPrevious;
    public boolean hasLocalComments;
    public boolean isPinned;
    public String pinner;
    public boolean isHighlighted;
    public boolean isLatestPinnable;
    public boolean pinEnabled;
    public boolean isRecalled;
    public boolean useAlternateView;
    public boolean isTypeConverted;
    public boolean hasSenderLabel;
    public boolean isThreadParent;
    public boolean isStarred;
    public int commentsOdds;
    public long commentsCount;
    public int unreadCommentCount;
    public int atAllCommentCount;
    public int atMeCommentCount;
    public long newCommentsMark;
    /** 0 received, 1 sent. */
    public int direction;
    public int displayMode;
    private String senderLabel;
    private final List<MMMessageItem> comments = new ArrayList<>();
    private final List<EmojiReaction> emojiReactions = new ArrayList<>();

    /** The message of the engine as a row of the chat sessionId; null without a message. */
    public static MMMessageItem fromZoomMessage(ZoomMessage message, String sessionId, ZoomMessenger messenger,
                                                boolean isGroup, boolean isRealMessage, Context context,
                                                ZmBuddyMetaInfo buddyMetaInfo, MMFileContentMgr fileContentMgr) {
        if (message == null || messenger == null) {
            return null;
        }
        MMMessageItem item = new MMMessageItem();
        item.messageId = message.getMessageID();
        item.xmppId = message.getMessageID();
        item.sessionId = sessionId;
        item.isGroup = isGroup;
        item.isRealMessage = isRealMessage;
        item.senderId = message.getSenderID();
        ZoomBuddy sender = messenger.getBuddyWithJID(item.senderId);
        boolean fromSessionBuddy = !isGroup && buddyMetaInfo != null && StringUtils.isSameString(buddyMetaInfo.getJid(), item.senderId);
        item.senderName = BuddyDisplayUtils.getDisplayName(sender, fromSessionBuddy ? buddyMetaInfo : null);
        item.body = message.getBody();
        item.meetChatMsgType = message.meetChatMsgType;
        item.receiverJid = message.directMsgRecvJid;
        item.threadId = message.getThreadID();
        item.messageTime = item.serverSideTime = item.createTime = item.referenceTime = message.getServerSideTime();
        ZoomBuddy myself = messenger.getMyself();
        item.direction = myself != null && StringUtils.isSameString(myself.getJid(), item.senderId) ? 1 : 0;
        item.fileIds.addAll(message.getFileIDs());
        if (!item.fileIds.isEmpty()) {
            item.fileWebId = item.fileIds.get(0).fileWebID;
        }
        item.messageType = (item.fileIds.isEmpty() ? TYPE_TEXT_RECEIVED : TYPE_FILE_RECEIVED) + item.direction;
        ThreadDataProvider threads = messenger.getThreadDataProvider();
        if (threads != null && !message.isComment()) {
            item.commentsCount = threads.getComments(sessionId, item.messageId).size();
            item.commentsOdds = threads.threadHasCommentsOdds(message);
        }
        for (Map.Entry<String, List<String>> reaction : message.getReactions().entrySet()) {
            item.emojiReactions.add(new EmojiReaction(reaction.getKey(), reaction.getValue()));
        }
        return item;
    }

    private static MMMessageItem createRow(int type, long time, String idPrefix) {
        MMMessageItem item = new MMMessageItem();
        item.messageType = type;
        item.messageTime = item.serverSideTime = item.createTime = item.referenceTime = time;
        item.messageId = idPrefix + time;
        return item;
    }

    public static MMMessageItem createFooterItem(long time) {
        return createRow(TYPE_FOOTER, time, "footer");
    }

    /** The row a chat opened at a given time shows there. */
    public static MMMessageItem createAnchorItem(long time) {
        return createRow(TYPE_ANCHOR, time, "anchor");
    }

    public static MMMessageItem createUnreadMarker(long time) {
        return createRow(TYPE_UNREAD_MARKER, time, "unread");
    }

    public static MMMessageItem createThreadDivider(long time) {
        return createRow(TYPE_THREAD_DIVIDER, time, "divider");
    }

    public static MMMessageItem createLoadMoreItem(long time) {
        return createRow(TYPE_LOAD_MORE, time, "loadMore");
    }

    public static MMMessageItem createDefaultLoadMoreItem() {
        return createLoadMoreItem(0);
    }

    public static MMMessageItem createTrailingItem(long time, long serverTime) {
        MMMessageItem item = createRow(TYPE_TRAILING, time, "trailing");
        item.serverSideTime = serverTime;
        return item;
    }

    public static AbsMessageView createView(Context context, int messageType) {
        return new MMMessageTextView(context);
    }

    /** A reply shown in a thread under its message. */
    public static AbsMessageView createCommentView(Context context, int messageType) {
        return new MMMessageTextView(context);
    }

    /** The view of a row that useAlternateView marks: shown compact, without sender. */
    public static AbsMessageView createAlternateView(Context context, int messageType) {
        MMMessageTextView view = new MMMessageTextView(context);
        view.setCompact(true);
        return view;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder) {
        if (holder.itemView instanceof AbsMessageView) {
            ((AbsMessageView) holder.itemView).setMessageItem(this);
        }
    }

    /** The replies of this message loaded so far. */
    public List<MMMessageItem> getComments() {
        return comments;
    }

    public List<EmojiReaction> getEmojiReactions() {
        return emojiReactions;
    }

    public void setSenderLabel(String label) {
        senderLabel = label;
    }

    public String getSenderLabel() {
        return senderLabel;
    }

    /** A row the list adds around the messages. */
    public boolean isPlaceholder() {
        return !isRealMessage;
    }

    public boolean isPinnable() {
        return isRealMessage && messageType != TYPE_RECALLED;
    }

    /** Never grouped with the rows beside it: no sender to group by, or recalled. */
    public boolean isStandalone() {
        return StringUtils.isEmptyOrNull(senderId) || messageType == TYPE_RECALLED;
    }

    public boolean hasTrailingItem() {
        return extraData != null;
    }

    public long getOverrideTime() {
        return extraTime;
    }

    // ---- What the chat screens read of a message besides its row ----

    /** The most distinct emojis a message can carry. */
    public static final int REACTION_LIMIT = 30;

    /** Delivery: 1 sending, 2 and 3 sent, 4 failed, 6 not sent, 7 decoded end-to-end. */
    public int messageState;
    /** A message of the chat (a thread's root), which can be replied to in its thread. */
    public boolean isThread;
    /** A reply in a thread. */
    public boolean isComment;
    /** A thread's root shown over its replies. */
    public boolean isCommentHeader;
    public boolean isE2E;
    public boolean isFileDownloaded;
    public boolean isReplyEnabled;
    public String localFilePath;
    public String previewPath;
    public String fileName;
    /** Time of the thread's root; 0 outside threads. */
    public long threadTime;
    public String deepLinkMessageId;
    /** The id of the draft request the message answers. */
    public String requestId;

    /**
     * The message as the chat screens show it: a row with its delivery state and thread place;
     * isMyMessage is not needed (the direction comes from the sender).
     */
    public static MMMessageItem create(ZoomMessage message, String sessionId, ZoomMessenger messenger, boolean isGroup,
                                       boolean isMyMessage, Context context, ZmBuddyMetaInfo buddyMetaInfo,
                                       MMFileContentMgr fileContentMgr) {
        MMMessageItem item = fromZoomMessage(message, sessionId, messenger, isGroup, true, context, buddyMetaInfo,
                fileContentMgr);
        if (item == null) {
            return null;
        }
        item.messageState = message.getMessageState();
        item.isE2E = message.isE2EMessage();
        item.isComment = message.isComment();
        item.isThread = !item.isComment;
        item.isReplyEnabled = item.isThread;
        if (item.isThread) {
            item.threadId = item.messageId;
            item.threadTime = item.serverSideTime;
        }
        item.localFilePath = message.getLocalFilePath();
        item.isFileDownloaded = item.localFilePath != null && new java.io.File(item.localFilePath).isFile();
        if (!item.fileIds.isEmpty()) {
            item.fileName = item.body;
        }
        item.messageType = rowType(message, item);
        return item;
    }

    public boolean isMyMessage(String sessionId) {
        return direction == 1 && StringUtils.isSameString(this.sessionId, sessionId);
    }

    /** A text the user sent, not recalled. */
    public boolean isEditable() {
        return direction == 1 && (messageType == TYPE_TEXT_SENT) && !isRecalled;
    }

    public boolean hasSenderInfo() {
        return !StringUtils.isEmptyOrNull(senderId);
    }

    /** A file that has come to this device can be shared on. */
    public boolean canShare() {
        return isFileDownloaded;
    }

    /** A picture that has come to this device can be saved. */
    public boolean canSave() {
        return isFileDownloaded && us.zoom.proguard.ImageFileUtil.isImageFile(localFilePath);
    }

    /** Sent by a member of another organisation. */
    public boolean isExternal() {
        return false;
    }

    /** A link preview rather than a message. */
    public boolean isPreview() {
        return false;
    }

    /** Restricted by the account's information barriers. */
    public boolean isRestricted() {
        return false;
    }

    public boolean isReactionLimitReached() {
        return emojiReactions.size() >= REACTION_LIMIT;
    }

    /** Meeting chat: the chat type the message was sent with (0 everyone, 3 one person, 4 waiting room...). */
    public int meetChatMsgType;
    /** Meeting chat: the one person the message went to, by jid and name; null for a group. */
    public String receiverJid;
    public String receiverName;

    public boolean isIncomingMessage() {
        return direction == 0;
    }

    public String getSenderScreenName() {
        return senderName;
    }

    public boolean isFile() {
        return messageType == TYPE_FILE_RECEIVED || messageType == TYPE_FILE_SENT;
    }

    public boolean isImage() {
        return messageType == TYPE_IMAGE_RECEIVED || messageType == TYPE_IMAGE_SENT
                || (isFile() && fileName != null && fileName.matches("(?i).*\\.(png|jpe?g|gif|webp)$"));
    }

    public boolean isVideo() {
        return messageType == TYPE_VIDEO_RECEIVED || messageType == TYPE_VIDEO_SENT
                || (isFile() && fileName != null && fileName.matches("(?i).*\\.(mp4|mov|3gp|mkv)$"));
    }

    // ---- What the pinned history reads of a message besides its row ----

    /** The sender as the chat knows them (name and picture). */
    public ZmBuddyMetaInfo fromBuddyInfo;
    /** An audio message: its length in seconds, and whether it is playing or was played. */
    public int audioLength;
    public boolean isPlaying;
    public boolean isPlayed;
    public boolean isDownloading;
    public boolean hasPreviewAttachment;
    public boolean isPreviewDownloadFailed;
    public int previewDownloadResult;
    /** The link previews the message carries. */
    public List<Object> linkPreviews;

    /** An end-to-end message not decoded yet. */
    public boolean needsE2EDecode() {
        return isE2E && messageState != 7;
    }

    /** A message of a 1:1 chat whose sender is named as the chat's buddy. */
    public boolean isSessionBuddyNeeded() {
        return !isGroup && direction == 0;
    }

    public void setScreenName(String screenName) {
        senderName = screenName;
    }

    public static final int TYPE_AUDIO_RECEIVED = 2;
    public static final int TYPE_AUDIO_SENT = 3;

    public static final int TYPE_IMAGE_RECEIVED = 4;
    public static final int TYPE_IMAGE_SENT = 5;
    public static final int TYPE_VIDEO_RECEIVED = 76;
    public static final int TYPE_VIDEO_SENT = 77;

    /** A picture (sent as type 1, 5 or 6) and a playable video have rows of their own. */
    static int rowType(ZoomMessage message, MMMessageItem item) {
        if (!item.fileIds.isEmpty()) {
            int type = message.getMessageType();
            if (type == 1 || type == 5 || type == 6) {
                return TYPE_IMAGE_RECEIVED + item.direction;
            }
            if (message.isPlayableVideo()) {
                return TYPE_VIDEO_RECEIVED + item.direction;
            }
        }
        return audioRowType(item);
    }

    /** A file message whose file is a sound is an audio message; other rows keep their type. */
    static int audioRowType(MMMessageItem item) {
        boolean file = item.messageType == TYPE_FILE_RECEIVED || item.messageType == TYPE_FILE_SENT;
        String name = item.localFilePath != null ? item.localFilePath : item.fileName;
        if (file && name != null && us.zoom.libtools.utils.ZmMimeTypeUtils.isAudioFile(name)) {
            return TYPE_AUDIO_RECEIVED + item.direction;
        }
        return item.messageType;
    }
}
