/*
 * Follows two taps on the home screen into the screens they open: a feed discussion leads to its
 * comments page, and the offer banner leads to the image zoomer. Each test captures the intent the
 * home started and builds that activity from it. The next screen is therefore tested with exactly
 * the extras the home set.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.galridex.reader.activity.HomeScreenActivityDemo;
import com.galridex.reader.activity.ImageZoomerActivity;
import com.galridex.reader.activity.NewsDiscussionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommentsAndImageZoomTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void aDiscussionTappedOnTheHomeOpensItsCommentsPage() throws Exception {
        // GO_TO_TAB REFERRERS makes the home open on the tab that holds the discussion feed.
        HomeScreenActivityDemo home = StoreBrowsingTest.home(new Intent(StartTest.signIn("asha@example.com", "secret123")).putExtra("GO_TO_TAB", "REFERRERS"));
        ListView feed = (ListView) StoreBrowsingTest.shown(home).getChildFragmentManager().getFragments().get(0).getView();
        // The feed fills from the backend asynchronously, so the test waits for its three
        // discussions.
        Backend.waitFor(() -> feed.getAdapter().getCount() == 3);
        feed.performItemClick(null, 0, 0);
        Intent toComments = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDiscussionActivity.class.getName(), toComments.getComponent().getClassName());

        NewsDiscussionActivity comments = Robolectric.buildActivity(NewsDiscussionActivity.class, toComments).setup().get();
        assertEquals("Doubt in projectile motion, question 4", comments.getSupportActionBar().getTitle().toString());
        // The comments page loads its HTML with the discussion's URL as the base, and the same URL
        // appears as a data-href in the markup.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) comments.findViewById(R.id.news_discussion_webview)).getLastLoadDataWithBaseURL();
        assertEquals("https://localhost/discussions/d2", page.baseUrl);
        assertTrue(page.data.contains("data-href=\"https://localhost/discussions/d2\""));
    }

    @Test
    public void anOfferBannerTappedOnTheHomeOpensItsImageZoomable() throws Exception {
        HomeScreenActivityDemo home = StoreBrowsingTest.home(StartTest.signIn("asha@example.com", "secret123"));
        home.findViewById(R.id.offer_image).performClick();
        Intent toZoom = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageZoomerActivity.class.getName(), toZoom.getComponent().getClassName());

        ImageZoomerActivity zoom = Robolectric.buildActivity(ImageZoomerActivity.class, toZoom).setup().get();
        WebView image = zoom.findViewById(R.id.image_zoomer_webview);
        // The zoomer shows the banner in a WebView with built-in zoom controls turned on.
        assertTrue(image.getSettings().getBuiltInZoomControls());
        assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data.contains("src='https://reader-content.example/readerapi/offers/video-courses.png'"));
    }
}
