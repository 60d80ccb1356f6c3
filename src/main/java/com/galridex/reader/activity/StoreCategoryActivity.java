/*
 * Shows one level of a store category tree: a background task asks the server for the sub-filters
 * and items under the chosen category, then either shows two tabs (subcategories and items) or,
 * when no subcategory comes back, replaces itself with an end-level item list screen. The intent
 * extras seed the query state (breadcrumb trail, level, type, query JSON). The task turns that
 * state into a request and fills the shared categories and items lists. On success it advances the
 * trail, the query and the level. The pager adapter reads those fields only after it is attached,
 * so its tabs see the advanced state.
 */
package com.galridex.reader.activity;

import utils.AppUtils;
import utils.UserSession;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import store.items.CartDialog;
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

public class StoreCategoryActivity extends AppCompatActivity {
    private ApplicationLevel appLevel;
    private UserSession userSession;
    /**
     * Filled by the background task; tab 0 receives this list and tab 1 receives items.
     */
    private ArrayList<StoreCategoryEntity> categories = new ArrayList<>();
    private ArrayList<BookEntity> items = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FilterPagerAdapter pagerAdapter;
    private ProgressBar progressBar;

    private String itemType = "";
    /**
     * Filter values chosen at earlier levels, in order; entry i-1 becomes the key suffixed
     * "filter" + i in the request query.
     */
    private ArrayList<String> breadCrumbs = new ArrayList<>();
    private String itemTitle = "";
    /**
     * One-based depth in the category tree; the request filters on this level and reads
     * subcategory titles from the next level.
     */
    private int itemLevel = 1;
    private String queryData = "";
    /**
     * Becomes true when the extra is present at all; its value is never read.
     */
    private boolean fromViewAll = false;
    /**
     * Stays null when the session has no country, and the request then omits the country
     * parameter.
     */
    private String country;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private LoadSubFiltersTask loadTask;
    /**
     * Saved across recreation so a rebuilt screen reattaches the tabs instead of reloading.
     */
    private boolean tabsAttached = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        appLevel = ApplicationLevel.getInstance();


        viewPager = (ViewPager) findViewById(R.id.store_category_viewpager);
        pagerAdapter = new FilterPagerAdapter(getSupportFragmentManager());
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        progressBar = (ProgressBar) findViewById(R.id.store_progress_bar);

        userSession = UserSession.getInstance(this);

        if (userSession.hasCountry()) {
            country = userSession.getCountry();
        }

