/*
 * Walks a signed-in reader from the home screen's articles menu into a blog article, saves it to
 * the reading list, and checks that reopening the article offers delete instead of save. Sign-in
 * and the home screen come from StartTest and StoreBrowsingTest over the shared Backend. Network
 * answers arrive asynchronously, so each step waits with Backend.waitFor until its dialog or toast
 * appears.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.galridex.reader.activity.HomeScreenActivityDemo;
import com.galridex.reader.activity.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import readinglist.ReadingListState;
import storage.ArticleStore;

@RunWith(RobolectricTestRunner.class)
public class NewsArticleTest {

    @Test
    public void aBlogArticleChosenOnTheHomeOpensAndIsSavedToTheReadingList() throws Exception {
        Backend.start();
        // A static flag; it is cleared first so that a later true can only come from this save and
        // not from an earlier test.
        ReadingListState.refreshNeeded = false;
        HomeScreenActivityDemo home = StoreBrowsingTest.home(StartTest.signIn("asha@example.com", "secret123"));
        shadowOf(home).clickMenuItem(R.id.home_articles);
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog articles = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A study plan for exam week", shadowOf(articles).getItems()[0].toString());
        shadowOf(articles).clickOnItem(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Robolectric only records the started Intent, so the detail activity is built from it by
        // hand.
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        WebView page = article.findViewById(R.id.webview);
        assertEquals("https://localhost/blog/exam-week-study-plan?mobile=true", shadowOf(page).getLastLoadedUrl());

        shadowOf(article).clickMenuItem(R.id.news_download);
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Article saved to your reading list", ShadowToast.getTextOfLatestToast());
        assertTrue(ArticleStore.getSavedArticleLinks(article).contains("exam-week-study-plan"));
        assertTrue(ReadingListState.refreshNeeded);

        // opened again, the saved article offers delete instead of save
        NewsDetailActivity again = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // RoboMenu lets the test call onCreateOptionsMenu directly and read the visibility of each
        // item without any toolbar.
        RoboMenu menu = new RoboMenu(again);
        again.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.news_download).isVisible());
        assertTrue(menu.findItem(R.id.news_delete).isVisible());
    }
}
