package us.zoom.proguard;

/** The account's rules on chat features. */
public final class ChatFeatureUtils {
    private ChatFeatureUtils() {
    }

    /** Whether the account lets only some members start meetings from chats; not so for this account. */
    public static boolean isMeetingControlled() {
        return false;
    }
}
