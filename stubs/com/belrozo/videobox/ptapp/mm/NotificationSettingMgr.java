/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the user's chat notification settings.
 */
package com.belrozo.videobox.ptapp.mm;

public class NotificationSettingMgr {
    private final boolean keepAllUnreadChannelOnTop;

    NotificationSettingMgr(boolean keepAllUnreadChannelOnTop) {
        this.keepAllUnreadChannelOnTop = keepAllUnreadChannelOnTop;
    }

    public boolean keepAllUnreadChannelOnTop() {
        return keepAllUnreadChannelOnTop;
    }

    private final java.util.Set<String> mutedSessions = new java.util.HashSet<>();

    public boolean isMutedSession(String sessionId) {
        return sessionId != null && mutedSessions.contains(sessionId);
    }

    /** Mutes or unmutes a chat; the change comes to the UI by NotificationSettingUI.OnMUCSettingUpdated. */
    public void applyMuteSession(String sessionId, boolean mute) {
        if (mute) {
            mutedSessions.add(sessionId);
        } else {
            mutedSessions.remove(sessionId);
        }
        java.util.List<String> changed = new java.util.ArrayList<>();
        changed.add(sessionId);
        com.belrozo.videobox.ptapp.NotificationSettingUI.getInstance().OnMUCSettingUpdated(changed);
    }
}
