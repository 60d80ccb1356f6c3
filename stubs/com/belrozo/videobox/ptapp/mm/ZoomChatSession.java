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
        return new ArrayList<>(messages);
    }

    /** The chat's own messages (replies in threads left out), oldest first. */
    public List<ZoomMessage> getMessages() {
        List<ZoomMessage> result = new ArrayList<>();
        for (ZoomMessage message : messages) {
            if (!message.isComment()) {
                result.add(message);
            }
        }
        return result;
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
}
