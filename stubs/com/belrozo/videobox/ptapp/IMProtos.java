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

        /** The label's colour index: the account's default label (1) has its own colour. */
        public int getColor() {
            return type;
        }
    }

    public static class ChatClassificationListInfo {
        private final List<ChatClassificationInfo> classifications;

        public ChatClassificationListInfo(List<ChatClassificationInfo> classifications) {
            this.classifications = new ArrayList<>(classifications);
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

        /** The message's server time; 0 when not known. */
        private long svrTime;

        public MessageInfo(String guid, long svrTime) {
            this(guid);
            this.svrTime = svrTime;
        }

        public long getSvrTime() {
            return svrTime;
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

    /** Members joined or left a channel's meeting. */
    public static class ChannelMeetingEvent {
        private final String sessionId;

        public ChannelMeetingEvent(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    /** The names of a topic's members, for a title made of them. */
    public static class MucNameList {
        private final List<String> members;

        public MucNameList(List<String> members) {
            this.members = new ArrayList<>(members);
        }

        public int getMembersCount() {
            return members.size();
        }

        public List<String> getMembersList() {
            return members;
        }
    }

    public static class PMCOpenTeamChatInfo {
    }

    /** The third-party file storages a file can be shared through. */
    public static class FileIntegrations {
        private final List<FileIntegrationData> data = new ArrayList<>();

        public int getDataCount() {
            return data.size();
        }

        public List<FileIntegrationData> getDataList() {
            return data;
        }
    }

    public static class FileIntegrationData {
        private final int type;

        public FileIntegrationData(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** A data-loss-prevention policy of the account. */
    public static class DlpPolicy {
        private final String policyID;
        private final String policyName;
        private final int actionType;

        public DlpPolicy(String policyID, String policyName, int actionType) {
            this.policyID = policyID;
            this.policyName = policyName;
            this.actionType = actionType;
        }

        public String getPolicyID() {
            return policyID;
        }

        public String getPolicyName() {
            return policyName;
        }

        /** 1 allow and record, 2 warn, 3 block. */
        public int getActionType() {
            return actionType;
        }
    }

    /** The outcome of checking a text against the account's policies. */
    public static class DlpPolicyCheckResult {
        private final DlpPolicy policy;
        private final String content;
        private final String keyword;

        public DlpPolicyCheckResult(DlpPolicy policy, String content, String keyword) {
            this.policy = policy;
            this.content = content;
            this.keyword = keyword;
        }

        /** True when a policy matched. */
        public boolean getResult() {
            return policy != null;
        }

        public DlpPolicy getPolicy() {
            return policy;
        }

        public String getContent() {
            return content;
        }

        public String getKeyword() {
            return keyword;
        }
    }

    /** What is reported of a message a policy matched. */
    public static class DlpPolicyEvent {
        public static class Builder {
            private String policyId;
            private String sessionId;
            private int userActionType;
            private String messageId;

            public Builder setPolicyID(String v) {
                policyId = v;
                return this;
            }

            public Builder setSessionID(String v) {
                sessionId = v;
                return this;
            }

            public Builder setUserActionType(int v) {
                userActionType = v;
                return this;
            }

            public Builder setMessageID(String v) {
                messageId = v;
                return this;
            }

            public int getUserActionType() {
                return userActionType;
            }
        }
    }

    /** A robot's slash command. */
    public static class RobotCommand {
        private final String command;
        private final String jid;
        private final String shortDescription;

        RobotCommand(String command, String jid, String shortDescription) {
            this.command = command;
            this.jid = jid;
            this.shortDescription = shortDescription;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getCommand() {
            return command;
        }

        public String getJid() {
            return jid;
        }

        public static class Builder {
            private String command;
            private String jid;
            private String shortDescription;

            public Builder setCommand(String v) {
                command = v;
                return this;
            }

            public Builder setJid(String v) {
                jid = v;
                return this;
            }

            public Builder setShortDescription(String v) {
                shortDescription = v;
                return this;
            }

            public RobotCommand build() {
                return new RobotCommand(command, jid, shortDescription);
            }
        }
    }

    /** A personal chat folder: its name, place among the folders, and the chats in it. */
    public static class PersonalFolderInfo {
        private final String folderId;
        private final String name;
        private final int index;
        private final List<String> members;

        private PersonalFolderInfo(Builder builder) {
            folderId = builder.folderId;
            name = builder.name;
            index = builder.index;
            members = builder.members == null ? null : new ArrayList<>(builder.members);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getFolderId() {
            return folderId;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }

        /** The session ids in the folder; null in an update that leaves them as they are. */
        public List<String> getMembersList() {
            return members;
        }

        public static class Builder {
            private String folderId;
            private String name;
            private int index;
            private List<String> members;

            public Builder setFolderId(String folderId) {
                this.folderId = folderId;
                return this;
            }

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public Builder setIndex(int index) {
                this.index = index;
                return this;
            }

            public Builder addAllMembers(List<String> sessionIds) {
                members = new ArrayList<>(sessionIds);
                return this;
            }

            public PersonalFolderInfo build() {
                return new PersonalFolderInfo(this);
            }
        }
    }

    /** Pinned messages, as a pin callback carries them. */
    public static class PinMessageInfoList {
        private final List<PinMessageInfo> infos;

        public PinMessageInfoList(List<PinMessageInfo> infos) {
            this.infos = infos;
        }

        public int getPinMessageInfoCount() {
            return infos.size();
        }

        public PinMessageInfo getPinMessageInfo(int index) {
            return infos.get(index);
        }
    }

    /** The answer to a pin, unpin or remove-from-history request of one chat. */
    public static class PinMessageCallBackInfo {
        private final String sessionID;
        private final int result;
        private final boolean hasRemovedTop;
        private final String removedTopMsgID;
        private final PinMessageInfoList pinMsgs;

        public PinMessageCallBackInfo(String sessionID, int result, boolean hasRemovedTop, String removedTopMsgID,
                                      List<PinMessageInfo> pinMsgs) {
            this.sessionID = sessionID;
            this.result = result;
            this.hasRemovedTop = hasRemovedTop;
            this.removedTopMsgID = removedTopMsgID;
            this.pinMsgs = new PinMessageInfoList(pinMsgs);
        }

        public String getSessionID() {
            return sessionID;
        }

        public int getResult() {
            return result;
        }

        public boolean getHasRemovedTop() {
            return hasRemovedTop;
        }

        public String getRemovedTopMsgID() {
            return removedTopMsgID;
        }

        public PinMessageInfoList getPinMsgs() {
            return pinMsgs;
        }
    }

    /** The link-preview crawler's result for a message. */
    public static class CrawlLinkResponse {
        private final String sessionId;
        private final String msgGuid;

        public CrawlLinkResponse(String sessionId, String msgGuid) {
            this.sessionId = sessionId;
            this.msgGuid = msgGuid;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getMsgGuid() {
            return msgGuid;
        }
    }

    /** A meeting scheduled from a chat message. */
    public static class ScheduleMeetingInfo {
    }
}
