/*
 * Loads one course item over the network and reports the outcome to a ContentLoadListener. A run
 * without network reports only onNoInternet. Otherwise onLoadStarted is followed by either
 * onItemLoaded with the body or onError with a message. The caller's lastModified is passed to the
 * backend as a query parameter.
 */
package common;

import android.content.Context;
import android.os.AsyncTask;

import com.galridex.applicationlevel.ApplicationLevel;
import com.sebt.courses.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import callbacks.ContentLoadListener;
import network.ApiClient;
import network.ApiResponse;
import utils.AppUtils;

/**
 * Fetches one item of a course from the backend and reports to the listener: no internet, started,
 * loaded (with the item's JSON) or an error message.
 */
public class ItemFetchTask extends AsyncTask<Void, Void, ApiResponse> {
    private final Context context;
    private final ContentLoadListener listener;
    private final String courseId;
    private final String itemId;
    /** The time of the copy the caller has already, or 0 for none. */
    private final long lastModified;

    public ItemFetchTask(Context context, ContentLoadListener listener, String courseId, String itemId, long lastModified) {
        // Keeps the application context, so the background task does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.courseId = courseId;
        this.itemId = itemId;
        this.lastModified = lastModified;
    }

    @Override
    protected void onPreExecute() {
        if (!AppUtils.isNetworkAvailable(context)) {
            // Cancelling before the background step starts skips doInBackground, and the framework
            // calls onCancelled instead of onPostExecute, so the listener hears only onNoInternet.
            cancel(false);
            listener.onNoInternet();
            return;
        }
        listener.onLoadStarted();
    }

    @Override
    protected ApiResponse doInBackground(Void... params) {
        Map<String, String> query = new HashMap<>();
        // Always sent, as "0" when the caller has no copy.
        query.put("lastModified", String.valueOf(lastModified));
        try {
            return ApiClient.get("courses/" + courseId + "/items/" + itemId, query);
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure here becomes null and reaches onError with the generic message,
            // not onNoInternet, which only the pre-check reports.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        String error = ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
        // Only status 200 counts as loaded; every other status, including other 2xx and 3xx codes,
        // goes to onError.
        if (response != null && response.getStatusCode() == 200) {
            listener.onItemLoaded(response.getBody(), itemId);
            return;
        }
        if (response != null) {
            try {
                // The server's message field replaces the generic text when the body is JSON that
                // has one; otherwise the generic text stays.
                error = new JSONObject(response.getBody()).optString("message", error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listener.onError(error);
    }
}
