package us.zoom.proguard;

import org.json.JSONArray;
import org.json.JSONObject;

/** The meeting chat's modes, from the meeting's chat settings: off, disabled in the meeting, disabled by DLP, legal notice. */
public final class ConfUiModeHelper {
    private ConfUiModeHelper() {
    }

    private static JSONObject chat() {
        JSONObject chat = ConfMeetingManager.getInstance().getConfContext().getSeed().optJSONObject("chat");
        return chat != null ? chat : new JSONObject();
    }

    /** The chat is switched off for this user (view only). */
    public static boolean isChatOff() {
        return chat().optBoolean("chatOff");
    }

    public static boolean isChatDisabledInMeeting() {
        return chat().optBoolean("disabledInMeeting");
    }

    public static boolean isDlpChatDisabled() {
        return chat().optBoolean("dlpDisabled");
    }

    public static boolean isChatDisabled() {
        return isChatDisabledInMeeting() || isDlpChatDisabled();
    }

    /** The input is shown whenever the chat is not off; the role rules then narrow it. */
    public static boolean isChatInputAllowed() {
        return !isChatOff();
    }

    public static boolean canChatWithHost() {
        return chat().optBoolean("hostChat", true);
    }

    /** The legal notice's two ids; 0s when the meeting shows none. */
    public static int[] getLegalNoticeIds() {
        JSONArray ids = chat().optJSONArray("legalNotice");
        return new int[] {ids != null ? ids.optInt(0) : 0, ids != null ? ids.optInt(1) : 0};
    }
}
