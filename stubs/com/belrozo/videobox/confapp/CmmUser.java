/*
 * Stand-in for the meeting SDK's native meeting engine (outside code that can't be had here):
 * one attendee of the meeting, read from meeting_seed.json.
 */
package com.belrozo.videobox.confapp;

import org.json.JSONObject;

public class CmmUser {
    private final JSONObject data;

    public CmmUser(JSONObject data) {
        this.data = data;
    }

    public long getNodeId() {
        return data.optLong("nodeId");
    }

    public String getScreenName() {
        return data.optString("name");
    }

    public String getUserGUID() {
        return data.optString("guid");
    }

    public String getConfUserID() {
        return data.optString("confUserId");
    }

    /** The messenger jid the meeting chat reaches this user at. */
    public String getJid() {
        return data.optString("jid");
    }

    public String getRole() {
        return data.optString("role", "attendee");
    }

    public boolean isHost() {
        return "host".equals(getRole());
    }

    public boolean isCoHost() {
        return "cohost".equals(getRole());
    }

    public boolean isPanelist() {
        return "panelist".equals(getRole());
    }

    public boolean isBOModerator() {
        return data.optBoolean("boModerator");
    }

    public boolean inSilentMode() {
        return data.optBoolean("waitingRoom");
    }

    public boolean isInBOMeeting() {
        return data.optBoolean("inBreakout");
    }

    public boolean isSupportPrivateChatMsg() {
        return data.optBoolean("privateChat", true);
    }

    public boolean isGuest() {
        return data.optBoolean("guest");
    }

    public boolean isOffline() {
        return data.optBoolean("offline");
    }
}
