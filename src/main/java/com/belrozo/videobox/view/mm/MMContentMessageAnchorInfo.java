package com.belrozo.videobox.view.mm;

import java.io.Serializable;

/** Where a jump into a chat lands. */
public class MMContentMessageAnchorInfo implements Serializable {

    /** The chat and the message the jump lands on, with the message's time. */
    private String sessionId;
    private String msgGuid;
    private long serverTime;
    private boolean isGroup;

    public MMContentMessageAnchorInfo(String sessionId, String msgGuid, long serverTime, boolean isGroup) {
        this.sessionId = sessionId;
        this.msgGuid = msgGuid;
        this.serverTime = serverTime;
        this.isGroup = isGroup;
    }

    public MMContentMessageAnchorInfo() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMsgGuid() {
        return msgGuid;
    }

    public long getServerTime() {
        return serverTime;
    }

    public boolean isGroup() {
        return isGroup;
    }
}
