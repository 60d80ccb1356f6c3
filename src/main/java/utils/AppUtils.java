package utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galridex.reader.activity.StoreBookDetailActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.PackageEntity;

import org.json.JSONException;
import org.json.JSONObject;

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

    /** The overview page of a store item; callers add its COURSE_WEB_URL and ITEM_TYPE. */
    public static Intent getItemOverviewIntent(Context context) {
        return new Intent(context, StoreBookDetailActivity.class);
    }

    /**
     * A store item as the store sends it: id, title, author, publisher, price, mrp, discount
     * (percent), description, thumbnail, webUrlId, productType, videoUrl, category
     * (its first-level filter), totalQuestions, isVariant; the store priced it for the country
     * the request named.
     */
    public static BookEntity parseBookEntity(JSONObject item, String type, String country) throws JSONException {
        return new BookEntity(item.getString("id"), item.optString("title"), item.optString("author"),
                item.optString("publisher"), item.optString("price", "0"), item.optString("mrp", "0"),
                item.optString("discount", "0"), item.optString("description"), item.optString("thumbnail"),
                item.optString("webUrlId"), type, item.optString("videoUrl"),
                item.optString("galridex:resource.galridex:filter1"), item.optString("totalQuestions", "0"),
                item.optBoolean("isVariant"), item.toString());
    }

    /** An item of any type (a course, or a wishlist's mixed items), typed by its own productType. */
    public static BookEntity parseBookEntity(UserSession session, JSONObject item, String country, JSONObject pricing) throws JSONException {
        return parseBookEntity(item, item.optString("productType", "courses"), country);
    }

    /** A package as the cart takes it: the item the package's own JSON describes. */
    public static BookEntity packageToOrderItem(PackageEntity packageEntity) {
        try {
            return parseBookEntity(new JSONObject(packageEntity.getPackageObject()), "packages", null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a mail or phone link in the app that handles it; false for any other link. */
    public static boolean openMailOrPhoneLink(android.app.Activity activity, String url) {
        if (!url.startsWith("mailto:") && !url.startsWith("tel:")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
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

    public static boolean isNetworkAvailable(android.content.Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** True when the activity is the only one left in its task, so Back would leave the app. */
    public static boolean isLastActivityInStack(android.app.Activity activity) {
        return activity.isTaskRoot();
    }

    /** Where a downloaded book's package is kept: the storage path, the user's folder, the book id. */
    public static String getBookFilePath(android.content.Context context, String bookId) {
        return UserSession.getInstance(context).getStoragePath("") + java.io.File.separator
                + com.galridex.applicationlevel.ApplicationLevel.getInstance().getUserId()
                + java.io.File.separator + bookId + ".spk";
    }

    /** The date the text gives in the format, or null when it doesn't parse. */
    public static java.util.Date parseDate(String date, java.text.SimpleDateFormat format) {
        try {
            return format.parse(date);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** A server date (UTC, ISO 8601) as the app shows it, e.g. "2 Nov 2026"; else the text itself. */
    public static String convertDate(String isoDate) {
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US);
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        java.util.Date date = parseDate(isoDate, iso);
        return date == null ? isoDate : new java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.getDefault()).format(date);
    }

    /** Opens a link in the app's link page, or with the device's browser when inApp is false. */
    public static void openUrl(android.app.Activity activity, String url, boolean inApp) {
        if (inApp) {
            activity.startActivity(new android.content.Intent(activity, com.galridex.reader.activity.NewsLinkActivity.class)
                    .putExtra("TITLE", "")
                    .setData(android.net.Uri.parse(url)));
        } else {
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
        }
    }
}
