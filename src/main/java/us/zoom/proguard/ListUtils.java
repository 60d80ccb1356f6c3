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
}
