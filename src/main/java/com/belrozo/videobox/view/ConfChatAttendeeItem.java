package com.belrozo.videobox.view;

import android.content.Context;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.qa.ZoomQABuddy;

import java.io.Serializable;

import us.zoom.videomeetings.R;

/**
 * A "send to" choice of the meeting chat: a user, or a group by its node id (0 everyone,
 * 1 hosts and panelists, 2 everyone in the waiting room, 3 everyone in the backstage).
 */
public class ConfChatAttendeeItem implements Serializable {
    public String name;
    public String jid;
    public long nodeID;
    public String guid;
    public int role;

    public ConfChatAttendeeItem(String name, String jid, long nodeID, String guid, int role) {
        this.name = name;
        this.jid = jid;
        this.nodeID = nodeID;
        this.guid = guid;
        this.role = role;
    }

    public ConfChatAttendeeItem(CmmUser user) {
        this(user.getScreenName(), user.getJid(), user.getNodeId(), user.getUserGUID(), -1);
    }

    public ConfChatAttendeeItem(ZoomQABuddy buddy) {
        this(buddy.getUser());
    }

    public CharSequence getSendContentDescription(Context context) {
        return context.getString(R.string.zm_webinar_txt_send_to) + " " + name;
    }
}
