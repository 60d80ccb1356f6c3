/*
 * Holds the process's single meeting state: the conference context loaded on first request, a user
 * list built from that context's seed data, and team-chat link flags set by callers. Every
 * user-list getter returns the same cached list, whatever instance type it is given. The instance
 * and status getters wrap the shared context in new objects on each call. The two lazy getters are
 * synchronized, so concurrent first calls build one context and one list.
 */
package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfInst;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfStatus;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The way to the meeting the user is in. */
public final class ConfMeetingManager {
    private static final ConfMeetingManager instance = new ConfMeetingManager();
    private IDefaultConfContext confContext;

    public static ConfMeetingManager getInstance() {
        return instance;
    }

    /**
     * Loads the context only once. If load returns null, the next call tries again.
     */
    public synchronized IDefaultConfContext getConfContext() {
        if (confContext == null) {
            confContext = IDefaultConfContext.load();
        }
        return confContext;
    }

    private CmmUserList userList;

    public IDefaultConfInst getDefaultConfInst() {
        return new IDefaultConfInst(getConfContext());
    }

    public IDefaultConfStatus getConfStatus() {
        return new IDefaultConfStatus(getConfContext());
    }

    /** The meeting's users (one list: the meeting's, its breakout rooms' and the current one are the same here). */
    public synchronized CmmUserList getMasterUserList() {
        if (userList == null) {
            List<CmmUser> users = new ArrayList<>();
            // Reads the seed's "users" array, and each entry becomes one user. A missing array
            // gives an empty list.
            JSONArray list = getConfContext().getSeed().optJSONArray("users");
            for (int i = 0; list != null && i < list.length(); i++) {
                users.add(new CmmUser(list.optJSONObject(i)));
            }
            // myNodeId selects the user treated as self. optLong gives 0 when the key is absent.
            userList = new CmmUserList(users, getConfContext().getSeed().optLong("myNodeId"));
        }
        return userList;
    }

    public CmmUserList getDefaultUserList() {
        return getMasterUserList();
    }

    public CmmUserList getCurrentUserList() {
        return getMasterUserList();
    }

    public CmmUserList getUserList(int confInstType) {
        return getMasterUserList();
    }

    public ConfInstHandle getConfInstByType(int confInstType) {
        return new ConfInstHandle();
    }

    /**
     * These fields link the meeting's chat to a team chat. They stay null or false until the
     * setters run, and the chat rules read them through the getters below.
     */
    private String pmcGroupId;
    private boolean belongToTeamChat;
    private boolean teamChatRemoved;

    /** The team chat the meeting's chat is linked to, as its check-in answered; null for none. */
    public String getPmcGroupId() {
        return pmcGroupId;
    }

    public void setPmcGroupId(String groupId) {
        pmcGroupId = groupId;
    }

    public boolean isBelongToTeamChat() {
        return belongToTeamChat;
    }

    public void setBelongToTeamChat(boolean belongTo) {
        belongToTeamChat = belongTo;
    }

    public boolean isTeamChatRemoved() {
        return teamChatRemoved;
    }

    public void setTeamChatRemoved(boolean removed) {
        teamChatRemoved = removed;
    }
}
