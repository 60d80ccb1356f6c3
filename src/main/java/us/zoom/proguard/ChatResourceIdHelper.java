package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.mm.MMMessageItem;

import us.zoom.videomeetings.R;

/**
 * The meeting chat's rules over its messages and its link to a team chat ("persistent meeting
 * chat"): names, notices, what may be deleted, replied to or reacted to, and the guest states.
 */
public final class ChatResourceIdHelper {
    private ChatResourceIdHelper() {
    }

    /** The name of the "everyone" choice of the "send to" picker. */
    public static int getEveryoneStringRes() {
        return R.string.zm_mi_everyone_122046;
    }

    public static CmmUser getUserById(long nodeId) {
        return CmmUserListHelper.getUserList().getUserById(nodeId);
    }

    /** A guest: a user from outside the team chat the meeting is linked to. */
    public static boolean isGuest(CmmUser user) {
        return user != null && user.isGuest();
    }

    /**
     * Puts a notice of the given type into the meeting chat, once, and gives its message id (null
     * without a chat).
     */
    public static String buildMessageId(String text, int msgType) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomChatSession session = messenger == null ? null : messenger.getSessionById(messenger.getSeesionID());
        if (session == null) {
            return null;
        }
        for (ZoomMessage message : session.getAllMessages()) {
            if (message.getMessageType() == msgType && text.equals(message.getBody())) {
                return message.getMessageID();
            }
        }
        return messenger.insertSystemMessage(messenger.getSeesionID(), "", text, System.currentTimeMillis() / 1000,
                false, msgType, null);
    }

    /** The user may delete their own messages; the host and co-hosts anyone's. */
    public static boolean canDeleteMessage(MMMessageItem item) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomBuddy myself = messenger == null ? null : messenger.getMyself();
        return item != null && (ConfChatPermissionUtils.isHostOrCoHost()
                || (myself != null && StringUtils.isSameString(myself.getJid(), item.senderId)));
    }

    /** Reactions are refused while the chat is off or disabled. */
    public static boolean isReactionBlocked(MMMessageItem item) {
        return item == null || ConfUiModeHelper.isChatOff() || ConfUiModeHelper.isChatDisabled();
    }

    /** Replies are refused to waiting-room messages and while the chat is off or disabled. */
    public static boolean canReplyMessage(MMMessageItem item) {
        return item != null && item.meetChatMsgType != 4 && !isReactionBlocked(item);
    }

    /** A thread opens only for a reply-able message. */
    public static boolean isThreadOpenBlocked(MMMessageItem item) {
        return !canReplyMessage(item);
    }

    /** The user chats from the waiting room. */
    public static boolean isWaitingRoomChat() {
        return ConfChatPermissionUtils.isInWaitingRoom();
    }

    /** The meeting's chat is linked to a team chat. */
    public static boolean isPmcMeeting() {
        return ConfMeetingManager.getInstance().getPmcGroupId() != null;
    }

    public static boolean isBelongToTeamChat() {
        return isPmcMeeting() && ConfMeetingManager.getInstance().isBelongToTeamChat();
    }

    public static boolean isJumpToTeamChatShown() {
        return isBelongToTeamChat() && !ConfMeetingManager.getInstance().isTeamChatRemoved();
    }

    /** A guest chatting in a linked meeting. */
    public static boolean isChattingGuest() {
        return isPmcMeeting() && !ConfMeetingManager.getInstance().isBelongToTeamChat()
                && !ConfMeetingManager.getInstance().isTeamChatRemoved();
    }

    public static boolean isGroupChatGuest() {
        return isChattingGuest() && ConfChatPermissionUtils.isHostRole();
    }

    public static boolean isTeamChatDisabledGuest() {
        return ConfMeetingManager.getInstance().isTeamChatRemoved();
    }

    /** Opens the team chat the meeting is linked to. */
    public static void jumpToTeamChat(android.app.Activity activity) {
        String groupId = ConfMeetingManager.getInstance().getPmcGroupId();
        if (groupId != null && activity instanceof us.zoom.uicommon.activity.ZMActivity) {
            com.belrozo.videobox.MMChatActivity.showGroupChat((us.zoom.uicommon.activity.ZMActivity) activity, groupId,
                    null, false, true);
        }
    }
}
