/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the replies in the threads of a chat.
 */
package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import java.util.ArrayList;
import java.util.List;

public class ThreadDataProvider {
    private final ZoomMessenger messenger;

    public ThreadDataProvider(ZoomMessenger messenger) {
        this.messenger = messenger;
    }

    /** The replies to a thread, oldest first. */
    public List<ZoomMessage> getComments(String sessionId, String threadId) {
        List<ZoomMessage> result = new ArrayList<>();
        ZoomChatSession session = messenger.getSessionById(sessionId);
        if (session == null || threadId == null) {
            return result;
        }
        for (ZoomMessage message : session.getAllMessages()) {
            if (threadId.equals(message.getThreadID())) {
                result.add(message);
            }
        }
        return result;
    }

    /** 1 when the message has replies, else 0. */
    public int threadHasCommentsOdds(ZoomMessage message) {
        if (message == null) {
            return 0;
        }
        return getComments(message.getSessionID(), message.getMessageID()).isEmpty() ? 0 : 1;
    }

    private final java.util.Set<String> followedThreads = new java.util.HashSet<>();

    /** The key a reaction is stored under: the emoji itself. */
    public String getEmojiStrKey(String emoji) {
        return emoji;
    }

    /** Adds the user's reaction; the request id, or null when the message is not there. */
    public String addEmojiForMessage(String sessionId, String messageId, String emojiKey, String notice) {
        ZoomMessage message = findMessage(sessionId, messageId);
        ZoomBuddy myself = messenger.getMyself();
        if (message == null || myself == null || emojiKey == null || emojiKey.isEmpty()) {
            return null;
        }
        List<String> senders = message.getReactions().get(emojiKey);
        if (senders == null) {
            senders = new ArrayList<>();
            message.getReactions().put(emojiKey, senders);
        }
        if (!senders.contains(myself.getJid())) {
            senders.add(myself.getJid());
        }
        return java.util.UUID.randomUUID().toString();
    }

    /** Takes the user's reaction back; the request id, or null when there was none. */
    public String removeEmojiForMessage(String sessionId, String messageId, String emojiKey, String notice) {
        ZoomMessage message = findMessage(sessionId, messageId);
        ZoomBuddy myself = messenger.getMyself();
        List<String> senders = message == null ? null : message.getReactions().get(emojiKey);
        if (senders == null || myself == null || !senders.remove(myself.getJid())) {
            return null;
        }
        if (senders.isEmpty()) {
            message.getReactions().remove(emojiKey);
        }
        return java.util.UUID.randomUUID().toString();
    }

    public boolean isThreadFollowed(String sessionId, String threadId) {
        return followedThreads.contains(sessionId + "/" + threadId);
    }

    public boolean followThread(String sessionId, String threadId, boolean follow) {
        if (findMessage(sessionId, threadId) == null) {
            return false;
        }
        if (follow) {
            followedThreads.add(sessionId + "/" + threadId);
        } else {
            followedThreads.remove(sessionId + "/" + threadId);
        }
        return true;
    }

    private ZoomMessage findMessage(String sessionId, String messageId) {
        ZoomChatSession session = messenger.getSessionById(sessionId);
        return session == null || messageId == null ? null : session.getMessageById(messageId);
    }
}
