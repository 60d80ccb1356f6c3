/*
 * Copies what the members grid needs from a messenger buddy once, at construction, so later reads
 * don't go back to the buddy. Only isMySelf asks the messenger again, on every call.
 */
package com.belrozo.videobox.view.mm;

import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import us.zoom.proguard.BuddyDisplayUtils;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.StringUtils;

/** A member of a chat, as its members grid shows and sorts it. */
public class MMBuddyItem {
    public final String buddyJid;
    /**
     * The buddy's own screen name, kept apart from the display name stored in screenName.
     */
    public final String sortKey;
    public final String email;
    private final String screenName;
    private final boolean robot;
    private final boolean auditRobot;
    private final boolean deactivated;

    public MMBuddyItem(ZoomBuddy buddy) {
        buddyJid = buddy.getJid();
        screenName = BuddyDisplayUtils.getDisplayName(buddy, null);
        sortKey = buddy.getScreenName();
        email = buddy.getEmail();
        robot = buddy.isRobot();
        auditRobot = buddy.isAuditRobot();
        // Account status 1 is read as deactivated; every other status counts as active.
        deactivated = buddy.getAccountStatus() == 1;
    }

    public String getScreenName() {
        return screenName;
    }

    public boolean isRobot() {
        return robot;
    }

    public boolean isAuditRobot() {
        return auditRobot;
    }

    public boolean isDeactivated() {
        return deactivated;
    }

    /**
     * Looked up each time rather than stored. Returns false when there is no messenger or it has
     * no own buddy.
     */
    public boolean isMySelf() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger != null && messenger.getMyself() != null
                && StringUtils.isSameString(messenger.getMyself().getJid(), buddyJid);
    }
}
