/*
 * Fetches the course named by COURSE_ID from courses/{id} in the background. It then fills a
 * single-choice list with the title of each entry in the course's items array, in the server's
 * order. The row whose id equals CURRENT_ITEM_ID is shown checked; if that extra is missing or
 * matches nothing, no row is checked. A failed request, a status other than 200 or a body that
 * does not parse ends in a toast and an empty list.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sebt.courses.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import network.ApiClient;
import network.ApiResponse;

/**
 * A course's table of contents (COURSE_ID), its items in order, with the item being opened
 * (CURRENT_ITEM_ID) marked.
 */
public class CourseTocActivity2 extends AppCompatActivity {
    private ListView itemsList;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_toc2);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        itemsList = findViewById(R.id.course_toc_list);
        progressBar = findViewById(R.id.progress_bar);
        // Runs on the thread pool rather than the serial executor, so the load does not queue
        // behind other AsyncTasks.
        new LoadTocTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadTocTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                ApiResponse response = ApiClient.get("courses/" + getIntent().getStringExtra("COURSE_ID"), null);
                return response.getStatusCode() == 200 ? new JSONObject(response.getBody()) : null;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject course) {
            // The spinner is hidden before either outcome is handled.
            progressBar.setVisibility(View.GONE);
            if (course == null) {
                Toast.makeText(CourseTocActivity2.this, R.string.somethingwentwrong, Toast.LENGTH_SHORT).show();
                return;
            }
            setTitle(course.optString("title"));
            JSONArray items = course.optJSONArray("items");
            ArrayList<String> titles = new ArrayList<>();
            String currentItemId = getIntent().getStringExtra("CURRENT_ITEM_ID");
            // A missing items array leaves titles empty; the items != null test ends both loops at
            // once.
            for (int i = 0; items != null && i < items.length(); i++) {
                titles.add(items.optJSONObject(i).optString("title"));
            }
            itemsList.setAdapter(new ArrayAdapter<>(CourseTocActivity2.this, android.R.layout.simple_list_item_single_choice, titles));
            // Rows are checked only after setAdapter, because the checked positions refer to the
            // adapter's rows; index i of items is row i.
            for (int i = 0; items != null && i < items.length(); i++) {
                if (items.optJSONObject(i).optString("id").equals(currentItemId)) {
                    itemsList.setItemChecked(i, true);
                }
            }
        }
    }
}
