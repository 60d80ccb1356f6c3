package us.zoom.proguard;

/** The account's chat mode: 1 messaging, 2 meeting chat only (rooms are invited, not met). */
public final class ChatModeHelper {
    private ChatModeHelper() {
    }

    public static int getChatMode() {
        return 1;
    }
}
