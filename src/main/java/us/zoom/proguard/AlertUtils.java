/*
 * Shows a titled message with one OK button that only closes it, and shows nothing for a null or
 * finishing activity.
 */
package us.zoom.proguard;

import android.app.Activity;

/** Shows a plain alert with an OK button. */
public final class AlertUtils {
    private AlertUtils() {
    }

    public static void showAlert(Activity activity, String title, String message) {
        // A window shown on a finishing activity can fail to attach or be leaked, so the call is
        // dropped instead.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialogHelper.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create().show();
    }
}
