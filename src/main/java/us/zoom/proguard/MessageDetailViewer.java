/*
 * Shows a message's details in a text dialog on the activity's fragment manager, titled by sender,
 * with the same body MessageDetailDialog builds.
 */
package us.zoom.proguard;

import com.belrozo.videobox.view.mm.MMMessageItem;

import us.zoom.uicommon.activity.ZMActivity;

/** A message's details on a phone. */
public final class MessageDetailViewer {
    private MessageDetailViewer() {
    }

    public static void show(ZMActivity activity, MMMessageItem item) {
        TextDialogFragment.show(activity.getSupportFragmentManager(), MessageDetailViewer.class.getName(),
                item.senderName, MessageDetailDialog.details(item));
    }
}