        Intent intent = getIntent();
        itemType = intent.getStringExtra("ITEM_TYPE");
        itemTitle = intent.getStringExtra("ITEM_TITLE");
        queryData = intent.getStringExtra("QUERY_DATA");
        breadCrumbs = intent.getStringArrayListExtra("BREAD_CRUM");
        // Defaults to the first level when the caller sends no level.
        itemLevel = intent.getIntExtra("ITEM_LEVEL", 1);
        if (intent.hasExtra("FROM_VIEW_ALL")) {
            fromViewAll = true;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(itemTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // On recreation after the tabs were attached, no request is made and the adapter is
        // attached directly; otherwise the load runs again. The categories
        // and items fields are fresh, empty lists in the new instance, so any tab page built from
        // them here receives empty lists.
        if (savedInstanceState != null && savedInstanceState.getBoolean("TABS_ATTACHED")) {
            tabsAttached = true;
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // The title of the selected category is the value filtered on at this level.
            loadTask = new LoadSubFiltersTask();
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
        // With cancel(true) the task's thread may be interrupted, and AsyncTask then skips
        // onPostExecute, so no views of a destroyed screen are touched.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When nothing is below this screen in the task, the home screen is started first so that
        // going back does not leave the app.
        if (AppUtils.isLastActivityInStack(this)) {
            startActivity(new Intent(this, HomeScreenActivityDemo.class));
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.store_actionbar_menu2, menu);
        // Share is hidden here, and its menu handler below only consumes the click.
        menu.findItem(R.id.share).setVisible(false);

        if (userSession.isEnabled("hideStoreSearch")) {
            menu.findItem(R.id.store_search).setVisible(false);
        }
        menu.findItem(R.id.store_cart_item).setTitle(appLevel.getLocalizedString(R.string.view_cart,"view_cart"));

        // The cart item uses a custom action view, so its click is wired here to onCartClicked
        // rather than through onOptionsItemSelected.
        final View menu_hotlist = menu.findItem(R.id.store_cart_item).getActionView();
        TextView tv = (TextView) menu_hotlist.findViewById(R.id.txtCount);

        // The badge reflects the cart size when the menu is built and only changes when the menu
        // is created again.
        if (CartDialog.getInstance().getCartItems().size() > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(CartDialog.getInstance().getCartItems().size()));
        } else {
            tv.setVisibility(View.GONE);
        }

        menu_hotlist.setOnClickListener(v -> onCartClicked(v));


        return super.onCreateOptionsMenu(menu);
    }

    private void onCartClicked(View v) {
        CartDialog cartDialog = CartDialog.getInstance();
        // An empty cart shows a toast instead of opening the dialog.
        if (cartDialog.isCartEmpty()) {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.cartnoitems,"cartnoitems"), Toast.LENGTH_SHORT).show();
        } else {
            cartDialog.show(getSupportFragmentManager(), "Order Dialog Fragment");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The Up button takes the same path as Back, including the launch of the home
                // screen.
                onBackPressed();
                return true;
            case R.id.store_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.share:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class FilterPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Title order must match getItem: position 0 is categories and position 1 is home items.
         */
        private final String[] tabTitles = new String[]{appLevel.getLocalizedString(R.string.categories,"categories"),appLevel.getLocalizedString(R.string.home,"home")};

        public FilterPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment from the current field values, which by then already
            // hold the level and breadcrumbs that the task advanced.
            Fragment fragment = null;
            Bundle bundle = null;
            switch (position) {
                case 0:
                    fragment = new CategoriesFragment();
                    bundle = new Bundle();
                    bundle.putSerializable("ITEM_VRT_LIST", categories);
                    bundle.putInt("ITEM_LEVEL", itemLevel);
                    bundle.putString("ITEM_TYPE", itemType);
                    bundle.putString("QUERY_DATA", queryData);
                    bundle.putStringArrayList("BREAD_CRUM", breadCrumbs);
                    break;
                case 1:
                    fragment = new HomeItemsFragment();
                    bundle = new Bundle();
                    bundle.putSerializable("ITEM_LIST", items);
                    bundle.putString("ITEM_TYPE", itemType);
                    bundle.putString("OUERY_DATA", queryData);
                    // Unlike tab 0, this tab gets the level as a String.
                    bundle.putString("ITEM_LEVEL", "" + itemLevel);
                    break;
                default:
                    return null;
            }

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    private class LoadSubFiltersTask extends AsyncTask<String, Void, String> {
        /**
         * Starts as a default response, so the status check below still has an object when the
         * request throws.
         */
        ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
        /**
         * Kept for onPostExecute, which passes the whole response to the end-level screen.
         */
        JSONObject homeJson;

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> map = new HashMap<>();
            JSONObject queryJsonObj = new JSONObject();
            String selectedData =  params[0];
            try {
                // In the view-all path, the caller's query JSON is reused as is, and the selected
                // value becomes its first-level filter, or the title when that key is absent.
                if (fromViewAll == true && queryData.isEmpty() == false) {
                    queryJsonObj = new JSONObject(queryData);
                    selectedData = queryJsonObj.optString("galridex:resource.galridex:filter1", params[0]);
                } else {
                    // For example, breadcrumbs ["Science","Physics"], level 3 and selection
                    // "Optics" give filter1=Science, filter2=Physics, filter3=Optics; a level no
                    // higher than the trail length overwrites an existing key instead.
                    int i = 0;
                    for ( i = 1; i <= breadCrumbs.size(); i++) {
                        queryJsonObj.put("galridex:resource.galridex:filter" + i, breadCrumbs.get(i - 1));
                    }
                    queryJsonObj.put("galridex:resource.galridex:filter" + itemLevel, selectedData);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            map.put("type", itemType);
            // Requests only the first page, up to 12 entries.
            map.put("limit", "" + 12);
            map.put("skip", "0");
            map.put("isVerticalFilters", "true");
            map.put("queryData", queryJsonObj.toString());
            map.put("categoryLevel", "" + itemLevel);
            map.put("apiVersion", "6");

            if (country != null) {
                map.put("country", country);
            }

            try {
                response = ApiClient.get("bs/organizations/" + ApplicationLevel.getInstance().getOrgId() + "/subFilters/v3", map);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                JSONArray filterArray;
                try {
                    homeJson = new JSONObject(response.getBody());
                    filterArray = homeJson.getJSONArray("verticalFilters");
                    StoreCategoryEntity entity;
                    categories.clear();
                    for (int i = 0; i < filterArray.length(); i++) {
                        entity = new StoreCategoryEntity();
                        // The subcategory name is read from the next level's key: at level 2 this
                        // reads filter3. A missing key throws, and the whole parse then reports
                        // "NULL".
                        String title = filterArray.getJSONObject(i).getJSONObject("_id").getString("galridex:resource.galridex:filter" + (itemLevel + 1));
                        // Blank titles and the literal placeholders "{}" and "null" are dropped
                        // and not shown as categories.
                        if(title!=null && !title.isEmpty() && !title.equals("{}") && !title.equals("null")){
                            entity.setTitle(title);
                            entity.setCount(filterArray.getJSONObject(i).getInt("count"));
                            categories.add(entity);
                        }
                    }
                    JSONObject homeItemsJsonObj = homeJson.getJSONObject("sub-home");
                    JSONArray itemArray = homeItemsJsonObj.getJSONArray("data");
                    items.clear();
                    // Courses go through the parse variant that also takes the session and its
                    // pricing info.
                    if (itemType.equalsIgnoreCase("courses")) {
                        for (int i = 0; i < itemArray.length(); i++) {
                            items.add(AppUtils.parseBookEntity(userSession, itemArray.getJSONObject(i), country, userSession.getPricingInfo()));
                        }
                    } else {
                        for (int i = 0; i < itemArray.length(); i++) {
                            items.add(AppUtils.parseBookEntity(itemArray.getJSONObject(i), itemType, country));
                        }
                    }

                    // State advances only after a full parse, so a failed load leaves the trail,
                    // query and level unchanged; for example, level 1 becomes 2 and the selection
                    // is appended.
                    queryData = queryJsonObj.toString();
                    breadCrumbs.add(selectedData);
                    itemLevel = itemLevel + 1;

                    // "true" means subcategories exist and tabs are shown; "false" sends the user
                    // to the end-level list.
                    if (categories.size() > 0) {
                        return "true";
                    } else {
                        return "false";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "NULL";
                }
            }
            // Any status other than 200 is reported as a failure.
            return "NULL";
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // The result is one of three strings: "NULL" for failure, "true" for tabs, "false" for
            // the end-level list.
            if (!result.equals("NULL")) {
                if (result.equals("true")) {
                    tabsAttached = true;
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                } else {
                    // The intent carries the advanced query and level along with the raw response,
                    // so the next screen can show the items without asking again.
                    Intent itemListIntent = new Intent(StoreCategoryActivity.this, StoreEndLevelItemListActivity.class);
                    itemListIntent.putExtra("HOME_ITEMS_JSON", homeJson.toString());
                    itemListIntent.putExtra("ITEMS_TYPE", itemType);
                    itemListIntent.putExtra("ITEMS_TITLE", itemTitle);
                    itemListIntent.putExtra("QUERY_DATA", queryData);
                    itemListIntent.putExtra("ITEM_LEVEL", itemLevel);
                    itemListIntent.putExtra("SORT_BY", "");
                    itemListIntent.putExtra("SORT_DIR", "");
                    itemListIntent.putExtra("FILTER_LABEL", "");
                    // The screen finishes before the new one starts, so it is not left on the back
                    // stack.
                    finish();
                    startActivity(itemListIntent);
                }
            } else {
                Toast.makeText(StoreCategoryActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
