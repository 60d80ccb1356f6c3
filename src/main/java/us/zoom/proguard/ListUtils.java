package us.zoom.proguard;

import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /** The n-th element counted from the end (1 is the last); null if there is none. */
    public static <T> T getFromEnd(List<T> list, int n) {
        if (list == null || n < 1 || n > list.size()) {
            return null;
        }
        return list.get(list.size() - n);
    }

    /** Pictures (1 jpeg, 4 png) and GIFs (5) are shown in place. */
    public static boolean isFileTypePreviewable(int fileType) {
        return fileType == 1 || fileType == 4 || fileType == 5;
    }

    // ---- The account's chat features and what a tapped text is ----

    public static boolean isThreadReplyEnabled() {
        return true;
    }

    public static boolean isQuoteEnabled() {
        return true;
    }

    /** Quoting in a group the user is a member of. */
    public static boolean canQuoteInGroup(String groupId) {
        com.belrozo.videobox.ptapp.mm.ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        com.belrozo.videobox.ptapp.mm.ZoomGroup group = messenger == null ? null : messenger.getGroupById(groupId);
        return group != null && group.amIInGroup();
    }

    public static boolean isExternalShareEnabled() {
        return true;
    }

    public static boolean isMessageSendEnabled() {
        return MessengerProvider.isChatEnabled();
    }

    public static boolean isVideoMessageSupported() {
        return true;
    }

    public static boolean isVideoPath(String path) {
        return us.zoom.libtools.utils.ZmMimeTypeUtils.isVideoFile(path);
    }

    /** A webinar's chat; IM chats never are. */
    public static boolean isWebinarSession(String sessionId) {
        return false;
    }

    /** The jid that stands for "everyone" in the chat. */
    public static String getAtAllJid(String sessionId) {
        return "jid_select_everyone";
    }

    /** The colour of a classification label: the account's default (1) blue, others grey. */
    public static int getClassificationColor(int color, boolean background) {
        return color == 1 ? us.zoom.videomeetings.R.color.zm_classification_default_threads
                : us.zoom.videomeetings.R.color.zm_classification_other_threads;
    }

    /** A SIP extension: 3 to 6 digits. */
    public static boolean isSipNumber(String s) {
        return s != null && s.matches("\\d{3,6}");
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && s.matches("\\+?\\d{7,15}");
    }

    /** A meeting number: 9 to 11 digits (checked after phone numbers, so only a leading 0-less form). */
    public static boolean isMeetingNumber(String s) {
        return s != null && s.matches("\\d{9,11}");
    }

    /** Digits enough for a meeting number, more than an exact one has. */
    public static boolean isMeetingNumberLike(String s) {
        return s != null && s.matches("\\d{9,}");
    }

    /** A group whose owner restricts who may post or act in it. */
    public static boolean isRestrictedGroup(String groupId) {
        com.belrozo.videobox.ptapp.mm.ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        com.belrozo.videobox.ptapp.mm.ZoomGroup group = messenger == null ? null : messenger.getGroupById(groupId);
        return group != null && group.isBroadcast();
    }

    /** The signed-in user may post in the group: a member, and not a broadcast group they don't own. */
    public static boolean canPostInGroup(String groupId) {
        com.belrozo.videobox.ptapp.mm.ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        com.belrozo.videobox.ptapp.mm.ZoomGroup group = messenger == null ? null : messenger.getGroupById(groupId);
        return group != null && group.amIInGroup() && (!group.isBroadcast() || group.isGroupOperatorable());
    }

    /** Where a message's file is downloaded to: the app's files, by chat and message. */
    public static String getDownloadFilePath(String sessionId, String messageId, long fileIndex) {
        java.io.File dir = new java.io.File(com.belrozo.videobox.VideoBoxApplication.getNonNullInstance().getFilesDir(),
                "im/" + sessionId);
        dir.mkdirs();
        return new java.io.File(dir, messageId + "_" + fileIndex).getPath();
    }
}
