/*
 * Shows a grid of video items handed over in the "ITEM_LIST" intent extra and starts playback when
 * one is tapped. onCreate reads the list, type and title extras, sets up the toolbar and grid,
 * then gives the list to VideoAdapter with this activity as its click listener. onVideoClick is
 * therefore the path from a grid tap to a player screen. Depending on the video URL, that screen
 * is either a web view or a native player.
 */
package com.galridex.reader.activity;

import adapters.VideoAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;

import java.util.ArrayList;

public class LibraryEndLevelVideoListActivity extends AppCompatActivity implements VideoAdapter.OnVideoClickListener {

    /**
     * Static, so it is shared by every instance of this activity; each onCreate overwrites it with
     * the latest intent's list, and it is null when that extra is absent.
     */
    public static ArrayList<BookEntity> items = new ArrayList<>();
    public ProgressBar progressBar;
    public String itemType = "";

    @Override
    public void onVideoClick(BookEntity book) {
        if (book.getVideoUrl().contains("youtube.com")) {
            Intent intentYouTubeActivity = new Intent(LibraryEndLevelVideoListActivity.this, SecondaryWebViewActivity.class);
            intentYouTubeActivity.putExtra("url_extra", book.getVideoUrl());
            intentYouTubeActivity.putExtra("video_id", book.getBookId());
            intentYouTubeActivity.putExtra("video_title", book.getTitle());
            intentYouTubeActivity.putExtra("video_type", book.getBookType());
            startActivity(intentYouTubeActivity);
        } else {
            ApplicationLevel obj = ApplicationLevel.getInstance();
            startActivity(new Intent(LibraryEndLevelVideoListActivity.this, ExoPlayerActivity.class).setData(Uri.parse(book.getVideoUrl()+"?authToken="+obj.getAuthToken()+"&userId="+obj.getUserId()+"&orgId="+obj.getOrgId()))
                    .putExtra("ITEM_ID", book.getBookId())
                    .putExtra("ITEM_TITLE", book.getTitle())
                    .putExtra("ITEM_TYPE", book.getBookType())
                    .putExtra("INDEX", "")
                    .setAction("com.google.android.exoplayer.demo.action.VIEW"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_end_level_video_list);
        RecyclerView recyclerView = findViewById(R.id.videos_gridview);
        progressBar = findViewById(R.id.video_progress_bar);
        progressBar.setVisibility(View.GONE);
        // The column count is read from an integer resource, so it can differ per configuration
        // qualifier without code changes.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.video_columns_count_extra)));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // Unchecked cast of the serialized list; the adapter below receives whatever this yields,
        // including null.
        items = (ArrayList<BookEntity>) intent.getSerializableExtra("ITEM_LIST");
        itemType = intent.getStringExtra("ITEM_TYPE");
        String itemsTitle = intent.getStringExtra("ITEMS_TITLE");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(itemsTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        VideoAdapter videoAdapter = new VideoAdapter(this, items, this);
        recyclerView.setAdapter(videoAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Makes the toolbar's up arrow behave exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
