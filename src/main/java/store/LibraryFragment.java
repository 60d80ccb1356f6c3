/*
 * Shows the user's e-books in a grid and loads them 12 at a time on a background AsyncTask.
 * loadItems sets skip for a fresh or a further page. LoadBooksTask fetches and parses that page,
 * and onPostExecute appends it to the adapter or rolls skip back if the fetch failed. getSkipCount
 * and loadItems are the listener methods that BookAdapter is given.
 */
package store;

import adapters.BookAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.entities.BookEntity;
import com.sebt.courses.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;
import utils.AppUtils;

/**
 * The home's library tab: the user's own e-books, paged by 12, from v1/users/circleData/get; a
 * tap opens the book in the reader.
 */
public class LibraryFragment extends Fragment implements BookAdapter.CourseItemListener {
    private final ArrayList<BookEntity> books = new ArrayList<>();
    private BookAdapter adapter;
    private TextView noDataText;
    /**
     * Offset of the last requested page: 0, 12 and 24 for pages one to three.
     */
    private int skip = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        RecyclerView booksList = view.findViewById(R.id.library_books_list);
        noDataText = view.findViewById(R.id.no_data_text);
        // The column count comes from a resource, so it can differ by screen configuration.
        booksList.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.store_courses_columns_count_list)));
        adapter = new BookAdapter(getActivity(), books, getString(R.string.currency_symbol), false, this);
        booksList.setAdapter(adapter);
        loadItems(false);
        return view;
    }

    @Override
    public int getSkipCount() {
        return skip;
    }

    @Override
    public void loadItems(boolean loadingMore) {
        // A fresh load restarts at 0, and a further one adds 12. From skip 12, it asks for books
        // 24 to 35.
        skip = loadingMore ? skip + 12 : 0;
        new LoadBooksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, skip);
    }

    @Override
    public void onItemClick(BookEntity book) {
        startActivity(new Intent(getActivity(), MainPdfReaderActivity.class)
                .putExtra("BOOK_ID_EXIST", book.getBookId())
                .putExtra("BOOK_TITLE", book.getTitle())
                .putExtra("BOOK_WEB_URL", book.getWebUrlId()));
    }

    private class LoadBooksTask extends AsyncTask<Integer, Void, ArrayList<BookEntity>> {
        @Override
        protected ArrayList<BookEntity> doInBackground(Integer... from) {
            Map<String, String> params = new HashMap<>();
            params.put("type", "eBooks");
            params.put("limit", "12");
            params.put("skip", "" + from[0]);
            params.put("queryData", "{}");
            params.put("categoryLevel", "0");
            params.put("isVerticalFilters", "false");
            // If the request throws, this placeholder stays, and its status decides the check
            // below.
            ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            try {
                response = ApiClient.get("v1/users/circleData/get", params);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() != 200) {
                // null marks a failed request, as distinct from an empty page.
                return null;
            }
            ArrayList<BookEntity> page = new ArrayList<>();
            if (response.getStatusCode() == 200) {
                try {
                    // The books sit under data.data in the body. A JSON error keeps those parsed
                    // before it, possibly none, and still returns a page.
                    JSONArray data = new JSONObject(response.getBody()).getJSONObject("data").getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        page.add(AppUtils.parseBookEntity(data.getJSONObject(i), "eBooks", null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return page;
        }

        @Override
        protected void onPostExecute(ArrayList<BookEntity> page) {
            // Cleared before the isAdded check, so loading more is unblocked even when the
            // fragment has gone.
            BookAdapter.isLoadingMore = false;
            if (!isAdded()) {
                return;
            }
            if (page == null) {
                if (skip > 0) {
                    // Takes back the 12 this load added, so the next load-more asks for the same
                    // page again. A failure at 24 returns skip to 12.
                    skip = skip - 12;
                }
                Toast.makeText(getActivity(), ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                return;
            }
            adapter.addItems(page);
            // The empty message appears only when nothing at all is shown after appending.
            if (adapter.getItemCount() == 0) {
                noDataText.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.no_data_found, "no_data_found"));
                noDataText.setVisibility(View.VISIBLE);
            }
        }
    }
}
