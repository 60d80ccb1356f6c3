/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the engine's cache of contacts, read from the messenger.
 */
package com.belrozo.videobox.ptapp.mm;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;

import us.zoom.proguard.MessengerProvider;

public class ZMBuddySyncInstance {
    private static final ZMBuddySyncInstance instance = new ZMBuddySyncInstance();

    public static ZMBuddySyncInstance getInsatance() {
        return instance;
    }

    /** includeSelf: also when jid is the signed-in user. */
    public ZmBuddyMetaInfo getBuddyByJid(String jid, boolean includeSelf) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger == null) {
            return null;
        }
        ZoomBuddy myself = messenger.getMyself();
        if (!includeSelf && myself != null && myself.getJid().equals(jid)) {
            return null;
        }
        ZoomBuddy buddy = messenger.getBuddyWithJID(jid);
        return buddy == null ? null : ZmBuddyMetaInfo.fromZoomBuddy(buddy);
    }
}
