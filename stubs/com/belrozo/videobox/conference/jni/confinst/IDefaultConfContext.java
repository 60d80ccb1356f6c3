/*
 * Stand-in for the meeting SDK's native meeting engine (outside code that can't be had here):
 * the context of the meeting the user is in, loaded from the seed file that the system property
 * "videobox.meeting.seed" names (by default meeting_seed.json beside this file).
 */
package com.belrozo.videobox.conference.jni.confinst;

import com.belrozo.videobox.ptapp.MeetingInfoProtos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class IDefaultConfContext {
    private final MeetingInfoProtos.MeetingInfoProto meetingItem;
    private JSONObject seed = new JSONObject();

    private IDefaultConfContext(MeetingInfoProtos.MeetingInfoProto meetingItem) {
        this.meetingItem = meetingItem;
    }

    /** The current meeting's context. */
    public static IDefaultConfContext load() {
        String path = System.getProperty("videobox.meeting.seed",
                "stubs/com/belrozo/videobox/conference/jni/confinst/meeting_seed.json");
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            List<MeetingInfoProtos.CountryCode> countries = new ArrayList<>();
            JSONArray list = seed.getJSONArray("callinCountries");
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                countries.add(new MeetingInfoProtos.CountryCode(c.getString("id"), c.getString("name"), c.getString("code")));
            }
            IDefaultConfContext context = new IDefaultConfContext(new MeetingInfoProtos.MeetingInfoProto(
                    seed.getLong("meetingNumber"), seed.getString("topic"), countries));
            context.seed = seed;
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("meeting seed " + path, e);
        }
    }

    public MeetingInfoProtos.MeetingInfoProto getMeetingItem() {
        return meetingItem;
    }

    /** The seed this meeting was loaded from (the engine's whole state). */
    public JSONObject getSeed() {
        return seed;
    }

    public boolean isWebinar() {
        return seed.optBoolean("webinar");
    }

    public boolean isPrivateChatOFF() {
        return seed.optJSONObject("chat") != null && seed.optJSONObject("chat").optBoolean("privateChatOff");
    }

    public boolean isE2EEncMeeting() {
        return seed.optBoolean("e2ee");
    }

    public boolean isDisplayWebinarChatSettingEnabled() {
        return seed.optJSONObject("chat") != null && seed.optJSONObject("chat").optBoolean("webinarChatSetting", true);
    }

    /** Whom a webinar attendee chats to by default: 1 everyone, 2 the hosts and panelists. */
    public int getAttendeeDefaultChatTo() {
        return seed.optJSONObject("chat") != null ? seed.optJSONObject("chat").optInt("attendeeDefaultChatTo", 2) : 2;
    }

    public String getConfUserAccountId() {
        return seed.optString("accountId");
    }
}
