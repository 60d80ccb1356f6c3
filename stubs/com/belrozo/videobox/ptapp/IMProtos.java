/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the message classes the engine hands to the UI, as plain immutable values.
 */
package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.List;

public final class IMProtos {
    private IMProtos() {
    }

    public static class ChatClassificationInfo {
        private final String id;
        private final String name;
        private final int type;

        public ChatClassificationInfo(String id, String name, int type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /** 1: the account's default label. */
        public int getType() {
            return type;
        }
    }

    public static class ChatClassificationListInfo {
        private final List<ChatClassificationInfo> classifications;

        public ChatClassificationListInfo(List<ChatClassificationInfo> classifications) {
            this.classifications = new ArrayList<>(classifications);
        }

        public List<ChatClassificationInfo> getClassificationsList() {
            return classifications;
        }
    }

    public static class MessageInfo {
        private final String guid;

        public MessageInfo(String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }
    }

    public static class PinMessageInfo {
        private final MessageInfo message;
        private final String pinner;
        private final boolean isTopPin;

        public PinMessageInfo(MessageInfo message, String pinner, boolean isTopPin) {
            this.message = message;
            this.pinner = pinner;
            this.isTopPin = isTopPin;
        }

        public MessageInfo getMessage() {
            return message;
        }

        /** The jid of the member who pinned the message. */
        public String getPinner() {
            return pinner;
        }

        public boolean getIsTopPin() {
            return isTopPin;
        }
    }
}
