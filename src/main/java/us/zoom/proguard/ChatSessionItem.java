/*
 * Takes a snapshot of one chat for a list row. The constructor reads every value once from the
 * engine's chat, its group or contact, and its last message. The getters only return those stored
 * values, so a later change to the chat needs a new item to show.
 */
package us.zoom.proguard;

import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;

/** One row of the chats list, read off an engine chat. */
public class ChatSessionItem {
    private final String sessionId;
    private final String title;
    private final boolean alwaysOnTop;
    private final int priority;
    private final boolean silenced;
    private final boolean importantUnread;
    private final int unreadCount;
    private final long lastUpdateTime;
    /**
     * Server-side time of the last message, kept apart from lastUpdateTime, which comes from the
     * chat itself.
     */
    private final long timeStamp;
    private final String lastMessage;

    /**
     * session must not be null, because it is dereferenced at once.
     */
    public ChatSessionItem(ZoomChatSession session) {
        sessionId = session.getSessionId();
        ZoomGroup group = session.getSessionGroup();
        ZoomBuddy buddy = session.getSessionBuddy();
        // A group chat is titled by its group's name. A one-to-one chat is titled by the contact's
        // display name, which is an empty string when the chat has no contact.
        title = group != null ? group.getGroupName() : BuddyDisplayUtils.getDisplayName(buddy, null);
        alwaysOnTop = session.isAlwaysOnTop();
        priority = session.getPriority();
        silenced = session.isSilenced();
        importantUnread = session.hasImportantUnread();
        unreadCount = session.getUnreadMessageCount();
        lastUpdateTime = session.getLastUpdateTime();
        ZoomMessage last = session.getLastMessage();
        // A chat with no messages gets time stamp 0 and an empty text, never null. getLastEditTime
        // returns the same 0.
        timeStamp = last == null ? 0 : last.getServerSideTime();
        lastMessage = last == null ? "" : last.getBody();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTitle() {
        return title;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public boolean isAlwaysOnTop() {
        return alwaysOnTop;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isSilenced() {
        return silenced;
    }

    public boolean hasImportantUnread() {
        return importantUnread;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /** Messages are not edited in place here, so a chat's last edit is its last message. */
    public long getLastEditTime() {
        return timeStamp;
    }
}
