package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galridex.reader.activity.NewsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import readinglist.ReadingListState;
import storage.ArticleStore;

@RunWith(RobolectricTestRunner.class)
public class NewsArticleTest {

    @Test
    public void aBlogArticleOpensAndIsSavedToTheReadingList() throws Exception {
        PdfReaderTest.signIn("asha@example.com", "secret123");
        ReadingListState.refreshNeeded = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("blog_id", "exam-week-study-plan");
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
        RoboMenu menu = new RoboMenu(again);
        again.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.news_download).isVisible());
        assertTrue(menu.findItem(R.id.news_delete).isVisible());
    }
}
