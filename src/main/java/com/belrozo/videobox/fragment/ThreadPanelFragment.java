/*
 * Opens chat views as fragments stacked over the current activity's content instead of in new
 * activities. showAnchor adds a ThreadPanelFragment built from an anchor, and the group and buddy
 * thread methods add an MMCommentActivity.ThreadFragment through showThread. Each one goes on the
 * back stack, so popping it uncovers what was beneath.
 */
package com.belrozo.videobox.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.MMCommentActivity;
import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.view.mm.MMContentMessageAnchorInfo;

/**
 * The side panel of a tablet: a chat opened at a message, or a thread, shown over the chat list
 * in the same activity instead of a new one.
 */
public class ThreadPanelFragment extends IMThreadsFragment {
    public static void showAnchor(FragmentManager fm, MMContentMessageAnchorInfo anchorInfo, boolean isThread,
                                  int requestCode) {
        // Nothing is shown when no arguments can be built from the anchor or there is no
        // FragmentManager.
        Bundle args = createAnchorArguments(anchorInfo);
        if (fm == null || args == null) {
            return;
        }
        ThreadPanelFragment fragment = new ThreadPanelFragment();
        fragment.setArguments(args);
        // commitAllowingStateLoss lets this run even after the activity has saved its state, at
        // the cost that the change may not be restored with it.
        fm.beginTransaction().add(android.R.id.content, fragment, ThreadPanelFragment.class.getName())
                .addToBackStack(null).commitAllowingStateLoss();
    }

    public static void showGroupThread(FragmentManager fm, String groupId, String threadId,
                                       MMCommentActivity.ThreadUnreadInfo info) {
        // Group threads pass true and no buddy; buddy threads, below, pass false and the buddy.
        showThread(fm, MMCommentActivity.ThreadFragment.arguments(groupId, threadId, true, null, info));
    }

    public static void showBuddyThread(FragmentManager fm, ZmBuddyMetaInfo buddy, String buddyJid, String threadId,
                                       MMCommentActivity.ThreadUnreadInfo info) {
        showThread(fm, MMCommentActivity.ThreadFragment.arguments(buddyJid, threadId, false, buddy, info));
    }

    private static void showThread(FragmentManager fm, Bundle args) {
        if (fm == null) {
            return;
        }
        MMCommentActivity.ThreadFragment fragment = new MMCommentActivity.ThreadFragment();
        fragment.setArguments(args);
        fm.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void finishFragment(boolean animate) {
        // Pops the back stack rather than closing the activity; the isAdded check is needed
        // because getParentFragmentManager throws when the fragment is not attached.
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }
}
