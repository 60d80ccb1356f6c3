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
    private final ZoomPersonalFolderMgr personalFolderMgr = new ZoomPersonalFolderMgr();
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
        JSONArray folders = seed.getJSONArray("folders");
        for (int i = 0; i < folders.length(); i++) {
            JSONObject f = folders.getJSONObject(i);
            List<String> members = new ArrayList<>();
            for (int j = 0; j < f.getJSONArray("members").length(); j++) {
                members.add(f.getJSONArray("members").getString(j));
            }
            personalFolderMgr.addFolder(IMProtos.PersonalFolderInfo.newBuilder().setFolderId(f.getString("id"))
                    .setName(f.getString("name")).setIndex(f.getInt("index")).addAllMembers(members).build());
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
        session.classificationId = s.optString("classification", null);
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
                    m.getString("body"), m.getLong("time"), m.optString("thread", null), m.optInt("state", ZoomMessage.STATE_SENT),
                    m.optBoolean("e2e"));
            message.msgType = m.optInt("type");
            JSONObject file = m.optJSONObject("file");
            if (file != null) {
                message.fileIDs.add(new ZoomMessage.FileID(file.getString("webId")));
                message.playableVideo = file.optBoolean("playableVideo");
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
            session.topPin = new IMProtos.PinMessageInfo(new IMProtos.MessageInfo(pinned.getString("id"),
                    session.getMessageById(pinned.getString("id")).serverSideTime),
                    pinned.getString("pinner"), pinned.optBoolean("top"));
        }
        JSONArray pinHistory = s.optJSONArray("pinHistory");
        for (int i = 0; pinHistory != null && i < pinHistory.length(); i++) {
            JSONObject pin = pinHistory.getJSONObject(i);
            ZoomMessage message = session.getMessageById(pin.getString("id"));
            session.pinHistory.add(new IMProtos.PinMessageInfo(new IMProtos.MessageInfo(message.messageID,
                    message.serverSideTime), pin.getString("pinner"), false));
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
        List<ZoomChatSession> all = new ArrayList<>(sessions.values());
        // the meeting's chat is the meeting's, not one of the user's chats
        all.remove(sessions.get(getSeesionID()));
        return all;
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

    public ZoomPersonalFolderMgr getZoomPersonalFolderMgr() {
        return personalFolderMgr;
    }

    /** The engine here keeps its data in this process, so it is never cut off from it. */
    public boolean isConnectionGood() {
        return true;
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
                body, now, null, ZoomMessage.STATE_SENT, false));
        session.lastUpdateTime = now;
    }

    // ---- Chat screens: sending, message actions and the account's chat options ----

    private final java.util.Set<String> blockedJids = new java.util.HashSet<>();
    private final MentionGroupMgr mentionGroupMgr = new MentionGroupMgr();
    private final EmbeddedFileIntegrationMgr embeddedFileIntegrationMgr = new EmbeddedFileIntegrationMgr();
    private IMProtos.RobotCommand lastUsedRobotCommand;

    public ZoomChatSession findSessionById(String sessionId) {
        return getSessionById(sessionId);
    }

    public boolean blockUserIsBlocked(String jid) {
        return jid != null && blockedJids.contains(jid);
    }

    public boolean deleteSession(String sessionId) {
        return sessionId != null && sessions.remove(sessionId) != null;
    }

    /**
     * Stores a message the user sends and returns its id; null when the chat is unknown or the
     * user is no longer a member of the group.
     */
    public String sendMessage(SendMessageParamBean param, boolean notify) {
        ZoomChatSession session = param == null ? null : getSessionById(param.sessionID);
        ZoomBuddy myself = getMyself();
        if (session == null || myself == null) {
            return null;
        }
        if (session.isGroup()) {
            ZoomGroup group = session.getSessionGroup();
            if (group == null || !group.amIInGroup()) {
                return null;
            }
        }
        String body = param.body;
        if (param.file != null && body == null) {
            body = new java.io.File(param.file).getName();
        }
        if (body == null || (body.isEmpty() && param.file == null)) {
            return null;
        }
        String threadId = param.commentInfo == null ? null : param.commentInfo.getThrId();
        long now = Math.max(System.currentTimeMillis(), session.lastUpdateTime + 1);
        ZoomMessage message = new ZoomMessage(session.sessionId, UUID.randomUUID().toString(), myself.getJid(),
                body, now, threadId, 3, param.e2e);
        message.msgType = param.msgType;
        message.playableVideo = param.playableVideo;
        message.localFilePath = param.file;
        message.meetChatMsgType = param.chatMsgType;
        message.directMsgRecvJid = param.directMsgRecvJid;
        if (param.file != null) {
            message.fileIDs.add(new ZoomMessage.FileID(param.file));
        }
        session.messages.add(message);
        session.lastUpdateTime = now;
        return message.messageID;
    }

    /** A notice of the engine shown in the chat, as a message of no sender. */
    public String insertSystemMessage(String sessionId, String senderJid, String text, long timeSec, boolean notify,
                                      int msgType, Object extra) {
        ZoomChatSession session = getSessionById(sessionId);
        if (session == null) {
            return null;
        }
        ZoomMessage message = new ZoomMessage(sessionId, UUID.randomUUID().toString(), senderJid, text,
                timeSec * 1000, null, 3, false);
        message.msgType = msgType;
        session.messages.add(message);
        return message.messageID;
    }

    /** Removes a message the user sent; false if it is not there or not theirs. */
    public boolean deleteMessage(String sessionId, String messageId) {
        ZoomChatSession session = getSessionById(sessionId);
        ZoomMessage message = session == null ? null : session.getMessageById(messageId);
        ZoomBuddy myself = getMyself();
        if (message == null || myself == null || !myself.getJid().equals(message.senderID)) {
            return false;
        }
        session.messages.remove(message);
        session.markUnreadIds.remove(messageId);
        session.starredIds.remove(messageId);
        return true;
    }

    /** Changes the text of a message the user sent. */
    public boolean editMessage(String sessionId, String messageId, String body) {
        ZoomChatSession session = getSessionById(sessionId);
        ZoomMessage message = session == null ? null : session.getMessageById(messageId);
        ZoomBuddy myself = getMyself();
        if (message == null || myself == null || !myself.getJid().equals(message.senderID) || body == null
                || body.trim().isEmpty()) {
            return false;
        }
        message.body = body;
        return true;
    }

    public boolean pinMessage(String sessionId, String messageId, boolean pin) {
        ZoomChatSession session = getSessionById(sessionId);
        ZoomBuddy myself = getMyself();
        if (session == null || myself == null || session.getMessageById(messageId) == null) {
            return false;
        }
        session.getPinHistory(); // the top pin, replaced or taken off here, stays in the history
        if (pin) {
            session.topPin = new IMProtos.PinMessageInfo(new IMProtos.MessageInfo(messageId,
                    session.getMessageById(messageId).serverSideTime), myself.getJid(), true);
        } else if (session.topPin != null && messageId.equals(session.topPin.getMessage().getGuid())) {
            session.topPin = null;
        }
        return true;
    }

    public boolean starMessage(String sessionId, String messageId, boolean star) {
        ZoomChatSession session = getSessionById(sessionId);
        if (session == null || session.getMessageById(messageId) == null) {
            return false;
        }
        if (star) {
            session.starredIds.add(messageId);
        } else {
            session.starredIds.remove(messageId);
        }
        return true;
    }

    public boolean markMessageAsUnread(String sessionId, String messageId, boolean unread) {
        ZoomChatSession session = getSessionById(sessionId);
        if (session == null || session.getMessageById(messageId) == null) {
            return false;
        }
        if (unread) {
            session.markUnreadIds.add(messageId);
        } else {
            session.markUnreadIds.remove(messageId);
        }
        return true;
    }

    public boolean isStarredMessage(String sessionId, String messageId) {
        ZoomChatSession session = getSessionById(sessionId);
        return session != null && messageId != null && session.starredIds.contains(messageId);
    }

    /** Unread messages of the chats whose notifications are on. */
    public int getTotalUnreadMessageCountBySetting() {
        int total = 0;
        for (ZoomChatSession session : sessions.values()) {
            if (!session.silenced) {
                total += session.unreadCount;
            }
        }
        return total;
    }

    public int getTotalMarkedUnreadMsgCount() {
        int total = 0;
        for (ZoomChatSession session : sessions.values()) {
            total += session.markUnreadIds.size();
        }
        return total;
    }

    /** Contact requests waiting for an answer (none are seeded). */
    public int getUnreadRequestCount() {
        return 0;
    }

    /** The chat apps' message actions; null while no chat app offers any. */
    public com.belrozo.videobox.ptapp.ZMsgProtos.ChatAppMessageShortcuts getChatAppMessageShortcuts() {
        return null;
    }

    public IMProtos.FileIntegrations getListForFileIntegrationShare() {
        return new IMProtos.FileIntegrations();
    }

    public MentionGroupMgr getMentionGroupMgr() {
        return mentionGroupMgr;
    }

    public EmbeddedFileIntegrationMgr getEmbeddedFileIntegrationMgr() {
        return embeddedFileIntegrationMgr;
    }

    public boolean isEnableMentionGroups() {
        return false;
    }

    /** 0: the chat's own storage; 2 and others: a third-party one. */
    public int groupFileStorageType(String sessionId) {
        return 0;
    }

    // The account's chat policy as the seeded account has it: copying allowed (1), files sent
    // separately from text (0), end-to-end encryption off (0), chat on (0).
    public int msgCopyGetOption() {
        return 1;
    }

    public int getFileAndTextMsgOption() {
        return 0;
    }

    public int e2eGetMyOption() {
        return 0;
    }

    public boolean e2eGetCanEditMessage() {
        return true;
    }

    public int imChatGetOption() {
        return 0;
    }

    public boolean isCodeSnippetDisabled() {
        return false;
    }

    /** Signed in on another device with the same stream: never here. */
    public boolean isStreamConflict() {
        return false;
    }

    public boolean isAnyBuddyGroupLarge() {
        return false;
    }

    public void subBuddyTempPresence(List<String> jids) {
    }

    /** Cached ids of trending GIFs; none are cached here. */
    public List<String> checkIfNeedUpdateHotGiphyInfo() {
        return new ArrayList<>();
    }

    public String getHotGiphyInfo(String sessionId, int count) {
        return null;
    }

    public String getGiphyInfoByStr(String query, String sessionId, int count) {
        return null;
    }

    public void setLastUsedRobotCommand(IMProtos.RobotCommand command) {
        lastUsedRobotCommand = command;
    }

    /** Data-loss-prevention check of a text; the seeded account has no policy, so none matches. */
    public IMProtos.DlpPolicyCheckResult dlpCheckPolicy(String content) {
        return new IMProtos.DlpPolicyCheckResult(null, content, null);
    }

    private final List<String> startedMeetings = new ArrayList<>();

    /** Starts a meeting (video or audio only) with the members of a chat; its number, or null. */
    public String startMeetingInChat(String sessionId, boolean video) {
        if (getSessionById(sessionId) == null) {
            return null;
        }
        String number = String.valueOf(100000000L + startedMeetings.size());
        startedMeetings.add(sessionId + "/" + number + (video ? "/video" : "/audio"));
        return number;
    }

    /** Sends a failed message again: it is then sent (the stand-in's sends never fail). */
    public boolean resendMessage(String sessionId, String messageId) {
        ZoomChatSession session = getSessionById(sessionId);
        ZoomMessage message = session == null ? null : session.getMessageById(messageId);
        if (message == null || message.state != ZoomMessage.STATE_SEND_FAILED) {
            return false;
        }
        message.state = 3;
        return true;
    }

    /** The meeting chat's session id (the meeting the user is in). */
    public String getSeesionID() {
        return us.zoom.proguard.ConfMeetingManager.getInstance().getConfContext().getSeed().optString("chatSessionId");
    }

    /** The meeting user id of the meeting user a messenger jid belongs to. */
    public String getZoomMeetUserId(String jid) {
        com.belrozo.videobox.confapp.CmmUserList users = us.zoom.proguard.ConfMeetingManager.getInstance().getMasterUserList();
        for (int i = 0; i < users.getUserCount(); i++) {
            if (users.getUserAt(i).getJid().equals(jid)) {
                return users.getUserAt(i).getConfUserID();
            }
        }
        return null;
    }

    /** The messenger jid of a meeting user. */
    public String getZoomMeetUserJid(String confUserId) {
        com.belrozo.videobox.confapp.CmmUser user = us.zoom.proguard.ConfMeetingManager.getInstance().getMasterUserList()
                .getUserByUserId(confUserId);
        return user == null ? null : user.getJid();
    }

    /** The team chat channel the meeting is linked to; the seeded meeting has none. */
    public String getZoomMeetPMCChannelID() {
        return null;
    }

    /** Asks whether the user belongs to the meeting's team chat; false when the meeting has none to ask about. */
    public boolean isPmcUserRelevantTeamChat(com.belrozo.videobox.ptapp.ZMsgProtos.PMCCheckInTeamChatReqParam param) {
        return param != null && param.getGroupId() != null;
    }

    /** A chat's pinned history as held on this device (the pages queried so far), the latest pin first. */
    public List<IMProtos.PinMessageInfo> getCachedPinMessageHistory(String sessionId) {
        ZoomChatSession session = getSessionById(sessionId);
        if (session == null) {
            return new ArrayList<>();
        }
        List<IMProtos.PinMessageInfo> history = session.getPinHistory();
        return new ArrayList<>(history.subList(0, Math.min(session.pinHistoryLoaded, history.size())));
    }

    /**
     * Asks for count entries of a chat's pinned history from offset; the page comes through
     * Indicate_QueryPinMessageHistory with the offset of the next one (0 at the end). Null for an
     * unknown chat.
     */
    public String queryPinMessageHistory(String sessionId, long offset, int count) {
        ZoomChatSession session = getSessionById(sessionId);
        if (session == null) {
            return null;
        }
        String queryId = UUID.randomUUID().toString();
        List<IMProtos.PinMessageInfo> history = session.getPinHistory();
        int from = (int) Math.min(offset, history.size());
        int to = Math.min(from + count, history.size());
        List<IMProtos.PinMessageInfo> page = new ArrayList<>(history.subList(from, to));
        session.pinHistoryLoaded = Math.max(session.pinHistoryLoaded, to);
        long next = to < history.size() ? to : 0;
        handler.post(() -> ZoomMessengerUIListenerMgr.getInstance().Indicate_QueryPinMessageHistory(queryId, 0,
                sessionId, page, next));
        return queryId;
    }
}
