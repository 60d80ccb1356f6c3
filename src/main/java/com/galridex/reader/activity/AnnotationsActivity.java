/*
 * Lists the bookmarks passed in BOOKMARKS_LIST, one line each, and reports the user's choice
 * through the activity result. A tap ends the screen with the bookmark's getCourseId() value as
 * GO_TO_PAGE. A long press runs DeleteTask, which asks the server to delete the bookmark. On
 * status 200 it drops the bookmark from bookmarks, redraws the list and sets REFRESH_BOOKMARK_LIST
 * without closing the screen. The adapter rows and the click positions both index bookmarks, so
 * the list and the adapter must change together.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.reader.entities.BookmarkEntity;
import com.sebt.courses.R;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import network.ApiClient;

/**
 * A book's bookmarks (BOOKMARKS_LIST) for MainPdfReaderActivity. A tap returns the bookmark's
 * page as GO_TO_PAGE; a long press deletes the bookmark on the server and returns the remaining
 * list as REFRESH_BOOKMARK_LIST. Either result has code 1.
 */
public class AnnotationsActivity extends AppCompatActivity {
    /**
     * List positions map one to one onto this list, because showBookmarks rebuilds the adapter
     * from it in order.
     */
    private ArrayList<BookmarkEntity> bookmarks;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annotations);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("ITEM_TITLE"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        bookmarks = (ArrayList<BookmarkEntity>) getIntent().getSerializableExtra("BOOKMARKS_LIST");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        showBookmarks();
        ListView list = findViewById(R.id.annotations_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_FIRST_USER, new Intent().putExtra("GO_TO_PAGE", bookmarks.get(position).getCourseId()));
            finish();
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            new DeleteTask(bookmarks.get(position)).execute();
            return true;
        });
    }

    /**
     * Rebuilds every row from bookmarks. A row shows the notes alone, or, when a created date is
     * set, the notes, a separator and the date in the device locale's default date format.
     */
    private void showBookmarks() {
        adapter.clear();
        for (BookmarkEntity b : bookmarks) {
            adapter.add(b.getCreatedDate() == null ? b.getNotes()
                    : b.getNotes() + "  ·  " + DateFormat.getDateInstance().format(b.getCreatedDate()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Started with execute(), so deletions run one after another on AsyncTask's serial executor.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        private final BookmarkEntity bookmark;

        DeleteTask(BookmarkEntity bookmark) {
            this.bookmark = bookmark;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Only status 200 counts as deleted; any other status or an IOException gives
                // false.
                return ApiClient.post("activities/" + bookmark.getId() + "/delete", new HashMap<>()).getStatusCode() == 200;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            // On failure the list and the result stay as they were.
            if (!deleted) {
                Toast.makeText(AnnotationsActivity.this, R.string.somethingwentwrong, Toast.LENGTH_SHORT).show();
                return;
            }
            bookmarks.remove(bookmark);
            showBookmarks();
            // The result is only set here; the caller gets it when the user leaves. A later
            // deletion overwrites it with the shorter list, and a tap afterwards replaces it with
            // GO_TO_PAGE.
            setResult(RESULT_FIRST_USER, new Intent().putExtra("REFRESH_BOOKMARK_LIST", bookmarks));
        }
    }
}
