package us.zoom.proguard;

/** A meeting chat message deleted; type 3 is a delete by the host. */
public class ChatMessageDeletedEvent {
    private final int deleteType;
    private final String messageId;

    public ChatMessageDeletedEvent(int deleteType, String messageId) {
        this.deleteType = deleteType;
        this.messageId = messageId;
    }

    public int getDeleteType() {
        return deleteType;
    }

    public String getMessageId() {
        return messageId;
    }
}
