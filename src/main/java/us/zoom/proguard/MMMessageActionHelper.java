package us.zoom.proguard;

import com.belrozo.videobox.ptapp.ThreadDataProvider;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import java.util.ArrayList;
import java.util.List;

/** Answers about the replies in the threads of one chat. */
public class MMMessageActionHelper {
    private final String sessionId;

    public MMMessageActionHelper(String sessionId) {
        this.sessionId = sessionId;
    }

    private List<ZoomMessage> getReplies(String threadId) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ThreadDataProvider provider = messenger == null ? null : messenger.getThreadDataProvider();
        return provider == null ? new ArrayList<>() : provider.getComments(sessionId, threadId);
    }

    /** The sender of each reply, in order (a sender once per reply). */
    public List<String> getSenderIds(String threadId) {
        List<String> senders = new ArrayList<>();
        for (ZoomMessage reply : getReplies(threadId)) {
            senders.add(reply.getSenderID());
        }
        return senders;
    }

    public int getReplyCount(String threadId) {
        return getReplies(threadId).size();
    }

    public boolean isCurrentUser(String jid) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomBuddy myself = messenger == null ? null : messenger.getMyself();
        return myself != null && StringUtils.isSameString(myself.getJid(), jid);
    }

    /** How far the user has read a thread: the time of the last reply read and the replies after it. */
    public static class ThreadReadInfo {
        public long readTime;
        private final int unreadCount;

        public ThreadReadInfo(long readTime, int unreadCount) {
            this.readTime = readTime;
            this.unreadCount = unreadCount;
        }

        public int getUnreadCount() {
            return unreadCount;
        }
    }

    /** Forgets what was worked out for the chat; answers are read from the engine again. */
    public void clear() {
    }

    /** The replies of the thread that mention the user (atMe) or everyone. */
    public List<String> getAtMessageIds(String threadId, boolean atMe) {
        List<String> ids = new ArrayList<>();
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomBuddy myself = messenger == null ? null : messenger.getMyself();
        for (ZoomMessage reply : getReplies(threadId)) {
            String body = reply.getBody() == null ? "" : reply.getBody();
            if (atMe ? myself != null && body.contains("@" + myself.getScreenName()) : body.contains("@all")) {
                ids.add(reply.getMessageID());
            }
        }
        return ids;
    }

    /** The replies of the thread that mention any member. */
    public List<String> getMentionMessageIds(String threadId) {
        List<String> ids = new ArrayList<>();
        for (ZoomMessage reply : getReplies(threadId)) {
            if (reply.getBody() != null && reply.getBody().contains("@")) {
                ids.add(reply.getMessageID());
            }
        }
        return ids;
    }

    /** The replies of the thread the user marked unread. */
    public List<String> getMarkUnreadMessages(String threadId) {
        List<String> ids = new ArrayList<>();
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        com.belrozo.videobox.ptapp.mm.ZoomChatSession session = messenger == null ? null : messenger.getSessionById(sessionId);
        for (ZoomMessage reply : getReplies(threadId)) {
            if (session != null && session.isMessageMarkUnread(reply.getMessageID())) {
                ids.add(reply.getMessageID());
            }
        }
        return ids;
    }

    /** The read state of the thread whose root has this time; null when there is no such thread. */
    public ThreadReadInfo getThreadReadInfo(long threadTime) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        com.belrozo.videobox.ptapp.mm.ZoomChatSession session = messenger == null ? null : messenger.getSessionById(sessionId);
        if (session == null) {
            return null;
        }
        for (ZoomMessage message : session.getMessages()) {
            if (message.getServerSideTime() == threadTime) {
                return new ThreadReadInfo(session.getReadedMsgTime(),
                        getMarkUnreadMessages(message.getMessageID()).size());
            }
        }
        return null;
    }

    /** The web id of the message's file at fileIndex; null when it has none there. */
    public static String getFileId(com.belrozo.videobox.view.mm.MMMessageItem item, long fileIndex) {
        if (item == null || fileIndex < 0 || fileIndex >= item.fileIds.size()) {
            return null;
        }
        return item.fileIds.get((int) fileIndex).fileWebID;
    }

    /** Opens the message's downloaded file in the file viewer. */
    public static void openFile(androidx.fragment.app.FragmentActivity activity, com.belrozo.videobox.view.mm.MMMessageItem item) {
        if (activity instanceof us.zoom.uicommon.activity.ZMActivity && item != null && item.localFilePath != null) {
            com.belrozo.videobox.view.mm.CommonFileViewerFragment.start((us.zoom.uicommon.activity.ZMActivity) activity,
                    item.localFilePath, 0);
        }
    }
}
