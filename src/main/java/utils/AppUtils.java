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

    /** The status of a response not yet had: any request that fails leaves it and reads as failed. */
    public static final int DEFAULT_STATUS = 0;

    /** A new order id, unique to this device and moment, such as ORD1734512345678123. */
    public static String generateOrderId() {
        return "ORD" + System.currentTimeMillis() + (int) (Math.random() * 900 + 100);
    }

    /** What the buyer saves on an item: its list price less its price, or 0 when either isn't a number. */
    public static double calculateDiscount(String mrp, String subTotal) {
        try {
            return Math.max(0, Double.parseDouble(mrp) - Double.parseDouble(subTotal));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
