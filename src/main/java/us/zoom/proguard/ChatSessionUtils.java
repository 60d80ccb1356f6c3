package us.zoom.proguard;

import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

/** Answers about one chat. */
public final class ChatSessionUtils {
    private ChatSessionUtils() {
    }

    /** The chat with oneself (the user's notes). */
    public static boolean isSelfChat(String sessionId) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomBuddy myself = messenger == null ? null : messenger.getMyself();
        return myself != null && StringUtils.isSameString(myself.getJid(), sessionId);
    }

    /** The chat as the input bar sets itself up for it; null when the chat is unknown. */
    public static ZoomChatSession getSessionState(String sessionId) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger == null ? null : messenger.getSessionById(sessionId);
    }

    /** The chat with oneself can be opened at a message when the messenger holds it. */
    public static boolean canJumpToSelfSession(String sessionId) {
        return getSessionState(sessionId) != null;
    }
}
