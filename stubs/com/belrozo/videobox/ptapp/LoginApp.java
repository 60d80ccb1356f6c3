/*
 * Stand-in for the meeting SDK's native app engine (outside code that can't be had here): its
 * sign-in part. The seed's user is signed in (as the messenger is), with a kept local token of the
 * account-and-password kind (100; 101 is single sign-on). Results come later through PTUI's app
 * events on the main thread: 0 a sign-in result, 1 a sign-out result.
 */
package com.belrozo.videobox.ptapp;

import android.os.Handler;
import android.os.Looper;

public class LoginApp {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int loginType = 100;
    private boolean loggedIn = true;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** The kind of the kept local token, 0 when none is kept. */
    public int getLoginType() {
        return loginType;
    }

    public int loginZoomWithLocalTokenForType(int type) {
        return loginWithLocalToken(type);
    }

    public int loginSSOWithLocalToken() {
        return loginWithLocalToken(101);
    }

    private int loginWithLocalToken(int type) {
        if (loginType != type) {
            return 1;
        }
        loggedIn = true;
        handler.post(() -> PTUI.getInstance().sinkPTAppEvent(0, 0));
        return 0;
    }

    /** Signs out and drops the local token. */
    public void logout(int reason) {
        loggedIn = false;
        loginType = 0;
        handler.post(() -> PTUI.getInstance().sinkPTAppEvent(1, 0));
    }
}
