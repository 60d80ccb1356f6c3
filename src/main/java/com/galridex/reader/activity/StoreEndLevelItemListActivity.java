/*
 * Turns the sub-home.data array of the HOME_ITEMS_JSON extra into BookEntity items. It hands them
 * to a HomeItemsFragment in items_container, together with the item type, the QUERY_DATA extra and
 * the level. The fragment is built only on the first creation; after a recreation the fragment
 * manager restores the one already there.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.reader.entities.BookEntity;
import com.sebt.courses.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import store.items.HomeItemsFragment;
import utils.AppUtils;

/**
 * A category's last level: the items of HOME_ITEMS_JSON (its sub-home.data) in the store grid,
 * which pages on with the level's QUERY_DATA and ITEM_LEVEL.
 */
public class StoreEndLevelItemListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_end_level_item_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("ITEMS_TITLE"));
        }
        // With a restored state the fragment manager re-adds the earlier fragment itself, so
        // adding one here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        String itemType = getIntent().getStringExtra("ITEMS_TYPE");
        ArrayList<BookEntity> items = new ArrayList<>();
        // A JSONException stops parsing at the first bad entry. The items parsed before it are
        // kept, and the fragment is still shown, possibly with an empty list.
        try {
            JSONArray data = new JSONObject(getIntent().getStringExtra("HOME_ITEMS_JSON")).getJSONObject("sub-home").getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                // No country is passed when parsing here.
                items.add(AppUtils.parseBookEntity(data.getJSONObject(i), itemType, null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle args = new Bundle();
        args.putSerializable("ITEM_LIST", items);
        args.putString("ITEM_TYPE", itemType);
        args.putString("OUERY_DATA", getIntent().getStringExtra("QUERY_DATA"));
        // The level travels as a string and defaults to 1: an ITEM_LEVEL of 3 becomes "3".
        args.putString("ITEM_LEVEL", "" + getIntent().getIntExtra("ITEM_LEVEL", 1));
        HomeItemsFragment fragment = new HomeItemsFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.items_container, fragment).commit();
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
