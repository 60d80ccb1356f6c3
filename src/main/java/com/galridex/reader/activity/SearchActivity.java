/*
 * Runs a store search from a query box and a row of item-type tabs, and shows the results by
 * placing a HomeItemsFragment in search_results. A search starts when the keyboard's search action
 * or Enter is used, or when a different tab is selected. Each search replaces the previous results
 * fragment. The hint and tab labels come from the organisation's label overrides through
 * ApplicationLevel.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;
import com.google.android.material.tabs.TabLayout;
import com.sebt.courses.R;

import store.items.HomeItemsFragment;

/** Searches the store: the query's results of the chosen item type, in the store grid. */
public class SearchActivity extends AppCompatActivity {
    /**
     * Server item types indexed by tab position. The addTab calls in onCreate must stay in this
     * same order, or a tab would search the wrong type.
     */
    private static final String[] TYPES = {"courses", "eBooks", "packages", "assessments", "videos"};
    private EditText queryText;
    private TabLayout typeTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        queryText = findViewById(R.id.search_query);
        queryText.setHint(appLevel.getLocalizedString(R.string.search, "search"));
        typeTabs = findViewById(R.id.search_types);
        // The first tab added to the empty TabLayout becomes the selected one, so a search before
        // any tab change uses "courses".
        typeTabs.addTab(typeTabs.newTab().setText(appLevel.getLocalizedString(R.string.courses, "courses")));
        typeTabs.addTab(typeTabs.newTab().setText(appLevel.getLocalizedString(R.string.ebooks, "ebooks")));
        typeTabs.addTab(typeTabs.newTab().setText(appLevel.getLocalizedString(R.string.packages, "packages")));
        typeTabs.addTab(typeTabs.newTab().setText(appLevel.getLocalizedString(R.string.STORE_ASSESSMENTS_TAB, "STORE_ASSESSMENTS_TAB")));
        typeTabs.addTab(typeTabs.newTab().setText(appLevel.getLocalizedString(R.string.videos, "videos")));
        // Only a change of tab searches again; reselecting the current tab does nothing.
        typeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                search();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        queryText.setOnEditorActionListener((view, actionId, event) -> {
            // Any other action with no key event, such as done, falls through and returns false,
            // so the keyboard handles it.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search();
                return true;
            }
            return false;
        });
    }

    private void search() {
        String query = queryText.getText().toString().trim();
        // A blank or all-space query leaves the current results in place.
        if (query.isEmpty()) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("IS_SEARCH", true);
        // Example: the query "  algebra " on the third tab sends ITEM_TYPE "packages" and
        // SEARCH_QUERY "algebra".
        args.putString("ITEM_TYPE", TYPES[typeTabs.getSelectedTabPosition()]);
        args.putString("SEARCH_QUERY", query);
        HomeItemsFragment results = new HomeItemsFragment();
        results.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.search_results, results).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
