package us.zoom.proguard;

/** Posted on the event bus when a message's file changes: 1 status, 2 file downloaded, 3 preview downloaded. */
public class ZmFileDownloadEvent {
    private final String sessionId;
    private final String messageId;
    private final int type;

    public ZmFileDownloadEvent(String sessionId, String messageId, int type) {
        this.sessionId = sessionId;
        this.messageId = messageId;
        this.type = type;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getType() {
        return type;
    }
}
