package us.zoom.proguard;

import events.EventCenter;

/** Tells the chat screens that the meeting chat changed. */
public final class ChatUiRefresher {
    private ChatUiRefresher() {
    }

    public static void notifyChatUpdated() {
        EventCenter.getInstance().post(new ThreadListChangedEvent());
    }
}
