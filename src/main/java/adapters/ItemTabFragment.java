/*
 * Shows one store item's text in a padded TextView, fetched off the main thread from the endpoint
 * path given in its arguments. With no content key it renders the item's HTML description. With a
 * key it lists the title of each entry in that JSON array, one per line. PackageTabAdapter and
 * AssessmentPagerAdapter create it through newInstance.
 */
package adapters;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

/**
 * One tab of a store page: the item at PATH (its description endpoint) shows either its
 * description or, with CONTENT (galridex:books, galridex:videos, ...), the titles it holds.
 */
public class ItemTabFragment extends Fragment {

    /**
     * The path and key travel in the arguments Bundle, so a fragment recreated by the system still
     * has them.
     */
    static ItemTabFragment newInstance(String path, String content) {
        Bundle args = new Bundle();
        args.putString("PATH", path);
        args.putString("CONTENT", content);
        ItemTabFragment fragment = new ItemTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        // 16dp converted to pixels: at density 2 this is 32px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        // The path and content key arrive in doInBackground as request[0] and request[1].
        new LoadTask(text).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getArguments().getString("PATH"), getArguments().getString("CONTENT"));
        return text;
    }

    private static class LoadTask extends AsyncTask<String, Void, CharSequence> {
        private final TextView text;

        LoadTask(TextView text) {
            this.text = text;
        }

        @Override
        protected CharSequence doInBackground(String... request) {
            try {
                ApiResponse response = ApiClient.get(request[0], new HashMap<>());
                // A status other than 200 gives a blank tab.
                if (response.getStatusCode() != 200) {
                    return "";
                }
                // Only the first element of the data array is read.
                JSONObject item = new JSONObject(response.getBody()).getJSONArray("data").getJSONObject(0);
                if (request[1] == null) {
                    return Html.fromHtml(item.optString("description"));
                }
                StringBuilder titles = new StringBuilder();
                // getJSONArray throws when the key is absent, which ends in the catch and a blank
                // tab.
                JSONArray held = item.getJSONArray(request[1]);
                for (int i = 0; i < held.length(); i++) {
                    titles.append(held.getJSONObject(i).optString("title")).append('\n');
                }
                // trim drops the newline after the last title.
                return titles.toString().trim();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(CharSequence result) {
            // Runs on the main thread, where the TextView may be updated.
            text.setText(result);
        }
    }
}
