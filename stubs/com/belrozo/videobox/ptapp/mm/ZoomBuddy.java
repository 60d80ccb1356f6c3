/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * a contact as the engine holds it, in memory.
 */
package com.belrozo.videobox.ptapp.mm;

public class ZoomBuddy {
    final String jid;
    final String screenName;
    final String email;
    final boolean robot;
    final boolean zoomRoom;
    final boolean auditRobot;
    final String robotCmdPrefix;
    final int accountStatus;

    ZoomBuddy(String jid, String screenName, String email, boolean robot, boolean zoomRoom,
              boolean auditRobot, String robotCmdPrefix, int accountStatus) {
        this.jid = jid;
        this.screenName = screenName;
        this.email = email;
        this.robot = robot;
        this.zoomRoom = zoomRoom;
        this.auditRobot = auditRobot;
        this.robotCmdPrefix = robotCmdPrefix;
        this.accountStatus = accountStatus;
    }

    public String getJid() {
        return jid;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isRobot() {
        return robot;
    }

    public boolean isZoomRoom() {
        return zoomRoom;
    }

    /** A robot that keeps the account's archive of a chat. */
    public boolean isAuditRobot() {
        return auditRobot;
    }

    public String getRobotCmdPrefix() {
        return robotCmdPrefix;
    }

    /** 1: the account is deactivated. */
    public int getAccountStatus() {
        return accountStatus;
    }

    /** The phone number of a contact; the seeded contacts have none. */
    public String getPhoneNumber() {
        return null;
    }

    /** 0 offline, 1 away, 2 available; a seeded contact is available. */
    public int getPresence() {
        return 2;
    }

    /** What the contact does: 4 while sharing the screen; 0 nothing special. */
    public int getPresenceStatus() {
        return 0;
    }

    public boolean isContactCanChat() {
        return accountStatus == 0;
    }

    /** Of another organisation; the seeded contacts are all of the same. */
    public boolean isExternalContact() {
        return false;
    }

    public String getLocalPicturePath() {
        return null;
    }

    /** The buddy's end-to-end ability under the user's option: 0, the stand-in has no E2E keys. */
    public int getE2EAbility(int myOption) {
        return 0;
    }

    public boolean hasOnlineE2EResource() {
        return false;
    }

    /** Chat with the buddy blocked by an information barrier: none are set in the stand-in. */
    public boolean isIMBlockedByIB() {
        return false;
    }
}
