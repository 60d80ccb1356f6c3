/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the message classes of the engine's messaging calls, as plain values with builders.
 */
package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.List;

/**
 * Value classes for messaging data, each read through getters. Those with a nested Builder take
 * every field through a chained setter that returns the builder, and build() passes the set values
 * to the constructor; a field never set keeps its Java default (null, 0 or false). FontStyle and
 * AtInfoList copy the builder's list when built, so later additions to that builder don't reach an
 * already built value, and FontStyle.toBuilder starts a fresh builder holding the built items.
 * OneChatAppShortcut keeps no data and answers fixed values, and PMCTeamChatUpdatedInfo's action
 * is never assigned, so getAction gives 0.
 */
public final class ZMsgProtos {
    private ZMsgProtos() {
    }

    /** A chat app's preview card sent along with a message. */
    public static class ChatAppMessagePreview {
        private final String appId;
        private final String title;

        public ChatAppMessagePreview(String appId, String title) {
            this.appId = appId;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /** One action a chat app offers on a message. */
    public static class OneChatAppShortcut {
        public String getZoomappId() {
            return "";
        }

        public String getLink() {
            return "";
        }

        public String getActionId() {
            return "";
        }

        public String getTitle() {
            return "";
        }

        public String getLabel() {
            return "";
        }

        public String getIconLocalPath() {
            return "";
        }

        public boolean getIsHideApp() {
            return false;
        }

        public boolean getIsHideTitle() {
            return false;
        }
    }

    /** The message actions of one chat app (robot). */
    public static class OneChatAppShortcuts {
        private final String robotJid;
        private final List<OneChatAppShortcut> shortcuts = new ArrayList<>();

        public OneChatAppShortcuts(String robotJid) {
            this.robotJid = robotJid;
        }

        public List<OneChatAppShortcut> getShortcutsList() {
            return shortcuts;
        }

        public String getRobotJid() {
            return robotJid;
        }
    }

    public static class ChatAppMessageShortcuts {
        private final List<OneChatAppShortcuts> shortcuts = new ArrayList<>();

        public List<OneChatAppShortcuts> getMessageShortcutsList() {
            return shortcuts;
        }
    }

    public static class PMCCheckInTeamChatRespResult {
        private String groupId;
        private boolean isBelongTo;

        public PMCCheckInTeamChatRespResult(String groupId, boolean isBelongTo) {
            this.groupId = groupId;
            this.isBelongTo = isBelongTo;
        }

        public String getGroupId() {
            return groupId;
        }

        public boolean getIsBelongTo() {
            return isBelongTo;
        }
    }

    public static class PMCOpenTeamChatRespResult {
    }

    public static class PMCTeamChatUpdatedInfo {
        private int action;

        /** 0 the team chat was linked, 1 removed, 2 changed. */
        public int getAction() {
            return action;
        }
    }

    public static class PreviewDimension {
        private final int x;
        private final int y;

        PreviewDimension(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public static class Builder {
            private int x;
            private int y;

            public Builder setX(int x) {
                this.x = x;
                return this;
            }

            public Builder setY(int y) {
                this.y = y;
                return this;
            }

            public PreviewDimension build() {
                return new PreviewDimension(x, y);
            }
        }
    }

    /** A file shared through the chat's third-party storage instead of sent itself. */
    public static class FileIntegrationShareInfo {
        private final boolean thirdFileStorage;
        private final int type;
        private final int fileSize;
        private final String fileName;

        FileIntegrationShareInfo(Builder b) {
            thirdFileStorage = b.thirdFileStorage;
            type = b.type;
            fileSize = b.fileSize;
            fileName = b.fileName;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getType() {
            return type;
        }

        public String getFileName() {
            return fileName;
        }

        public static class Builder {
            private boolean thirdFileStorage;
            private int type;
            private int fileSize;
            private String fileName;

            public Builder setThirdFileStorage(boolean v) {
                thirdFileStorage = v;
                return this;
            }

            public Builder setType(int v) {
                type = v;
                return this;
            }

            public Builder setFileSize(int v) {
                fileSize = v;
                return this;
            }

            public Builder setFileName(String v) {
                fileName = v;
                return this;
            }

            public FileIntegrationShareInfo build() {
                return new FileIntegrationShareInfo(this);
            }
        }
    }

    /** The thread a reply belongs to. */
    public static class CommentInfo {
        private final String thrId;
        private final long thrTime;
        private final String thrOwnerJid;

        CommentInfo(String thrId, long thrTime, String thrOwnerJid) {
            this.thrId = thrId;
            this.thrTime = thrTime;
            this.thrOwnerJid = thrOwnerJid;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getThrId() {
            return thrId;
        }

        public static class Builder {
            private String thrId;
            private long thrTime;
            private String thrOwnerJid;

            public Builder setThrId(String v) {
                thrId = v;
                return this;
            }

            public Builder setThrTime(long v) {
                thrTime = v;
                return this;
            }

            public Builder setThrOwnerJid(String v) {
                thrOwnerJid = v;
                return this;
            }

            public CommentInfo build() {
                return new CommentInfo(thrId, thrTime, thrOwnerJid);
            }
        }
    }

    /** A styled range of a message's text, or (types 1048576 and up) a file sent with it. */
    public static class FontStyleItem {
        private final long type;
        private final int startPos;
        private final int endPos;
        private final String filePath;

        public FontStyleItem(long type, int startPos, int endPos, String filePath) {
            this.type = type;
            this.startPos = startPos;
            this.endPos = endPos;
            this.filePath = filePath;
        }

        public long getType() {
            return type;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    public static class FontStyle {
        private final List<FontStyleItem> items;

        FontStyle(List<FontStyleItem> items) {
            this.items = new ArrayList<>(items);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder toBuilder() {
            return new Builder().addAllItem(items);
        }

        public static class Builder {
            private final List<FontStyleItem> items = new ArrayList<>();

            public Builder addAllItem(List<FontStyleItem> more) {
                items.addAll(more);
                return this;
            }

            public FontStyle build() {
                return new FontStyle(items);
            }
        }
    }

    /** One mention in a message: 0 plain, 1 a member, 2 everyone, 3 a channel, 4 a mention group. */
    public static class AtInfoItem {
        private final String jid;
        private final int type;
        private final int positionStart;
        private final int positionEnd;

        AtInfoItem(String jid, int type, int positionStart, int positionEnd) {
            this.jid = jid;
            this.type = type;
            this.positionStart = positionStart;
            this.positionEnd = positionEnd;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getJid() {
            return jid;
        }

        public int getType() {
            return type;
        }

        public static class Builder {
            private String jid;
            private int type;
            private int positionStart;
            private int positionEnd;

            public Builder setJid(String v) {
                jid = v;
                return this;
            }

            public Builder setType(int v) {
                type = v;
                return this;
            }

            public Builder setPositionStart(int v) {
                positionStart = v;
                return this;
            }

            public Builder setPositionEnd(int v) {
                positionEnd = v;
                return this;
            }

            public AtInfoItem build() {
                return new AtInfoItem(jid, type, positionStart, positionEnd);
            }
        }
    }

    public static class AtInfoList {
        private final List<AtInfoItem> items;

        AtInfoList(List<AtInfoItem> items) {
            this.items = new ArrayList<>(items);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final List<AtInfoItem> items = new ArrayList<>();

            public Builder addAllAtInfoItem(List<AtInfoItem> more) {
                items.addAll(more);
                return this;
            }

            public AtInfoList build() {
                return new AtInfoList(items);
            }
        }
    }

    /** The meeting's ask whether its user belongs to the meeting's team chat. */
    public static class PMCCheckInTeamChatReqParam {
        private final String myAccountId;
        private final String groupId;

        private PMCCheckInTeamChatReqParam(String myAccountId, String groupId) {
            this.myAccountId = myAccountId;
            this.groupId = groupId;
        }

        public String getGroupId() {
            return groupId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String myAccountId;
            private String groupId;

            public Builder setMyAccountId(String myAccountId) {
                this.myAccountId = myAccountId;
                return this;
            }

            public Builder setGroupId(String groupId) {
                this.groupId = groupId;
                return this;
            }

            public PMCCheckInTeamChatReqParam build() {
                return new PMCCheckInTeamChatReqParam(myAccountId, groupId);
            }
        }
    }
}
