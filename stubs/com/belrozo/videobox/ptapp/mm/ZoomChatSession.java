/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * a 1:1 or group chat with its messages, in memory.
 */
package com.belrozo.videobox.ptapp.mm;

import com.belrozo.videobox.ptapp.IMProtos;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZoomChatSession {
    final ZoomMessenger messenger;
    final String sessionId;
    final boolean group;
    final List<ZoomMessage> messages = new ArrayList<>();
    final Set<String> markUnreadIds = new HashSet<>();
    final Set<String> starredIds = new HashSet<>();
    IMProtos.PinMessageInfo topPin;
    boolean hideTopPin;
    boolean alwaysOnTop;
    int priority;
    boolean silenced;
    int unreadCount;
    boolean importantUnread;
    long lastUpdateTime;

    ZoomChatSession(ZoomMessenger messenger, String sessionId, boolean group) {
        this.messenger = messenger;
        this.sessionId = sessionId;
        this.group = group;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isGroup() {
        return group;
    }

    /** The other party of a 1:1 chat; null for a group. */
    public ZoomBuddy getSessionBuddy() {
        return group ? null : messenger.getBuddyWithJID(sessionId);
    }

    public ZoomGroup getSessionGroup() {
        return group ? messenger.getGroupById(sessionId) : null;
    }

    public ZoomMessage getMessageById(String messageId) {
        for (ZoomMessage message : messages) {
            if (message.messageID.equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    /** Every message of the chat, replies in threads too, oldest first. */
    public List<ZoomMessage> getAllMessages() {
        List<ZoomMessage> result = new ArrayList<>();
        for (ZoomMessage message : messages) {
            if (isMeantForMe(message)) {
                result.add(message);
            }
        }
        return result;
    }

    /** The chat's own messages (replies in threads left out), oldest first. */
    public List<ZoomMessage> getMessages() {
        List<ZoomMessage> result = new ArrayList<>();
        for (ZoomMessage message : messages) {
            if (!message.isComment() && isMeantForMe(message)) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * The meeting chat gives each meeting user the messages meant for them, as a meeting server
     * does: to everyone in their room (main or waiting room), to them, or from them; the engine's
     * notices (of no sender) to all. Other chats give every message.
     */
    private boolean isMeantForMe(ZoomMessage message) {
        if (!sessionId.equals(messenger.getSeesionID())) {
            return true;
        }
        com.belrozo.videobox.confapp.CmmUser me = us.zoom.proguard.ConfMeetingManager.getInstance()
                .getMasterUserList().getMyself();
        if (me == null || message.senderID.isEmpty() || me.getJid().equals(message.senderID)) {
            return true;
        }
        switch (message.meetChatMsgType) {
            case 3: // to one person
            case 5: // to one person in the waiting room
                return me.getJid().equals(message.directMsgRecvJid);
            case 4: // to the waiting room
                return me.inSilentMode();
            case 6: // from the waiting room, to its hosts
                return me.isHost() || me.isCoHost();
            default: // to everyone in the main room
                return !me.inSilentMode();
        }
    }

    public ZoomMessage getLastMessage() {
        List<ZoomMessage> own = getMessages();
        return own.isEmpty() ? null : own.get(own.size() - 1);
    }

    public boolean isMessageMarkUnread(String messageId) {
        return messageId != null && markUnreadIds.contains(messageId);
    }

    public IMProtos.PinMessageInfo getTopPinMessage() {
        return topPin;
    }

    public boolean isNeedHideTopPinMessage() {
        return hideTopPin;
    }

    public boolean isAlwaysOnTop() {
        return alwaysOnTop;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isSilenced() {
        return silenced;
    }

    public int getUnreadMessageCount() {
        return unreadCount;
    }

    public boolean hasImportantUnread() {
        return importantUnread;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /** Time of the last message the user has read. */
    public long getReadedMsgTime() {
        long time = 0;
        List<ZoomMessage> own = getMessages();
        int read = own.size() - unreadCount;
        if (read > 0) {
            time = own.get(read - 1).serverSideTime;
        }
        return time;
    }

    /** A robot's slash command; the robot answers in the chat. */
    public boolean sendAddonCommand(String command, String robotJid) {
        ZoomBuddy robot = messenger.getBuddyWithJID(robotJid);
        if (robot == null || !robot.isRobot()) {
            return false;
        }
        messenger.addRobotMessage(this, command);
        return true;
    }

    /** The ids of the messages the user marked unread. */
    public List<String> getMarkUnreadMessageIds() {
        return new ArrayList<>(markUnreadIds);
    }

    /** The classification level set on a group chat; null when none is. */
    String classificationId;

    public String getClassificationId() {
        return classificationId;
    }

    // ---- Pinned history: every message pinned in the chat, the latest pin first ----

    final List<IMProtos.PinMessageInfo> pinHistory = new ArrayList<>();
    /** How much of the history has come to this device through queries (its cache). */
    int pinHistoryLoaded;
    private final android.os.Handler pinHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /** The history, with the top pin (set by the seed or by pinMessage) in it. */
    List<IMProtos.PinMessageInfo> getPinHistory() {
        if (topPin != null && topPin.getMessage() != null && findPin(topPin.getMessage().getGuid()) < 0) {
            ZoomMessage message = getMessageById(topPin.getMessage().getGuid());
            if (message != null) {
                pinHistory.add(0, pinInfo(message, topPin.getPinner()));
            }
        }
        return pinHistory;
    }

    private int findPin(String guid) {
        for (int i = 0; i < pinHistory.size(); i++) {
            if (pinHistory.get(i).getMessage().getGuid().equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    private static IMProtos.PinMessageInfo pinInfo(ZoomMessage message, String pinner) {
        return new IMProtos.PinMessageInfo(new IMProtos.MessageInfo(message.messageID, message.serverSideTime), pinner, true);
    }

    /** xmppGuid: the stand-in's messages have one id for the chat and for the server. */
    public ZoomMessage getMessageByXMPPGuid(String xmppGuid) {
        return getMessageById(xmppGuid);
    }

    public ZoomMessage getMessageByServerTime(long serverTime, boolean includeComments) {
        for (ZoomMessage message : messages) {
            if (message.serverSideTime == serverTime && (includeComments || !message.isComment())) {
                return message;
            }
        }
        return null;
    }

    /** Pins the message of that time on top of the chat; answers through Indicate_TopPinMessage. */
    public String topPinMessage(long svrTime) {
        ZoomMessage message = getMessageByServerTime(svrTime, true);
        ZoomBuddy myself = messenger.getMyself();
        if (message == null || myself == null) {
            return null;
        }
        getPinHistory();
        int old = findPin(message.messageID);
        if (old >= 0) {
            pinHistory.remove(old);
        }
        IMProtos.PinMessageInfo info = pinInfo(message, myself.getJid());
        pinHistory.add(0, info);
        topPin = info;
        return answerPin(1, info, false, null);
    }

    /** Takes the top pin off the message of that time; it stays in the history. */
    public String unTopPinMessage(long svrTime) {
        ZoomMessage message = getMessageByServerTime(svrTime, true);
        if (message == null || topPin == null || !message.messageID.equals(topPin.getMessage().getGuid())) {
            return null;
        }
        IMProtos.PinMessageInfo info = pinHistory.get(Math.max(findPin(message.messageID), 0));
        topPin = null;
        return answerPin(2, info, false, null);
    }

    /** Removes the message of that time from the history, and from the top if pinned there. */
    public String removePinMessage(long svrTime) {
        ZoomMessage message = getMessageByServerTime(svrTime, true);
        int index = message == null ? -1 : findPin(message.messageID);
        if (index < 0) {
            return null;
        }
        IMProtos.PinMessageInfo info = pinHistory.remove(index);
        if (index < pinHistoryLoaded) {
            pinHistoryLoaded--;
        }
        boolean wasTop = topPin != null && message.messageID.equals(topPin.getMessage().getGuid());
        if (wasTop) {
            topPin = null;
        }
        return answerPin(3, info, wasTop, wasTop ? message.messageID : null);
    }

    /** kind 1 pin, 2 unpin, 3 remove; the answer comes on the main thread. */
    private String answerPin(int kind, IMProtos.PinMessageInfo info, boolean removedTop, String removedTopId) {
        String requestId = java.util.UUID.randomUUID().toString();
        List<IMProtos.PinMessageInfo> infos = new ArrayList<>();
        infos.add(info);
        IMProtos.PinMessageCallBackInfo callBack = new IMProtos.PinMessageCallBackInfo(sessionId, 0, removedTop, removedTopId, infos);
        pinHandler.post(() -> {
            com.belrozo.videobox.ptapp.ZoomMessengerUIListenerMgr hub = com.belrozo.videobox.ptapp.ZoomMessengerUIListenerMgr.getInstance();
            if (kind == 1) {
                hub.Indicate_TopPinMessage(callBack, null);
            } else if (kind == 2) {
                hub.Indicate_UnTopPinMessage(callBack, null);
            } else {
                hub.Indicate_RemovePinMessage(callBack, null);
            }
        });
        return requestId;
    }

    /**
     * Downloads a message's file to path. The stand-in has no file server: only a file already on
     * this device (the sender's copy) can be had; any other download fails (result 1).
     */
    public boolean downloadFileForMessage(String messageId, long fileIndex, String path, boolean autoOpen) {
        ZoomMessage message = getMessageById(messageId);
        if (message == null) {
            return false;
        }
        int result = 1;
        if (message.localFilePath != null && new java.io.File(message.localFilePath).isFile()) {
            try {
                java.nio.file.Files.copy(new java.io.File(message.localFilePath).toPath(), new java.io.File(path).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                message.localFilePath = path;
                result = 0;
            } catch (java.io.IOException e) {
                result = 1;
            }
        }
        final int answer = result;
        pinHandler.post(() -> com.belrozo.videobox.ptapp.ZoomMessengerUIListenerMgr.getInstance()
                .onConfirmFileDownloaded(sessionId, messageId, 0, answer));
        return true;
    }

    /** Starts the downloads a message's pictures get by themselves: none in the stand-in. */
    public boolean checkAutoDownloadForMessage(String messageId) {
        return false;
    }

    /** The stand-in's messages carry no preview attachments to download. */
    public boolean downloadPreviewAttachmentForMessage(String messageId) {
        return false;
    }
}
