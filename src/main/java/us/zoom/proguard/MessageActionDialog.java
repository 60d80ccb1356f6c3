package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

/** Tells what an action asked for by a message is. */
public final class MessageActionDialog {
    private MessageActionDialog() {
    }

    public static void showDialog(FragmentManager fm, String action) {
        TextDialogFragment.show(fm, MessageActionDialog.class.getName(), null, action);
    }
}
