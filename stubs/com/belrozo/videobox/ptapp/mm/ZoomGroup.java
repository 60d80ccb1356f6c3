/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * a group chat as the engine holds it, in memory.
 */
package com.belrozo.videobox.ptapp.mm;

import java.util.ArrayList;
import java.util.List;

public class ZoomGroup {
    final String groupID;
    final String groupName;
    final boolean broadcast;
    final List<String> memberJids = new ArrayList<>();

    ZoomGroup(String groupID, String groupName, boolean broadcast) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.broadcast = broadcast;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isBroadcast() {
        return broadcast;
    }

    public List<String> getMemberJids() {
        return memberJids;
    }

    /** Whether the signed-in user is still a member. */
    public boolean amIInGroup() {
        com.belrozo.videobox.ptapp.mm.ZoomMessenger messenger =
                com.belrozo.videobox.ptapp.ZmPTApp.getInstance().getZoomMessenger();
        ZoomBuddy myself = messenger.getMyself();
        return myself != null && memberJids.contains(myself.getJid());
    }

    /** A channel (a room) rather than a group chat; the seeded groups are group chats. */
    public boolean isRoom() {
        return false;
    }

    /** The id of the group's classification level, as its chat carries it. */
    public String getGroupClassificationID() {
        com.belrozo.videobox.ptapp.mm.ZoomChatSession session =
                com.belrozo.videobox.ptapp.ZmPTApp.getInstance().getZoomMessenger().getSessionById(groupID);
        return session == null ? null : session.getClassificationId();
    }

    /** The group's recurring meeting; null when it has none. */
    public us.zoom.proguard.PersistentMeetingInfo getPersistentMeetingInfo(boolean refresh) {
        return null;
    }

    public boolean isNeedInsertPMCGroupChatSysMsg() {
        return false;
    }

    /** The admins may act in a group muted for others: the first member is the owner. */
    public boolean isGroupOwnerOrAdmin(String jid) {
        return !memberJids.isEmpty() && memberJids.get(0).equals(jid);
    }

    /** The owner (first member) may act on the group's pins and settings. */
    public boolean isGroupOperatorable() {
        com.belrozo.videobox.ptapp.mm.ZoomMessenger messenger =
                com.belrozo.videobox.ptapp.ZmPTApp.getInstance().getZoomMessenger();
        ZoomBuddy myself = messenger.getMyself();
        return myself != null && isGroupOwnerOrAdmin(myself.getJid());
    }

    /** End-to-end encryption is not forced on the stand-in's groups. */
    public boolean isForceE2EGroup() {
        return false;
    }

    /** The members that can decode end-to-end messages now: the stand-in has no E2E keys. */
    public List<String> getE2EOnLineMembers() {
        return new ArrayList<>();
    }
}
