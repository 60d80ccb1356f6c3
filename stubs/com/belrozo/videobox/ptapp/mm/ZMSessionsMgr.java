/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the chat list's state; the seeded sessions carry their unread counts from the start.
 */
package com.belrozo.videobox.ptapp.mm;

public class ZMSessionsMgr {
    private static final ZMSessionsMgr instance = new ZMSessionsMgr();

    public static ZMSessionsMgr getInstance() {
        return instance;
    }

    public boolean isSessionUnreadCountReady() {
        return true;
    }
}
