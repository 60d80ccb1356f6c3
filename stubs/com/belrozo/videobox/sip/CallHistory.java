/*
 * Stand-in for the meeting SDK's native phone engine (outside code that can't be had here): one
 * entry of the call history.
 */
package com.belrozo.videobox.sip;

public class CallHistory {
    private final String id;
    private final String number;

    public CallHistory(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
