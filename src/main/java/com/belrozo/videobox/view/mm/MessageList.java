package com.belrozo.videobox.view.mm;

/** A list of chats and contacts, each entry shown by its name. */
public class MessageList {
    public interface MessageListEntry {
        String getDisplayName();
    }
}
