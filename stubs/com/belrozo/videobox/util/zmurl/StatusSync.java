/*
 * Stand-in for the meeting SDK's native engine (outside code that can't be had here):
 * the synced user status; here whether meeting chat notifications are muted.
 */
package com.belrozo.videobox.util.zmurl;

public class StatusSync {
    private static final StatusSync instance = new StatusSync();
    private boolean chatMuted;

    public static StatusSync getInstance() {
        return instance;
    }

    public boolean isChatMuted() {
        return chatMuted;
    }

    public void setChatMuted(boolean muted) {
        chatMuted = muted;
    }
}
