package com.belrozo.videobox.util;

import android.net.Uri;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import us.zoom.core.helper.ZMLog;

/**
 * The actions of a robot message's buttons, written "action?key=value&...": copy a message into
 * the input, send a message, or send an HTTP request to the robot's server.
 */
public final class ZMActionMsgUtil {
    private static final String TAG = "ZMActionMsgUtil";

    public enum ActionType {
        COPYMSG, SENDMSG, SENDHTTPMSG;

        /** The action's kind; null for one not known. */
        public static ActionType parseType(String action) {
            if (action == null) {
                return null;
            }
            int q = action.indexOf('?');
            String name = (q < 0 ? action : action.substring(0, q)).trim().toUpperCase(java.util.Locale.ROOT);
            for (ActionType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    private ZMActionMsgUtil() {
    }

    /** The action's parameters; null when it has none. */
    public static Map<String, String> parseParams(String action) {
        if (action == null || action.indexOf('?') < 0) {
            return null;
        }
        Uri uri = Uri.parse("action://a" + action.substring(action.indexOf('?')));
        Map<String, String> params = new LinkedHashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }
        return params;
    }

    /** Posts the parameters (but "url") as a form to the "url" parameter, off the main thread. */
    public static void sendHttpRequest(Map<String, String> params) {
        String target = params == null ? null : params.get("url");
        if (target == null) {
            return;
        }
        new Thread(() -> {
            try {
                Uri.Builder form = new Uri.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (!"url".equals(e.getKey())) {
                        form.appendQueryParameter(e.getKey(), e.getValue());
                    }
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                try {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        String body = form.build().getEncodedQuery();
                        out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
                    }
                    ZMLog.d(TAG, "action request answered " + conn.getResponseCode());
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                ZMLog.e(TAG, "action request failed: " + e);
            }
        }).start();
    }
}
