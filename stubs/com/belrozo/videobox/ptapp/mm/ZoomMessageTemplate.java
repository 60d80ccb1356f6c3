/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the chat apps' message templates.
 */
package com.belrozo.videobox.ptapp.mm;

public class ZoomMessageTemplate {
    private final ZoomMessenger messenger;

    ZoomMessageTemplate(ZoomMessenger messenger) {
        this.messenger = messenger;
    }

    /** Has the chat app (robot) with this jid greet the user in its chat; false if there is no such app chat. */
    public boolean setChatAppShowWelcomeMessage(String robotJid) {
        ZoomBuddy robot = messenger.getBuddyWithJID(robotJid);
        ZoomChatSession session = messenger.getSessionById(robotJid);
        if (robot == null || !robot.isRobot() || session == null) {
            return false;
        }
        messenger.addRobotMessage(session, "Hi, I am " + robot.getScreenName() + ". Type "
                + robot.getRobotCmdPrefix() + " help to see what I can do.");
        return true;
    }
}
