package com.belrozo.videobox.util;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.belrozo.videobox.ptapp.ZMsgProtos;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import us.zoom.proguard.SelfEmojiInfo;

/** The commands typed into a chat input (slash commands, mentions) and the drafts saved from it. */
public final class TextCommandHelper {
    private TextCommandHelper() {
    }

    /**
     * A command in the input text: 1 a slash command, 2 a mention of a member (or everyone), 3 a
     * mention of a channel. Its label is the text it shows; start and end are its place in the
     * text when it was collected.
     */
    public static class CommandSpan extends ForegroundColorSpan {
        private final int type;
        private final String jid;
        private final String label;
        private int start;
        private int end;

        public CommandSpan(int type, String jid, String label) {
            super(Color.rgb(0x0e, 0x72, 0xed));
            this.type = type;
            this.jid = jid;
            this.label = label;
        }

        public int getType() {
            return type;
        }

        public String getJid() {
            return jid;
        }

        public String getLabel() {
            return label;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public void setRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /** A chat's saved draft: its text styles and files, chat-app previews and custom emojis. */
    public static class DraftBean {
        private final List<ZMsgProtos.FontStyleItem> fontStyle = new ArrayList<>();
        private final List<ZMsgProtos.ChatAppMessagePreview> chatAppMsgPres = new ArrayList<>();
        private final LinkedHashMap<String, SelfEmojiInfo> selfEmojis = new LinkedHashMap<>();
        private final boolean fromPhotoAlbum;

        public DraftBean(List<ZMsgProtos.FontStyleItem> fontStyle, boolean fromPhotoAlbum) {
            if (fontStyle != null) {
                this.fontStyle.addAll(fontStyle);
            }
            this.fromPhotoAlbum = fromPhotoAlbum;
        }

        public List<ZMsgProtos.FontStyleItem> getFontStyle() {
            return fontStyle;
        }

        public List<ZMsgProtos.ChatAppMessagePreview> getChatAppMsgPres() {
            return chatAppMsgPres;
        }

        public LinkedHashMap<String, SelfEmojiInfo> getSelfEmojiLinkedHashMap() {
            return selfEmojis;
        }

        public boolean isFromPhotoAlbum() {
            return fromPhotoAlbum;
        }
    }

    public static final class ChatAppPreviewConverter {
        private ChatAppPreviewConverter() {
        }

        /** The draft's previews as they are sent. */
        public static List<ZMsgProtos.ChatAppMessagePreview> toPreviews(List<ZMsgProtos.ChatAppMessagePreview> saved) {
            return saved == null ? new ArrayList<>() : new ArrayList<>(saved);
        }
    }
}
