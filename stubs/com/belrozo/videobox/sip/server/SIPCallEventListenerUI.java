/*
 * Stand-in for the meeting SDK's native phone engine (outside code that can't be had here): the
 * hub that hands the engine's SIP/PBX callbacks to every registered listener.
 */
package com.belrozo.videobox.sip.server;

import com.belrozo.videobox.ptapp.PhoneProtos;

import java.util.ArrayList;
import java.util.List;

public class SIPCallEventListenerUI {
    public interface ISIPCallEventListener {
        void OnPBXFeatureOptionsChanged(List<PhoneProtos.CmmPBXFeatureOptionBit> options);

        void OnPBXUserStatusChange(int status);

        void OnRequestDoneForQueryPBXUserInfo(boolean success);

        void OnRequestDoneForUpdatePBXFeatureOptions(boolean success, List<PhoneProtos.CmmPBXFeatureOptionBit> options);
    }

    public static class PbxCallEventAdapter implements ISIPCallEventListener {
        @Override
        public void OnPBXFeatureOptionsChanged(List<PhoneProtos.CmmPBXFeatureOptionBit> options) {
        }

        @Override
        public void OnPBXUserStatusChange(int status) {
        }

        @Override
        public void OnRequestDoneForQueryPBXUserInfo(boolean success) {
        }

        @Override
        public void OnRequestDoneForUpdatePBXFeatureOptions(boolean success, List<PhoneProtos.CmmPBXFeatureOptionBit> options) {
        }
    }

    private static final SIPCallEventListenerUI instance = new SIPCallEventListenerUI();
    private final List<ISIPCallEventListener> listeners = new ArrayList<>();

    public static SIPCallEventListenerUI getInstance() {
        return instance;
    }

    public void addListener(ISIPCallEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ISIPCallEventListener listener) {
        listeners.remove(listener);
    }

    public void OnPBXFeatureOptionsChanged(List<PhoneProtos.CmmPBXFeatureOptionBit> options) {
        for (ISIPCallEventListener listener : new ArrayList<>(listeners)) {
            listener.OnPBXFeatureOptionsChanged(options);
        }
    }

    public void OnPBXUserStatusChange(int status) {
        for (ISIPCallEventListener listener : new ArrayList<>(listeners)) {
            listener.OnPBXUserStatusChange(status);
        }
    }
}
