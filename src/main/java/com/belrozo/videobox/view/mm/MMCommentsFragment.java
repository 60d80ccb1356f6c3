/*
 * Holds one static entry point and cannot be instantiated. showFragment asks the messenger whether
 * the anchor's chat is a group and opens the group or one-to-one thread screen to match. It passes
 * the reply's id as the message to land on.
 */
package com.belrozo.videobox.view.mm;

import androidx.fragment.app.Fragment;

import com.belrozo.videobox.MMCommentActivity;

import us.zoom.proguard.MessengerProvider;

/** Opens the thread a reply belongs to, at the reply. */
public final class MMCommentsFragment {
    private MMCommentsFragment() {
    }

    public static void showFragment(Fragment fragment, MMContentMessageAnchorInfo anchorInfo) {
        // A null anchor opens nothing.
        if (anchorInfo == null) {
            return;
        }
        MMCommentActivity.ThreadUnreadInfo info = new MMCommentActivity.ThreadUnreadInfo();
        info.deepLinkMessageId = anchorInfo.getMsgGuid();
        // A chat counts as a group only when there is a messenger and it knows a group with this
        // id. Otherwise, including when there is no messenger, the one-to-one thread opens with
        // the session id in the buddy's place.
        if (MessengerProvider.getZoomMessenger() != null
                && MessengerProvider.getZoomMessenger().getGroupById(anchorInfo.getSessionId()) != null) {
            MMCommentActivity.showGroupThread(fragment, anchorInfo.getSessionId(), anchorInfo.getThrId(), null, info, 0);
        } else {
            MMCommentActivity.showBuddyThread(fragment, null, anchorInfo.getSessionId(), anchorInfo.getThrId(), info, 0);
        }
    }
}
