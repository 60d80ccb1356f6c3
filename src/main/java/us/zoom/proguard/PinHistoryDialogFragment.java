/*
 * Opens the pin-history fragment as a dialog, packing the chat into its arguments under keys
 * inherited from PinHistoryFragment.
 */
package us.zoom.proguard;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.fragment.PinHistoryFragment;
import com.belrozo.videobox.model.ZmBuddyMetaInfo;

/** The pinned-message history as a dialog over the chat, on a large screen. */
public class PinHistoryDialogFragment extends PinHistoryFragment {
    public static void show(FragmentManager fm, String id, boolean isGroup, ZmBuddyMetaInfo contact, int requestCode) {
        Bundle args = new Bundle();
        args.putString(KEY_SESSION, id);
        args.putBoolean(KEY_IS_GROUP, isGroup);
        // The same id also goes under the group key or the buddy key, chosen by isGroup.
        args.putString(isGroup ? KEY_GROUP_ID : KEY_BUDDY_ID, id);
        // The contact must be Serializable to be stored in the Bundle.
        args.putSerializable(KEY_CONTACT, contact);
        PinHistoryDialogFragment fragment = new PinHistoryDialogFragment();
        fragment.setArguments(args);
        fragment.show(fm, PinHistoryDialogFragment.class.getName());
    }
}
