/*
 * Stand-in for the meeting SDK's native meeting engine (outside code that can't be had here):
 * the meeting's chat privileges, read from the meeting seed.
 */
package com.belrozo.videobox.conference.jni.confinst;

public class IDefaultConfStatus {
    private final IDefaultConfContext context;

    public IDefaultConfStatus(IDefaultConfContext context) {
        this.context = context;
    }

    /**
     * Attendees may chat with: 1 everyone, publicly and privately; 2 the hosts and panelists; 3 the hosts
     * only; 4 no one; 5 everyone publicly, the hosts privately.
     */
    public int getAttendeeChatPriviledge() {
        return context.getSeed().optJSONObject("chat") != null
                ? context.getSeed().optJSONObject("chat").optInt("attendeeChatPrivilege", 1) : 1;
    }

    /** Webinar panelists may chat with: 1 hosts and panelists, 2 everyone. */
    public int getPanelistChatPrivilege() {
        return context.getSeed().optJSONObject("chat") != null
                ? context.getSeed().optJSONObject("chat").optInt("panelistChatPrivilege", 2) : 2;
    }
}
