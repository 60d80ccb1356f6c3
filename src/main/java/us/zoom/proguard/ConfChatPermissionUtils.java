package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.confapp.qa.ZoomQABuddy;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;

/** The meeting chat's role rules: who the user and the other attendees are. */
public final class ConfChatPermissionUtils {
    private ConfChatPermissionUtils() {
    }

    private static CmmUser user(long nodeId) {
        return CmmUserListHelper.getUserList().getUserById(nodeId);
    }

    public static boolean isHost(int confInstType, long nodeId) {
        CmmUser user = user(nodeId);
        return user != null && user.isHost();
    }

    public static boolean isCoHost(int confInstType, long nodeId) {
        CmmUser user = user(nodeId);
        return user != null && user.isCoHost();
    }

    public static boolean isUserHostOrCoHost(int confInstType, long nodeId) {
        return isHost(confInstType, nodeId) || isCoHost(confInstType, nodeId);
    }

    public static boolean isAttendee(int confInstType, long nodeId) {
        CmmUser user = user(nodeId);
        return user != null && !user.isHost() && !user.isCoHost() && !user.isPanelist() && !user.isBOModerator();
    }

    /** Whether the user is the meeting's host or a co-host. */
    public static boolean isHostOrCoHost() {
        CmmUser me = CmmSelfUserHelper.getMyself();
        return me != null && (me.isHost() || me.isCoHost());
    }

    /** Whether the user has a host role: host, co-host or breakout-room moderator. */
    public static boolean isHostRole() {
        CmmUser me = CmmSelfUserHelper.getMyself();
        return me != null && (me.isHost() || me.isCoHost() || me.isBOModerator());
    }

    public static boolean isInBORoom() {
        CmmUser me = CmmSelfUserHelper.getMyself();
        return me != null && me.isInBOMeeting();
    }

    public static boolean isInWaitingRoom() {
        CmmUser me = CmmSelfUserHelper.getMyself();
        return me != null && me.inSilentMode();
    }

    public static boolean isWebinar() {
        IDefaultConfContext context = ConfMeetingManager.getInstance().getConfContext();
        return context != null && context.isWebinar();
    }

    /** An attendee under privilege 3 may message a user privately only if that user hosts. */
    public static boolean canChatWith(int confInstType, long nodeId) {
        return isUserHostOrCoHost(confInstType, nodeId);
    }

    /** The "send to" picker is hidden when private chat is off and the user does not host. */
    public static boolean shouldHideBuddyPanel() {
        IDefaultConfContext context = ConfMeetingManager.getInstance().getConfContext();
        return context != null && context.isPrivateChatOFF() && !isHostOrCoHost();
    }

    /** The webinar backstage ("green room") chat is open to the user. */
    public static boolean isGRSessionAvailable() {
        return com.belrozo.videobox.confapp.gr.GRMgr.getInstance().isInGR();
    }

    public static ZoomQABuddy getBuddyByNodeId(long nodeId) {
        CmmUser user = user(nodeId);
        return user != null ? new ZoomQABuddy(user) : null;
    }

    public static ZoomQABuddy getBuddyByJid(String jid) {
        CmmUserList list = CmmUserListHelper.getUserList();
        for (int i = 0; i < list.getUserCount(); i++) {
            if (list.getUserAt(i).getJid().equals(jid)) {
                return new ZoomQABuddy(list.getUserAt(i));
            }
        }
        return null;
    }
}
