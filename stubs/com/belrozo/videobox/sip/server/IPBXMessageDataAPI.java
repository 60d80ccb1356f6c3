/*
 * Stand-in for the meeting SDK's native phone engine (outside code that can't be had here): the
 * PBX SMS conversations, in memory, newest message first.
 */
package com.belrozo.videobox.sip.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public class IPBXMessageDataAPI {
    private final Map<String, List<IPBXMessage>> sessions = new LinkedHashMap<>();
    private final Map<String, String> sessionPeers = new LinkedHashMap<>();

    public int getMessageCount(String sessionId) {
        List<IPBXMessage> messages = sessions.get(sessionId);
        return messages == null ? 0 : messages.size();
    }

    public IPBXMessage getMessageByIndex(String sessionId, int index) {
        List<IPBXMessage> messages = sessions.get(sessionId);
        return messages == null || index < 0 || index >= messages.size() ? null : messages.get(index);
    }

    /** The conversation between a number and these recipients, opened if there is none yet. */
    public String getSessionIdByPeers(String fromNumber, List<String> recipients) {
        if (fromNumber == null || recipients == null || recipients.isEmpty()) {
            return null;
        }
        String key = fromNumber + "|" + new TreeSet<>(recipients);
        String sessionId = sessionPeers.get(key);
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            sessionPeers.put(key, sessionId);
            sessions.put(sessionId, new ArrayList<>());
        }
        return sessionId;
    }

    String add(String sessionId, String text, List<String> images, String fromNumber, List<String> recipients) {
        List<IPBXMessage> messages = sessions.get(sessionId);
        if (messages == null) {
            messages = new ArrayList<>();
            sessions.put(sessionId, messages);
        }
        List<String> peers = recipients;
        if ((peers == null || peers.isEmpty()) && !messages.isEmpty()) {
            peers = new ArrayList<>();
            for (com.belrozo.videobox.ptapp.PhoneProtos.PBXMessageContact contact : messages.get(0).getContacts()) {
                peers.add(contact.getPhoneNumber());
            }
        }
        String id = UUID.randomUUID().toString();
        messages.add(0, new IPBXMessage(id, text, fromNumber, peers == null ? new ArrayList<>() : peers, images));
        return id;
    }
}
