/*
 * Joins the given texts into one plain-text share intent and starts a chooser, so the user picks
 * the receiving app; a null activity or texts array does nothing.
 */
package us.zoom.proguard;

import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** Sends texts on: the user picks where (a chat app, SMS...). */
public final class MessageForwarder {
    private MessageForwarder() {
    }

    public static void show(FragmentActivity activity, FragmentManager fm, String sessionId, String[] texts,
                            String messageId, String fileId, String filePath, String fileName, String threadId, int type) {
        if (activity == null || texts == null) {
            return;
        }
        // Texts join with newlines; an empty array sends empty text.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", texts));
        ZmActionUtils.start(activity, Intent.createChooser(intent, null));
    }
}
