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

    /** Contact type of a phone-only contact, which has no details page. */
    public static final int CONTACT_TYPE_PHONE_ONLY = 1073741824;

    private com.belrozo.videobox.ptapp.mm.ZoomBuddy buddy() {
        com.belrozo.videobox.ptapp.mm.ZoomMessenger messenger = us.zoom.proguard.MessengerProvider.getZoomMessenger();
        return messenger == null ? null : messenger.getBuddyWithJID(jid);
    }

    /** The phone numbers of the contact; null when the messenger holds none. */
    public us.zoom.business.buddy.IBuddyExtendInfo getBuddyExtendInfo() {
        com.belrozo.videobox.ptapp.mm.ZoomBuddy buddy = buddy();
        return buddy == null || buddy.getPhoneNumber() == null ? null
                : new ZmBuddyExtendInfo(buddy.getPhoneNumber());
    }

    /** 0 a contact of the messenger; CONTACT_TYPE_PHONE_ONLY one it doesn't hold. */
    public int getContactType() {
        return buddy() == null ? CONTACT_TYPE_PHONE_ONLY : 0;
    }

    public boolean getIsRobot() {
        com.belrozo.videobox.ptapp.mm.ZoomBuddy buddy = buddy();
        return buddy != null && buddy.isRobot();
    }

    /** In the user's contacts (every contact the messenger holds). */
    public boolean isMyContact() {
        return buddy() != null;
    }

    public boolean isZoomRoomContact() {
        com.belrozo.videobox.ptapp.mm.ZoomBuddy buddy = buddy();
        return buddy != null && buddy.isZoomRoom();
    }

    public boolean isExternalUser() {
        com.belrozo.videobox.ptapp.mm.ZoomBuddy buddy = buddy();
        return buddy != null && buddy.isExternalContact();
    }

    private String avatarPath;

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getAvatarPath() {
        return avatarPath;
    }
}
