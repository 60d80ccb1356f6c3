/*
 * Shows the signed-in user's wish list as a grid of books, fetched from the "wishlist/get"
 * endpoint in pages of 12. The activity is its adapter's CourseItemListener, so paging and item
 * clicks come back through getSkipCount, loadItems and onItemClick. loadItems cancels any running
 * LoadWishListTask and starts a new one. Its onPreExecute moves the shared skip offset on the UI
 * thread, doInBackground requests that page, and onPostExecute appends the result or gives the
 * offset back. onCreate starts the first load, and onResume reloads from scratch when the static
 * shouldRefresh flag is set.
 */
package com.galridex.reader.activity;

import adapters.BookAdapter;

import utils.AppUtils;
import utils.UserSession;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class MyWishListActivity extends AppCompatActivity implements BookAdapter.CourseItemListener {

    private UserSession userSession;
    private ApplicationLevel application;

    private BookAdapter adapter;
    /**
     * Handed to the BookAdapter in onCreate; onResume clears this list and then notifies the
     * adapter before reloading.
     */
    private ArrayList<BookEntity> books = new ArrayList<>();

    private ProgressBar loadingBar;
    private ProgressBar footerProgressBar;

    /**
     * Offset of the last requested page, stepping by 12 to match the "limit" parameter; successive
     * load-more calls give 0, 12, 24.
     */
    private int skip = 0;

    private TextView noDataText;
    /**
     * Static, so it is shared by every instance and can be set without a reference to this screen;
     * onResume consumes it.
     */
    public static boolean shouldRefresh;
    private String country;
    public LoadWishListTask loadTask;

    /**
     * Read by onPreExecute to choose between advancing skip and resetting it to 0; cleared when
     * the task finishes.
     */
    private boolean loadingMore = false;

    @Override
    public int getSkipCount() {
        return skip;
    }

    @Override
    public void loadItems(boolean loadingMore) {
        // Must be stored before the task starts, because the task's onPreExecute reads it
        // synchronously on this thread.
        this.loadingMore = loadingMore;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadWishListTask();
        // Runs on the thread pool rather than AsyncTask's default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class LoadWishListTask extends AsyncTask<Void,String,ArrayList<BookEntity>> {

        @Override
        protected ArrayList<BookEntity> doInBackground(Void... voids) {

            String url = "wishlist/get";
            // Default status in case fetch throws. The 200 check below then fails and null is
            // returned.
            ApiResponse r = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            // The page size here must stay equal to the step of 12 used in onPreExecute and
            // onPostExecute.
            Map<String, String> params = new HashMap<>();
            params.put("limit", "12");
            params.put("skip", "" + skip);
            if(country != null) {
                params.put("country", country);
            }
            try {
                // On either exception r keeps the default status, so the check below returns null.
                r = ApiClient.get(url, params);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(r.getStatusCode() != 200) {
                return null;
            }
            ArrayList<BookEntity> pBooks = new ArrayList<>();
            if(r.getStatusCode() == 200) {
                try {
                    // Expects a body of the form {"data":[...]}; a JSONException stops parsing and
                    // returns the books parsed so far, so a bad fourth element still yields the
                    // first three.
                    JSONArray arr = new JSONObject(r.getBody()).getJSONArray("data");

                    for(byte i = 0; i < arr.length(); i++) {
                        pBooks.add(AppUtils.parseBookEntity(userSession, arr.getJSONObject(i),
                                country, userSession.getPricingInfo()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return pBooks;
        }

        @Override
        protected void onPostExecute(ArrayList<BookEntity> nBooks) {
            // Both spinners are hidden whatever the outcome, because onPreExecute showed one of
            // them.
            footerProgressBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            loadingMore = false;
            if(nBooks != null)
            {
                adapter.addItems(nBooks);
                // The empty-state text appears only when nothing has been loaded at all, not when
                // a later page comes back empty.
                if(adapter.getItemCount() == 0) {
                    noDataText.setText(application.getLocalizedString(R.string.no_course_found, "no_course_found"));
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed page gives its offset back, so scrolling to the end can ask for it again.
                if(skip > 0) {
                    // Example: a failed load-more at skip 24 sets it back to 12, so the next
                    // load-more asks for 24 again; a failed first page stays at 0.
                    skip = skip - 12;
                }
                Toast.makeText(MyWishListActivity.this,
                        application.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
            // Cleared on both the success and the failure path.
            if(BookAdapter.isLoadingMore) {
                BookAdapter.isLoadingMore = false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noDataText.setVisibility(View.GONE);
            if(loadingMore) {
                // Runs on the UI thread before doInBackground reads skip, so the request always
                // uses the updated offset.
                skip = skip + 12;
                loadingBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
                skip = 0;
                loadingBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = ApplicationLevel.getInstance();

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        if(application.isSecureScreenEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_my_wallet_transactions);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(application.getLocalizedString(R.string.wishlist,
                    "wishlist"));
        }

        RecyclerView coursesList =  findViewById(R.id.course_items_list);
        loadingBar = findViewById(R.id.course_progress_bar);
        footerProgressBar = findViewById(R.id.course_footer_progress_bar);

        noDataText = findViewById(R.id.no_data_text);

        // Column count comes from a resource, so it can differ by device configuration.
        int coursesCols = getResources().getInteger(R.integer.store_courses_columns_count_list);
        GridLayoutManager lLayout = new GridLayoutManager(MyWishListActivity.this, coursesCols);
        coursesList.setLayoutManager(lLayout);
        userSession = UserSession.getInstance(this);
        if(userSession.hasCountry()) {
            country = userSession.getCountry();
        }
        String currency = userSession.getCurrencySymbol();
        // Falls back to the bundled currency symbol when the session has none.
        if(currency.isEmpty()) {
            currency = getResources().getString(
                    R.string.currency_symbol);
        }
        adapter = new BookAdapter(this, books,
                currency, false,this);
        coursesList.setAdapter(adapter);

        if(books.size() == 0) {
            // Consumes a pending refresh request so the onResume that follows onCreate does not
            // start a second load.
            if(shouldRefresh) {
                shouldRefresh = false;
            }
            loadItems(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(shouldRefresh) {
            shouldRefresh = false;
            // Resets paging and empties the grid before the fresh first-page load.
            skip = 0;
            books.clear();
            adapter.notifyDataSetChanged();
            loadItems(false);
        }
    }

    @Override
    public void onItemClick(BookEntity book) {
        Intent itemOverviewIntent = AppUtils.getItemOverviewIntent(this);
        // The item screen receives the book's web URL id and product type as extras.
        itemOverviewIntent.putExtra("COURSE_WEB_URL", book.getWebUrlId());
        itemOverviewIntent.putExtra("ITEM_TYPE", book.getProductType());
        startActivity(itemOverviewIntent);
    }
}
