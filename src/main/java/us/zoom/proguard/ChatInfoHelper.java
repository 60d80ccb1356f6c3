/*
 * Opens a chat's details as a dialog fragment. Both entry points build the fragment's arguments,
 * for a group or for a single contact, and pass them to one shared show step. That step does
 * nothing when there is no fragment manager.
 */
package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.MMChatInfoActivity;
import com.belrozo.videobox.model.ZmBuddyMetaInfo;

/** On tablets a chat's details show as a dialog over the chat. */
public final class ChatInfoHelper {
    private ChatInfoHelper() {
    }

    public static void showGroupInfo(FragmentManager fm, String groupId, int requestCode, String caller) {
        // The true flag with a null contact marks groupId as a group's id. The buddy variant
        // passes false plus the contact info.
        show(fm, MMChatInfoActivity.ChatInfoFragment.arguments(groupId, true, null), caller);
    }

    public static void showBuddyInfo(FragmentManager fm, ZmBuddyMetaInfo buddy, String buddyJid, int requestCode,
                                     String caller) {
        show(fm, MMChatInfoActivity.ChatInfoFragment.arguments(buddyJid, false, buddy), caller);
    }

    private static void show(FragmentManager fm, android.os.Bundle args, String caller) {
        if (fm == null) {
            return;
        }
        MMChatInfoActivity.ChatInfoFragment fragment = new MMChatInfoActivity.ChatInfoFragment();
        fragment.setArguments(args);
        // caller becomes the fragment's tag in the manager, so a lookup by that tag finds this
        // dialog.
        fragment.show(fm, caller);
    }
}
