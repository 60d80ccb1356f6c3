/*
 * Stand-in for the meeting SDK's native app engine (outside code that can't be had here): its SDK
 * part, which authenticates the host app with the SDK's licence server, keeps the web domain the
 * engine talks to and builds single-sign-on addresses. The licence server can't be had: every
 * authentication is refused (answer REFUSED, after the request returns, on the main thread).
 */
package com.belrozo.videobox.ptapp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SdkApp {
    /** The licence server's answer to every authentication. */
    public static final int REFUSED = 3023;
    private static final int NOT_AUTHENTICATED = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int authResult = NOT_AUTHENTICATED;
    private String domain;
    private PTAppAPI4SDKSinkUI sink;

    public void setPTAppAPI4SDKSnk(PTAppAPI4SDKSinkUI sink) {
        this.sink = sink;
    }

    /** Sends the request; false when there are no credentials to send. */
    public boolean sdk_Auth(String appKey, String appSecret, String jwtToken) {
        if (TextUtils.isEmpty(jwtToken) && (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret))) {
            return false;
        }
        handler.post(() -> {
            authResult = REFUSED;
            PTUI.getInstance().sinkSDKAuth(authResult);
        });
        return true;
    }

    public int getSdkAuthResult() {
        return authResult;
    }

    public void configZoomDomain(String domain) {
        this.domain = domain;
    }

    /** Without force, the domain is not switched while a user is signed in. */
    public boolean switchDomain(String domain, boolean force) {
        if (!force && ZmPTApp.getInstance().getLoginApp().isLoggedIn()) {
            return false;
        }
        this.domain = domain;
        return true;
    }

    /** The sign-in page of the configured domain that sends the browser back to redirectUrl. */
    public String generateSSOLoginURL(String redirectUrl) {
        if (domain == null) {
            return null;
        }
        try {
            return domain + "/sso/login?redirect_uri=" + URLEncoder.encode(redirectUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The sign-in server can't be had, so no answer it sends back is taken. */
    public boolean handleSSOLoginURIProtocol(String url) {
        return false;
    }
}
