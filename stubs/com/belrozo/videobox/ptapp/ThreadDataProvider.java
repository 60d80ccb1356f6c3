/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the replies in the threads of a chat.
 */
package com.belrozo.videobox.ptapp;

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
}
