package us.zoom.proguard;

/** A meeting chat message the engine received. */
public class ConfChatMessage {
    private final String messageId;

    public ConfChatMessage(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
