/*
 * Drills through nested video categories one level per screen. onCreate reads the title, query
 * data, breadcrumbs and level from the intent and starts LoadCategoriesTask, unless saved state
 * says the tabs were already attached. The task builds a filter JSON from the breadcrumbs plus the
 * current title, requests video data with it, fills storeCategories and books, then advances level
 * and breadcrumbs. Back on the main thread, the result picks one of three outcomes. A non-empty
 * category list attaches a two-tab pager whose fragments get these fields as arguments. An empty
 * list replaces this screen with LibraryEndLevelVideoListActivity showing the books. A failed
 * request shows a toast.
 */
package com.galridex.reader.activity;

import utils.AppUtils;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.StoreCategoryEntity;

import store.CategoriesFragment;
import store.items.HomeItemsFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class LibraryVideoCategoryActivity extends AppCompatActivity {

    private CategoryPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    /**
     * Filled by the background task and read by the pager's getItem on the main thread; the task
     * clears it before refilling.
     */
    private ArrayList<StoreCategoryEntity> storeCategories = new ArrayList<>();
    /**
     * Videos at this level, parsed by the task and passed to the home tab or to the end-level
     * list.
     */
    private ArrayList<BookEntity> books = new ArrayList<>();
    /**
     * Never reassigned in this class, so both the home tab and the end-level screen always receive
     * "videos".
     */
    private String itemType = "videos";  //keep default value
    /**
     * Filter values chosen at earlier levels, in order; entry i-1 becomes the value of filter key
     * i in the request.
     */
    private ArrayList<String> breadCrumbs = new ArrayList<>();
    private String itemTitle = "";
    /**
     * Depth of the current category, 0 at the top; the task increments it after a successful load.
     */
    private int level = 0;
    /**
     * Starts as the intent's string and is replaced with the filter JSON that was sent once a load
     * succeeds.
     */
    private String queryData = "";
    private ApplicationLevel applicationLevel;
    private LoadCategoriesTask loadTask;
    /**
     * Saved across recreation so a rebuilt activity reattaches the pager instead of fetching
     * again.
     */
    private boolean tabsAttached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_category);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        applicationLevel = ApplicationLevel.getInstance();
        viewPager = findViewById(R.id.store_category_viewpager);
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        tabLayout = findViewById(R.id.tabs);
        progressBar = findViewById(R.id.store_progress_bar);
        Intent intent = getIntent();
        this.itemTitle = intent.getStringExtra("ITEM_TITLE");
        this.queryData = intent.getStringExtra("QUERY_DATA");
        this.breadCrumbs = intent.getStringArrayListExtra("BREAD_CRUM");
        this.level = intent.getIntExtra("ITEM_LEVEL", 0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(itemTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Skips the request on recreation; this new instance's category and book lists start
        // empty, so getItem would hand those empty lists to any fragment it creates.
        if (savedInstanceState != null && savedInstanceState.getBoolean("TABS_ATTACHED")) {
            tabsAttached = true;
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            loadTask = new LoadCategoriesTask();
            // The title becomes params[0], the filter value for the current level.
            loadTask.execute(itemTitle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("TABS_ATTACHED", tabsAttached);
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            // Cancelling keeps AsyncTask from calling onPostExecute, so a finished load cannot
            // touch views or start activities after destroy.
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Index order must match getItem: 0 is categories, 1 is home, and getCount is therefore 2.
         */
        private final String[] titles = {applicationLevel.getLocalizedString(R.string.categories, "categories"), applicationLevel.getLocalizedString(R.string.home, "home")};

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int i) {
            // Stays null only for an index outside 0..1, which getCount never allows.
            Fragment fragment = null;
            Bundle args = new Bundle();
            switch (i) {
                case 1:
                    fragment = new HomeItemsFragment();
                    args.putSerializable("ITEM_LIST", books);
                    args.putString("ITEM_TYPE", itemType);
                    // The key is written exactly as "OUERY_DATA", so the receiving fragment finds
                    // the value only under that spelling.
                    args.putString("OUERY_DATA", queryData);
                    // The home tab gets the level as a String under "ITEM_LEVEL", while the
                    // categories tab below gets an int under the same key name.
                    args.putString("ITEM_LEVEL", "" + level);
                    break;
                case 0:
                    fragment = new CategoriesFragment();
                    args.putSerializable("ITEM_VRT_LIST", storeCategories);
                    args.putInt("ITEM_LEVEL", level);
                    args.putString("QUERY_DATA", queryData);
                    args.putStringArrayList("BREAD_CRUM", breadCrumbs);
                    break;
            }
            if (fragment != null)
                fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return titles[i];
        }
    }

    private class LoadCategoriesTask extends AsyncTask<String, Void, String> {

        /**
         * Parsed response body; set only when the request returns 200.
         */
        JSONObject response;

        @Override
        protected String doInBackground(String... params) {
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> postParams = new HashMap<>();
            JSONObject queryData = new JSONObject();
            try {
                // At level 0 the filter object stays empty and is sent as "{}". With level 2,
                // breadCrumbs ["A"] and title "B", the loop puts filter1=A and the line after it
                // puts filter2=B.
                if(LibraryVideoCategoryActivity.this.level>0) {
                    for (byte i = 1; i <= LibraryVideoCategoryActivity.this.breadCrumbs.size(); i++) {
                        queryData.put("galridex:resource." + "galridex:filter" + i, LibraryVideoCategoryActivity.this.breadCrumbs.get(i-1));
                    }
                    queryData.put("galridex:resource." + "galridex:filter" + LibraryVideoCategoryActivity.this.level, params[0]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Fixed paging: only the first 100 items are requested.
            postParams.put("type", "videos");
            postParams.put("limit", "100");
            postParams.put("skip", "0");
            postParams.put("queryData", queryData.toString());
            postParams.put("categoryLevel", "" + LibraryVideoCategoryActivity.this.level);
            postParams.put("isVerticalFilters", "true");
            try {
                // On IOException or IllegalStateException, apiResponse keeps the default built
                // above, whose status comes from AppUtils.DEFAULT_STATUS.
                apiResponse = ApiClient.get("v1/users/circleData/get", postParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (apiResponse.getStatusCode() == 200) {
                try {
                    response = new JSONObject(apiResponse.getBody());
                    JSONArray verticalFilters = response.getJSONArray("verticalFilters");
                    // Cleared first so a repeated run does not duplicate categories.
                    LibraryVideoCategoryActivity.this.storeCategories.clear();
                    for (int i = 0; i < verticalFilters.length(); i++) {
                        StoreCategoryEntity storeCategory = new StoreCategoryEntity();
                        // Reads the next level's key, filter(level+1), from each group's _id; a
                        // missing key throws JSONException, which abandons the parse and returns
                        // "NULL".
                        String name = verticalFilters.getJSONObject(i).getJSONObject("_id").getString("galridex:resource." + "galridex:filter" + (LibraryVideoCategoryActivity.this.level + 1));
                        // Skips groups whose value is empty, or whose text is "{}" or "null",
                        // which is how org.json's getString renders an object or a JSON null.
                        if (!name.isEmpty() && !name.equals("{}") && !name.equals("null")) {
                            storeCategory.setTitle(name);
                            storeCategory.setCount(verticalFilters.getJSONObject(i).getInt("count"));
                            LibraryVideoCategoryActivity.this.storeCategories.add(storeCategory);
                        }
                    }
                    // The body is parsed again; the books come from the nested data.data array.
                    JSONObject jObj = new JSONObject(apiResponse.getBody()).getJSONObject("data");
                    JSONArray bookArray = jObj.getJSONArray("data");
                    for (int i = 0; i < bookArray.length(); i++) {
                        JSONObject jsonObject = bookArray.getJSONObject(i);
                        BookEntity bookEntity = AppUtils.parseBookEntity(jsonObject, "videos", null);
                        LibraryVideoCategoryActivity.this.books.add(bookEntity);
                    }
                    // State is committed only after both arrays parse. queryData becomes the
                    // filter that was sent, the title joins the breadcrumbs only when level was
                    // above 0, and level moves one deeper. The pager or next screen then sees the
                    // child level.
                    LibraryVideoCategoryActivity.this.queryData = queryData.toString();
                    if(LibraryVideoCategoryActivity.this.level>0)
                        LibraryVideoCategoryActivity.this.breadCrumbs.add(params[0]);
                    LibraryVideoCategoryActivity.this.level++;
                    // Returns a string flag: "true" means there are subcategories, "false" means a
                    // leaf, and "NULL" means the request or parse failed.
                    return (LibraryVideoCategoryActivity.this.storeCategories.size()>0) ? "true" : "false";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "NULL";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.setVisibility(View.GONE);
            if (!s.equals("NULL")) {
                if(s.equals("true")) {
                    tabsAttached = true;
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                } else {
                    // At a leaf, the books are shown as a flat grid; the receiving activity reads
                    // only ITEM_LIST, ITEM_TYPE and ITEMS_TITLE of these extras.
                    Intent bookPageIntent = new Intent(LibraryVideoCategoryActivity.this, LibraryEndLevelVideoListActivity.class);
                    bookPageIntent.putExtra("ITEM_TYPE", itemType);
                    bookPageIntent.putExtra("ITEMS_TITLE", itemTitle);
                    bookPageIntent.putExtra("QUERY_DATA", queryData);
                    bookPageIntent.putExtra("ITEM_LEVEL", level);
                    bookPageIntent.putExtra("ITEM_LIST", books);
                    // Finishing before starting drops this screen, so back from the list skips the
                    // empty category page.
                    finish();
                    LibraryVideoCategoryActivity.this.startActivity(bookPageIntent);
                }
            } else {
                Toast.makeText(LibraryVideoCategoryActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
