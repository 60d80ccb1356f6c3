/*
 * Acts as a routing screen with only a progress bar. Completed or sample items go straight to
 * CourseTocActivity2 with next-item disabled. Other items are fetched first with ItemFetchTask,
 * which reports back through the ContentLoadListener callbacks. Once the requested item has
 * loaded, it is stored as the session's current item and the table of contents opens with
 * next-item enabled. Both paths finish this activity.
 */
package com.galridex.reader.activity;

import common.ItemFetchTask;
import utils.UserSession;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

import callbacks.ContentLoadListener;

public class EmptyActivity extends AppCompatActivity implements ContentLoadListener {
    private String courseId;
    private String currentItemId;
    private ItemFetchTask loadTask;
    private ProgressBar progressBar;

    /**
     * The argument becomes ENABLE_NEXT_ITEM; with FLAG_ACTIVITY_CLEAR_TOP any
     * activities above an existing CourseTocActivity2 instance are cleared.
     */
    private void openTocScreen(boolean enableNextItem) {
        Intent intent = new Intent(this, CourseTocActivity2.class);
        intent.putExtra("CURRENT_ITEM_ID", this.currentItemId);
        intent.putExtra("ACTION", "next");
        intent.putExtra("ENABLE_NEXT_ITEM", enableNextItem);
        intent.putExtra("IS_TAB", true);
        intent.putExtra("COURSE_ID", this.courseId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLoadStarted() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoInternet() {
        this.progressBar.setVisibility(View.GONE);
        Toast.makeText(this, ApplicationLevel.getInstance().getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemLoaded(String item, String itemId) {
        // Loads for other item ids are ignored, and ids match case-insensitively; with a null
        // currentItemId nothing matches and no navigation happens.
        if (itemId.equalsIgnoreCase(this.currentItemId)) {
            this.progressBar.setVisibility(View.GONE);
            UserSession.getInstance(this).setCurrentItem(this.courseId, this.currentItemId);
            openTocScreen(true);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_empty);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        Intent intent = getIntent();
        boolean isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        boolean isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        this.courseId = intent.getStringExtra("COURSE_ID");
        this.currentItemId = intent.getStringExtra("CURRENT_ITEM_ID");
        // Either flag skips the network fetch entirely.
        if (isCompleted || isSample) {
            openTocScreen(false);
            return;
        }
        // Cancels any task already held in loadTask before a new one replaces it.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new ItemFetchTask(this, this, this.courseId, this.currentItemId, 0L);
        // THREAD_POOL_EXECUTOR lets the fetch run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onError(String message) {
        // On error the screen stays open with the progress bar hidden, and the message shows as a
        // long toast.
        this.progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        super.onDestroy();
    }
}
