package adapters;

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
    private static final String[] FEEDS = {"all", "mine", "trending"};
    private final String[] titles;

    public DiscussionsPagerAdapter(FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
    }

    @Override
    public int getCount() {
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

    /** One feed (discussions/feed): each discussion's title, author and reply count. */
    public static class FeedPage extends Fragment {
        private ArrayAdapter<String> posts;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView list = new ListView(getActivity());
            posts = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
            list.setAdapter(posts);
            new LoadFeedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getArguments().getString("FEED"));
            return list;
        }

        private class LoadFeedTask extends AsyncTask<String, Void, ArrayList<String>> {
            @Override
            protected ArrayList<String> doInBackground(String... feed) {
                ArrayList<String> lines = new ArrayList<>();
                Map<String, String> params = new HashMap<>();
                params.put("feed", feed[0]);
                try {
                    ApiResponse response = ApiClient.get("discussions/feed", params);
                    if (response.getStatusCode() == 200) {
                        JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject post = data.getJSONObject(i);
                            lines.add(post.getString("title") + "\n" + post.optString("authorName") + " · " + post.optInt("replies"));
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                return lines;
            }

            @Override
            protected void onPostExecute(ArrayList<String> lines) {
                posts.addAll(lines);
            }
        }
    }
}
