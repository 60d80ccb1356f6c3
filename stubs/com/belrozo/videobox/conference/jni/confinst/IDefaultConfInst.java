/*
 * Stand-in for the meeting SDK's native meeting engine (outside code that can't be had here):
 * the running meeting instance: connection, topic, the meeting's chat rules and its DLP check,
 * all read from the meeting seed.
 */
package com.belrozo.videobox.conference.jni.confinst;

import com.belrozo.videobox.confapp.ConfAppProtos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class IDefaultConfInst {
    private final IDefaultConfContext context;

    public IDefaultConfInst(IDefaultConfContext context) {
        this.context = context;
    }

    private JSONObject chat() {
        JSONObject chat = context.getSeed().optJSONObject("chat");
        return chat != null ? chat : new JSONObject();
    }

    public boolean isConfConnected() {
        return true;
    }

    public String getMeetingTopic() {
        return context.getMeetingItem().getTopic();
    }

    public boolean isMyDlpEnabled() {
        return chat().optJSONObject("dlp") != null;
    }

    public boolean isAllowAttendeeOrWaitingRoomerChat() {
        return chat().optBoolean("attendeeChat", true);
    }

    /** Checks a chat text against the meeting's DLP keywords: 3 if it holds a blocked one, 2 a warned one, else 1. */
    public ConfAppProtos.DLPCheckResult dlpCheckAndReport(String text, String recipientName) {
        JSONObject dlp = chat().optJSONObject("dlp");
        String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
        if (dlp != null) {
            if (holds(lower, dlp.optJSONArray("block"))) {
                return new ConfAppProtos.DLPCheckResult(3);
            }
            if (holds(lower, dlp.optJSONArray("warn"))) {
                return new ConfAppProtos.DLPCheckResult(2);
            }
        }
        return new ConfAppProtos.DLPCheckResult(1);
    }

    private static boolean holds(String text, JSONArray words) {
        for (int i = 0; words != null && i < words.length(); i++) {
            if (text.contains(words.optString(i).toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
