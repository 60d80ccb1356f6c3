/*
 * Opens a group's information screen by handing the calling fragment and the group id to
 * MMChatInfoActivity.showGroupInfo.
 */
package us.zoom.proguard;

import androidx.fragment.app.Fragment;

import com.belrozo.videobox.MMChatInfoActivity;

/** Opens a group's information screen. */
public final class GroupInfoFragment {
    private GroupInfoFragment() {
    }

    public static void show(Fragment fragment, String sessionId, String groupId) {
        MMChatInfoActivity.showGroupInfo(fragment, groupId, 0);
    }
}
