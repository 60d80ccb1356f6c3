/*
 * Stand-in for the meeting SDK's native usage tracking (outside code that can't be had here): the
 * events go to the device log only.
 */
package com.belrozo.videobox.ptapp;

import android.util.Log;

public final class ZoomLogEventTracking {
    private static final String TAG = "ZoomLogEventTracking";

    private ZoomLogEventTracking() {
    }

    public static void eventTrackChatSearch(String sessionId) {
        Log.i(TAG, "chat search " + sessionId);
    }

    public static void eventTrackChatHeaderVideoCall(String sessionId) {
        Log.i(TAG, "header video call " + sessionId);
    }

    public static void eventTrackChatHeaderAudioCall(boolean isGroup) {
        Log.i(TAG, "header audio call group=" + isGroup);
    }

    public static void eventTrackOpenFile(boolean isGroup) {
        Log.i(TAG, "open file group=" + isGroup);
    }

    public static void eventTrackWhiteboardPreview(String source) {
        Log.i(TAG, "whiteboard preview " + source);
    }
}
