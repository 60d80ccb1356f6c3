/*
 * Stand-in for the meeting SDK's native meeting engine (outside code that can't be had here):
 * the webinar Q&A component, answering from the meeting's roles.
 */
package com.belrozo.videobox.confapp.qa;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;

public class ZoomQAComponent {
    private final CmmUserList users;

    public ZoomQAComponent(CmmUserList users) {
        this.users = users;
    }

    public boolean isConnected() {
        return true;
    }

    public boolean isWebinarAttendee() {
        CmmUser me = users.getMyself();
        return me != null && "attendee".equals(me.getRole());
    }

    public boolean isWebinarPanelist() {
        CmmUser me = users.getMyself();
        return me != null && me.isPanelist();
    }
}
