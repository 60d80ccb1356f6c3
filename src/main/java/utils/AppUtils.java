package utils;

import android.app.AlertDialog;
import android.content.Context;

public class AppUtils {
    /** Set while a forced update is shown and the user hasn't gone to the store yet. */
    public static boolean forceUpdatePending = false;

    public static boolean shouldOpenSignUp(Context context) {
        return UserSession.getInstance(context).getBoolean("openSignUpFirst", false);
    }

    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** The in-app link handler that articles and descriptions hand their links to. */
    public static links.LinkHandler getLinkHandler(android.app.Activity activity) {
        return new links.LinkHandler();
    }
}
