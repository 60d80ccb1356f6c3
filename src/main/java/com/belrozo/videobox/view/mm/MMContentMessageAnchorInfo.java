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

    /** Where the jump came from (the pinned history) and, for a reply, its thread. */
    private long sendTime;
    private boolean fromPin;
    private boolean comment;
    private String thrId;
    private long thrSvr;

    public void setMsgGuid(String msgGuid) {
        this.msgGuid = msgGuid;
    }

    /** Also tells whether the chat is a group, as the messenger knows it. */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        com.belrozo.videobox.ptapp.mm.ZoomMessenger messenger = us.zoom.proguard.MessengerProvider.getZoomMessenger();
        this.isGroup = messenger != null && messenger.getGroupById(sessionId) != null;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
        this.serverTime = sendTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setFromPin(boolean fromPin) {
        this.fromPin = fromPin;
    }

    public boolean isFromPin() {
        return fromPin;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public boolean isComment() {
        return comment;
    }

    public void setThrId(String thrId) {
        this.thrId = thrId;
    }

    public String getThrId() {
        return thrId;
    }

    public void setThrSvr(long thrSvr) {
        this.thrSvr = thrSvr;
    }

    public long getThrSvr() {
        return thrSvr;
    }
}
