package com.belrozo.videobox.model;

import com.belrozo.videobox.ptapp.mm.ZoomBuddy;

import java.io.Serializable;

/** What a chat screen keeps of its contact. */
public class ZmBuddyMetaInfo implements Serializable {
    private final String jid;
    private final String screenName;

    public ZmBuddyMetaInfo(String jid, String screenName) {
        this.jid = jid;
        this.screenName = screenName;
    }

    public static ZmBuddyMetaInfo fromZoomBuddy(ZoomBuddy buddy) {
        return buddy == null ? null : new ZmBuddyMetaInfo(buddy.getJid(), buddy.getScreenName());
    }

    public String getJid() {
        return jid;
    }

    public String getScreenName() {
        return screenName;
    }
}
