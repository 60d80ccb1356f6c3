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
}
