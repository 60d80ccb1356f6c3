/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * one chat message as the engine holds it, in memory.
 */
package com.belrozo.videobox.ptapp.mm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZoomMessage {
    /** Delivery states: sent, a failed send, and the state an end-to-end message reaches once decoded. */
    public static final int STATE_SENT = 3;
    public static final int STATE_SEND_FAILED = 4;
    public static final int STATE_DECRYPTED = 7;

    public static class FileID {
        public String fileWebID;

        public FileID(String fileWebID) {
            this.fileWebID = fileWebID;
        }
    }

    final String sessionId;
    final String messageID;
    final String senderID;
    String body;
    final long serverSideTime;
    final String threadID;
    int state;
    final boolean e2e;
    final List<FileID> fileIDs = new ArrayList<>();
    final Map<String, List<String>> reactions = new LinkedHashMap<>();

    ZoomMessage(String sessionId, String messageID, String senderID, String body, long serverSideTime,
                String threadID, int state, boolean e2e) {
        this.sessionId = sessionId;
        this.messageID = messageID;
        this.senderID = senderID;
        this.body = body;
        this.serverSideTime = serverSideTime;
        this.threadID = threadID;
        this.state = state;
        this.e2e = e2e;
    }

    public String getSessionID() {
        return sessionId;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getSenderID() {
        return senderID;
    }

    public String getBody() {
        return body;
    }

    public long getServerSideTime() {
        return serverSideTime;
    }

    public String getThreadID() {
        return threadID;
    }

    public boolean isComment() {
        return threadID != null && !threadID.isEmpty();
    }

    public int getMessageState() {
        return state;
    }

    public boolean isE2EMessage() {
        return e2e;
    }

    public List<FileID> getFileIDs() {
        return fileIDs;
    }

    /** Each emoji with the jids that reacted with it, in the order they were first added. */
    public Map<String, List<String>> getReactions() {
        return reactions;
    }

    /** The kind of message the UI sent (0 text, 1/5/6 pictures, 10 a file...). */
    int msgType;
    /** The file sent with the message, on this device. */
    String localFilePath;

    public int getMessageType() {
        return msgType;
    }

    /** A file sent as a video the chat plays (SendMessageParamBean.setPlayableVideo). */
    boolean playableVideo;

    public boolean isPlayableVideo() {
        return playableVideo;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    /** Meeting chat: the chat type it was sent with (see SendMessageParamBean.chatMsgType). */
    public int meetChatMsgType;
    /** Meeting chat: the one person it was sent to, or null. */
    public String directMsgRecvJid;
    /** The file at fileIndex as downloaded; the stand-in's messages carry one file. */
    public String getLocalFilePath(long fileIndex) {
        return fileIndex == 0 ? localFilePath : null;
    }

    boolean played;

    public void setAsPlayed(boolean played) {
        this.played = played;
    }

    public boolean isPlayed() {
        return played;
    }

    /** The replies in the message's thread. */
    public int getTotalCommentsCount() {
        return com.belrozo.videobox.ptapp.ZmPTApp.getInstance().getZoomMessenger().getThreadDataProvider()
                .getComments(sessionId, messageID).size();
    }
}
