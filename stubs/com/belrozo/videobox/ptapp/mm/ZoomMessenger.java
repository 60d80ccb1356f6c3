/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here).
 * It keeps the signed-in user's contacts, groups and chats in memory, loaded from
 * messenger_seed.json beside this file (ZmPTApp names the path), stores what the UI asks of it,
 * and answers requests that the real engine answers later through the listener callbacks of
 * ZoomMessengerUIListenerMgr: the request returns at once, the result is posted to the main thread.
 */
package com.belrozo.videobox.ptapp.mm;

import android.os.Handler;
import android.os.Looper;

import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.ThreadDataProvider;
import com.belrozo.videobox.ptapp.ZoomMessengerUIListenerMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ZoomMessenger {
    private final String myJid;
    private final Map<String, ZoomBuddy> buddies = new LinkedHashMap<>();
    private final Map<String, ZoomGroup> groups = new LinkedHashMap<>();
    private final Map<String, ZoomChatSession> sessions = new LinkedHashMap<>();
    private final List<IMProtos.ChatClassificationInfo> serverClassifications = new ArrayList<>();
    private final List<IMProtos.ChatClassificationInfo> classifications = new ArrayList<>();
    private final ThreadDataProvider threadDataProvider = new ThreadDataProvider(this);
    private final ZoomMessageTemplate messageTemplate = new ZoomMessageTemplate(this);
    private final NotificationSettingMgr notificationSettingMgr;
    private final MMFileContentMgr fileContentMgr = new MMFileContentMgr();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ZoomMessenger(JSONObject seed) throws JSONException {
        myJid = seed.getString("myself");
        notificationSettingMgr = new NotificationSettingMgr(seed.optBoolean("keepAllUnreadChannelOnTop"));
        JSONArray buddyList = seed.getJSONArray("buddies");
        for (int i = 0; i < buddyList.length(); i++) {
            JSONObject b = buddyList.getJSONObject(i);
            buddies.put(b.getString("jid"), new ZoomBuddy(b.getString("jid"), b.getString("name"),
                    b.optString("email"), b.optBoolean("robot"), b.optBoolean("zoomRoom"), b.optBoolean("auditRobot"),
                    b.optString("robotCmdPrefix"), b.optInt("accountStatus")));
        }
        JSONArray groupList = seed.getJSONArray("groups");
        for (int i = 0; i < groupList.length(); i++) {
            JSONObject g = groupList.getJSONObject(i);
            ZoomGroup group = new ZoomGroup(g.getString("id"), g.getString("name"), g.optBoolean("broadcast"));
            JSONArray members = g.getJSONArray("members");
            for (int j = 0; j < members.length(); j++) {
                group.memberJids.add(members.getString(j));
            }
            groups.put(group.groupID, group);
        }
        JSONArray sessionList = seed.getJSONArray("sessions");
        for (int i = 0; i < sessionList.length(); i++) {
            addSession(sessionList.getJSONObject(i));
        }
        JSONArray levels = seed.getJSONArray("classifications");
        for (int i = 0; i < levels.length(); i++) {
            JSONObject c = levels.getJSONObject(i);
            serverClassifications.add(new IMProtos.ChatClassificationInfo(c.getString("id"), c.getString("name"), c.getInt("type")));
        }
    }

    private void addSession(JSONObject s) throws JSONException {
        ZoomChatSession session = new ZoomChatSession(this, s.getString("id"), s.optBoolean("group"));
        session.alwaysOnTop = s.optBoolean("alwaysOnTop");
        session.priority = s.optInt("priority");
        session.silenced = s.optBoolean("silenced");
        session.unreadCount = s.optInt("unread");
        session.importantUnread = s.optBoolean("importantUnread");
        session.lastUpdateTime = s.optLong("lastUpdate");
        JSONArray markUnread = s.optJSONArray("markUnread");
        for (int i = 0; markUnread != null && i < markUnread.length(); i++) {
            session.markUnreadIds.add(markUnread.getString(i));
        }
        JSONArray starred = s.optJSONArray("starred");
        for (int i = 0; starred != null && i < starred.length(); i++) {
            session.starredIds.add(starred.getString(i));
        }
        JSONArray messages = s.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            ZoomMessage message = new ZoomMessage(session.sessionId, m.getString("id"), m.getString("sender"),
                    m.getString("body"), m.getLong("time"), m.optString("thread", null), m.optInt("state", 3),
                    m.optBoolean("e2e"));
            JSONObject file = m.optJSONObject("file");
            if (file != null) {
                message.fileIDs.add(new ZoomMessage.FileID(file.getString("webId")));
            }
            JSONArray reactions = m.optJSONArray("reactions");
            for (int j = 0; reactions != null && j < reactions.length(); j++) {
                JSONObject r = reactions.getJSONObject(j);
                List<String> senders = new ArrayList<>();
                for (int k = 0; k < r.getJSONArray("senders").length(); k++) {
                    senders.add(r.getJSONArray("senders").getString(k));
                }
                message.reactions.put(r.getString("emoji"), senders);
            }
            session.messages.add(message);
        }
        JSONObject pinned = s.optJSONObject("pinned");
        if (pinned != null) {
            session.topPin = new IMProtos.PinMessageInfo(new IMProtos.MessageInfo(pinned.getString("id")),
                    pinned.getString("pinner"), pinned.optBoolean("top"));
        }
        sessions.put(session.sessionId, session);
    }

    public ZoomBuddy getMyself() {
        return buddies.get(myJid);
    }

    public ZoomBuddy getBuddyWithJID(String jid) {
        return jid == null ? null : buddies.get(jid);
    }

    public ZoomGroup getGroupById(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    public ZoomChatSession getSessionById(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public List<ZoomChatSession> getAllSessions() {
        return new ArrayList<>(sessions.values());
    }

    public ThreadDataProvider getThreadDataProvider() {
        return threadDataProvider;
    }

    public ZoomMessageTemplate getMessageTemplate() {
        return messageTemplate;
    }

    public NotificationSettingMgr getNotificationSettingMgr() {
        return notificationSettingMgr;
    }

    public MMFileContentMgr getFileContentMgr() {
        return fileContentMgr;
    }

    /** Ids of the messages of a chat whose sending failed, oldest first. */
    public List<String> getSendFailedMessages(String sessionId) {
        List<String> ids = new ArrayList<>();
        ZoomChatSession session = getSessionById(sessionId);
        if (session != null) {
            for (ZoomMessage message : session.messages) {
                if (message.state == ZoomMessage.STATE_SEND_FAILED) {
                    ids.add(message.messageID);
                }
            }
        }
        return ids;
    }

    public boolean isStarMessage(String sessionId, long serverTime) {
        ZoomChatSession session = getSessionById(sessionId);
        if (session == null) {
            return false;
        }
        for (ZoomMessage message : session.messages) {
            if (message.serverSideTime == serverTime && session.starredIds.contains(message.messageID)) {
                return true;
            }
        }
        return false;
    }

    /** Decrypts an end-to-end message held back for want of its key; false if there is none. */
    public boolean e2eTryDecodeMessage(String sessionId, String messageId) {
        ZoomChatSession session = getSessionById(sessionId);
        ZoomMessage message = session == null ? null : session.getMessageById(messageId);
        if (message == null || !message.e2e) {
            return false;
        }
        message.state = ZoomMessage.STATE_DECRYPTED;
        return true;
    }

    /** The classification levels synced from the account; empty until they are fetched. */
    public List<IMProtos.ChatClassificationInfo> getClassificationLevels() {
        return new ArrayList<>(classifications);
    }

    public IMProtos.ChatClassificationInfo getClassificationLevel(String id) {
        for (IMProtos.ChatClassificationInfo info : classifications) {
            if (info.getId().equals(id)) {
                return info;
            }
        }
        return null;
    }

    /** Syncs the levels; the result comes by Indicate_FetchChatClassificationsResult. */
    public String fetchChatClassificationLevels() {
        String requestId = UUID.randomUUID().toString();
        handler.post(() -> {
            classifications.clear();
            classifications.addAll(serverClassifications);
            ZoomMessengerUIListenerMgr.getInstance().Indicate_FetchChatClassificationsResult(
                    new IMProtos.ChatClassificationListInfo(classifications));
        });
        return requestId;
    }

    /** A robot's welcome message, added to its chat. */
    void addRobotMessage(ZoomChatSession session, String body) {
        long now = System.currentTimeMillis();
        session.messages.add(new ZoomMessage(session.sessionId, UUID.randomUUID().toString(), session.sessionId,
                body, now, null, 3, false));
        session.lastUpdateTime = now;
    }
}
