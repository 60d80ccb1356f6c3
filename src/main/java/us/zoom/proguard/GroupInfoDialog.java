/*
 * Opens the chat info screen for a group as a dialog fragment on the given fragment manager.
 */
package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.MMChatInfoActivity;

/** A group's information, as a dialog on a large screen. */
public final class GroupInfoDialog {
    private GroupInfoDialog() {
    }

    public static void show(FragmentManager fm, String sessionId, String groupId) {
        MMChatInfoActivity.ChatInfoFragment fragment = new MMChatInfoActivity.ChatInfoFragment();
        fragment.setArguments(MMChatInfoActivity.ChatInfoFragment.arguments(groupId, true, null));
        // The dialog is tagged with the fragment's class name.
        fragment.show(fm, MMChatInfoActivity.ChatInfoFragment.class.getName());
    }
}
