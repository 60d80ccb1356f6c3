package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.view.mm.MMMessageItem;

/** A message's details (sender, time, text), as a dialog on a large screen. */
public final class MessageDetailDialog {
    private MessageDetailDialog() {
    }

    public static void show(FragmentManager fm, MMMessageItem item) {
        TextDialogFragment.show(fm, MessageDetailDialog.class.getName(), item.senderName, details(item));
    }

    static String details(MMMessageItem item) {
        return item.body + "\n\n" + java.text.DateFormat.getDateTimeInstance().format(new java.util.Date(item.serverSideTime));
    }
}
