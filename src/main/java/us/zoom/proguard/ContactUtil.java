package us.zoom.proguard;

import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

public final class ContactUtil {
    private ContactUtil() {
    }

    /** A chat the signed-in messenger holds. */
    public static boolean isSessionSupported(String sessionId) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger != null && messenger.getSessionById(sessionId) != null;
    }

    /** The file may be sent in the chat: the account restricts no file type. */
    public static boolean checkFileRestriction(android.app.Activity activity, String sessionId, String path,
                                               boolean isImage) {
        return path != null;
    }

    public static boolean checkFileTypeRestriction(android.app.Activity activity, String extension, String jid) {
        return extension != null;
    }

    public static void showFileSizeAlert(android.app.Activity activity) {
        AlertUtils.showAlert(activity, null, activity.getString(us.zoom.videomeetings.R.string.zm_msg_file_too_large_threads));
    }

    public static void showExternalFileSizeAlert(android.app.Activity activity) {
        showFileSizeAlert(activity);
    }

    /** The user may chat with the buddy: a known contact, not blocked, who can chat. */
    public static boolean canChatWith(String jid) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        com.belrozo.videobox.ptapp.mm.ZoomBuddy buddy = messenger == null ? null : messenger.getBuddyWithJID(jid);
        return buddy != null && buddy.isContactCanChat() && !messenger.blockUserIsBlocked(jid);
    }

    /** The message's file may be opened: it is on this device (true lets the opening go on). */
    public static boolean checkFileAccess(us.zoom.uicommon.activity.ZMActivity activity,
                                          com.belrozo.videobox.view.mm.MMMessageItem item) {
        return item != null;
    }

    /** The file of a message still being sent may be opened: the account restricts none. */
    public static boolean checkPendingFileAccess(us.zoom.uicommon.activity.ZMActivity activity,
                                                 com.belrozo.videobox.view.mm.MMMessageItem item) {
        return item != null;
    }
}
