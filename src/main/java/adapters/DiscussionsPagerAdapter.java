/*
 * Pages a discussions feed: three pages keyed all, mine and trending when titles are given, or a
 * single page otherwise. Each FeedPage reads its feed key from its arguments and fetches
 * discussions/feed on a background thread. It appends the results to both a list of raw JSON
 * objects and the ListView's string adapter, in the same order. A tapped row's position therefore
 * picks its JSON object for the comments page.
 */
package adapters;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.NewsDiscussionActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

/**
 * The discussions feed's pages: All, Mine and Trending when the titles are given, else the one
 * feed of all discussions.
 */
public class DiscussionsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Feed keys in page order, where page i gets FEEDS[i]. Titles must follow this order and
     * number at most three.
     */
    private static final String[] FEEDS = {"all", "mine", "trending"};
    private final String[] titles;

    public DiscussionsPagerAdapter(FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // With no titles there is one page; it gets the first key, all, and no title.
        return titles == null ? 1 : titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putString("FEED", FEEDS[position]);
        FeedPage page = new FeedPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? null : titles[position];
    }

    /**
     * One feed (discussions/feed): each discussion's title, author and reply count; a discussion
     * tapped opens its comments page.
     */
    public static class FeedPage extends Fragment {
        private ArrayAdapter<String> posts;
        /**
         * Kept in step with posts: row i of the list and discussions.get(i) are the same
         * discussion.
         */
        private final ArrayList<JSONObject> discussions = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView list = new ListView(getActivity());
            posts = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
            list.setAdapter(posts);
            // A tap opens NewsDiscussionActivity with the discussion's page URL and title. The URL
            // is built from the app's domain and the discussion id.
            list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(getActivity(), NewsDiscussionActivity.class)
                    .putExtra("page_url", "https://" + ApplicationLevel.getInstance().getDomain() + "/discussions/" + discussions.get(position).optString("id"))
                    .putExtra("page_title", discussions.get(position).optString("title"))));
            // The fetch starts on every view creation and runs on the thread pool executor, so it
            // can run alongside other AsyncTasks instead of queuing behind them.
            new LoadFeedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getArguments().getString("FEED"));
            return list;
        }

        private class LoadFeedTask extends AsyncTask<String, Void, ArrayList<JSONObject>> {
            @Override
            protected ArrayList<JSONObject> doInBackground(String... feed) {
                ArrayList<JSONObject> found = new ArrayList<>();
                Map<String, String> params = new HashMap<>();
                params.put("feed", feed[0]);
                try {
                    ApiResponse response = ApiClient.get("discussions/feed", params);
                    // Any other status, an I/O failure or bad JSON leaves found empty, so the page
                    // shows no rows.
                    if (response.getStatusCode() == 200) {
                        JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            found.add(data.getJSONObject(i));
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                return found;
            }

            @Override
            protected void onPostExecute(ArrayList<JSONObject> found) {
                // Runs on the main thread. Both lists grow together so their positions line up,
                // and each row reads as title, a newline, then author · reply count.
                discussions.addAll(found);
                for (JSONObject post : found) {
                    posts.add(post.optString("title") + "\n" + post.optString("authorName") + " · " + post.optInt("replies"));
                }
            }
        }
    }
}
