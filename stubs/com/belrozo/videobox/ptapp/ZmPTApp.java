/*
 * Stand-in for the meeting SDK's native app engine (outside code that can't be had here): the
 * process-wide entry to the engine's parts. The messenger is loaded, signed in as the seed's user,
 * from the seed file that the system property "videobox.engine.seed" names (by default
 * messenger_seed.json beside ZoomMessenger in stubs/).
 */
package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ZmPTApp {
    private static final ZmPTApp instance = new ZmPTApp();
    private ZoomMessenger messenger;

    public static ZmPTApp getInstance() {
        return instance;
    }

    public synchronized ZoomMessenger getZoomMessenger() {
        if (messenger == null) {
            String path = System.getProperty("videobox.engine.seed",
                    "stubs/com/belrozo/videobox/ptapp/mm/messenger_seed.json");
            try {
                messenger = new ZoomMessenger(new JSONObject(
                        new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException("messenger seed " + path, e);
            }
        }
        return messenger;
    }

    private final CommonApp commonApp = new CommonApp();
    private final SipApp sipApp = new SipApp();

    public CommonApp getCommonApp() {
        return commonApp;
    }

    public SipApp getSipApp() {
        return sipApp;
    }

    /** The engine's app-wide services. */
    public class CommonApp {
        /** A web page of the service by its type; none is configured here. */
        public String getURLByType(int type) {
            return null;
        }

        public com.belrozo.videobox.ptapp.mm.NotificationSettingMgr getNotificationSettingMgr() {
            return getZoomMessenger().getNotificationSettingMgr();
        }
    }

    /** The engine's phone part. */
    public static class SipApp {
        private final com.belrozo.videobox.sip.CallHistoryMgr callHistoryMgr = new com.belrozo.videobox.sip.CallHistoryMgr();

        public com.belrozo.videobox.sip.CallHistoryMgr getCallHistoryMgr() {
            return callHistoryMgr;
        }
    }

    private final SdkApp sdkApp = new SdkApp();
    private final LoginApp loginApp = new LoginApp();

    public SdkApp getSdkApp() {
        return sdkApp;
    }

    public LoginApp getLoginApp() {
        return loginApp;
    }
}
