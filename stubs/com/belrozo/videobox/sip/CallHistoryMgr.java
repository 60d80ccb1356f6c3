/*
 * Stand-in for the meeting SDK's native phone engine (outside code that can't be had here): the
 * call history, in memory (empty until calls are recorded).
 */
package com.belrozo.videobox.sip;

import java.util.LinkedHashMap;
import java.util.Map;

public class CallHistoryMgr {
    private final Map<String, CallHistory> histories = new LinkedHashMap<>();

    public CallHistory getCallHistoryById(String id) {
        return id == null ? null : histories.get(id);
    }

    public void addCallHistory(CallHistory history) {
        histories.put(history.getId(), history);
    }
}
