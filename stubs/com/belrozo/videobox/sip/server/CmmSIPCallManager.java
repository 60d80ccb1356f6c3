/*
 * Stand-in for the meeting SDK's native phone engine (outside code that can't be had here): the
 * SIP call manager, here only the registration of PBX event listeners, which it hands on to the
 * engine's SIP event hub.
 */
package com.belrozo.videobox.sip.server;

public class CmmSIPCallManager {
    private static final CmmSIPCallManager instance = new CmmSIPCallManager();

    public static CmmSIPCallManager getInstance() {
        return instance;
    }

    public void addListener(SIPCallEventListenerUI.ISIPCallEventListener listener) {
        SIPCallEventListenerUI.getInstance().addListener(listener);
    }

    public void removeListener(SIPCallEventListenerUI.ISIPCallEventListener listener) {
        SIPCallEventListenerUI.getInstance().removeListener(listener);
    }

    // The account has no phone plan in the stand-in: no SIP calls, no cloud PBX, so no call runs.

    public boolean isSipCallEnabled() {
        return false;
    }

    public boolean isCloudPbxEnabled() {
        return false;
    }

    public boolean hasActiveCall() {
        return false;
    }

    public void hangupAllCalls() {
    }
}
