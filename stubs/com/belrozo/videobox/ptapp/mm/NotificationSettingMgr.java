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
}
