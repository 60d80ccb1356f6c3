/*
 * Stand-in for the meeting SDK's native phone engine (outside code that can't be had here): sends
 * SMS/MMS from the user's PBX number. Here a sent message is stored in the conversation in memory
 * and its id returned; nothing leaves the device.
 */
package com.belrozo.videobox.sip.server;

import java.util.List;

public class PbxMessageManager {
    private static final PbxMessageManager instance = new PbxMessageManager();
    private final IPBXMessageDataAPI dataAPI = new IPBXMessageDataAPI();

    public static PbxMessageManager getInstance() {
        return instance;
    }

    public IPBXMessageDataAPI getMessageDataAPI() {
        return dataAPI;
    }

    /** Stores the message; the id of it, or null when there is nothing to send or no sender. */
    public String requestSendMessage(String sessionId, String text, List<String> images, String fromNumber,
                                     List<String> recipients, boolean isNewSession) {
        boolean empty = (text == null || text.trim().isEmpty()) && (images == null || images.isEmpty());
        if (sessionId == null || fromNumber == null || fromNumber.isEmpty() || empty) {
            return null;
        }
        return dataAPI.add(sessionId, text, images, fromNumber, recipients);
    }
}
