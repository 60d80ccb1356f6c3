package us.zoom.proguard;

import com.belrozo.videobox.view.mm.MMMessageItem;

/** Posted on the event bus when a row asks for an action on its message. */
public class MessageActionEvent {
    private final MMMessageItem messageItem;
    private final String action;

    public MessageActionEvent(MMMessageItem messageItem, String action) {
        this.messageItem = messageItem;
        this.action = action;
    }

    public MMMessageItem getMessageItem() {
        return messageItem;
    }

    public String getAction() {
        return action;
    }
}
