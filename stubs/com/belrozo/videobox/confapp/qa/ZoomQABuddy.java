/*
 * Stand-in for the meeting SDK's native meeting engine (outside code that can't be had here):
 * a webinar Q&A buddy, the Q&A face of a meeting user.
 */
package com.belrozo.videobox.confapp.qa;

import com.belrozo.videobox.confapp.CmmUser;

public class ZoomQABuddy {
    private final CmmUser user;

    public ZoomQABuddy(CmmUser user) {
        this.user = user;
    }

    public CmmUser getUser() {
        return user;
    }

    public boolean isOfflineUser() {
        return user.isOffline();
    }
}
