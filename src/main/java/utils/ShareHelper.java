/*
 * Opens the system chooser with a plain-text ACTION_SEND intent, so the user picks which app
 * shares the text.
 */
package utils;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {
    public void share(Activity activity, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
