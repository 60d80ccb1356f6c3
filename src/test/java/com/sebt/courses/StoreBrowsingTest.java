/*
 * Robolectric tests that browse from the home screen into its tabs, the store grid, the wishlist
 * and the nested store and video category screens. They check rows, counts and next screens
 * against the backend's seeded data. Each test signs in through StartTest.signIn, then builds each
 * screen from the intent the previous one started. The static helpers carry the shared steps:
 * laying a list out so its rows bind, waiting for a level's category list, reading a row's text
 * and picking a row. StoreDetailTest reuses layout.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.HomeScreenActivityDemo;
import com.galridex.reader.activity.LibraryEndLevelVideoListActivity;
import com.galridex.reader.activity.LibraryVideoCategoryActivity;
import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.activity.SecondaryWebViewActivity;
import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.activity.StoreEndLevelItemListActivity;
import com.galridex.reader.activity.MyWishListActivity;
import com.galridex.reader.activity.StoreBookDetailActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import store.CategoriesFragment;

import app.channels.ChannelListFragment;
import store.LibraryFragment;
import store.items.DiscussionsFeedFragment;
import store.items.StoreCoursesFragment;

@RunWith(RobolectricTestRunner.class)
public class StoreBrowsingTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Each call builds a fresh activity from the given intent, so one sign-in can feed several
     * homes that differ only in their extras.
     */
    static HomeScreenActivityDemo home(Intent toHome) {
        return Robolectric.buildActivity(HomeScreenActivityDemo.class, toHome).setup().get();
    }

    static Fragment shown(HomeScreenActivityDemo home) {
        // Reads whichever fragment currently sits in the home container; the tab checks compare it
        // by type.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** Lays the list out so that its rows bind, as scrolling to them would. */
    static void layout(RecyclerView list) {
        // A RecyclerView binds rows only once it is laid out. An exact 1080 by 20000 pixel size is
        // tall enough to bind every row the tests touch, so findViewHolderForAdapterPosition stops
        // returning null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    @Test
    public void theHomeOpensOnTheTabGoToTabNames() throws Exception {
        Intent toHome = StartTest.signIn("asha@example.com", "secret123");
        TabLayout tabs = home(toHome).findViewById(R.id.tabs);
        // Four tabs, so the positions selected later in this test run from 0 to 3.
        assertEquals(4, tabs.getTabCount());

        // The copy keeps the GO_TO_TAB extra out of toHome, which is reused below with a different
        // tab name.
        HomeScreenActivityDemo library = home(new Intent(toHome).putExtra("GO_TO_TAB", "LIBRARY"));
        // LIBRARY selects position 1 and puts the library fragment in the container.
        assertEquals(1, ((TabLayout) library.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertTrue(shown(library) instanceof LibraryFragment);
        RecyclerView books = library.findViewById(R.id.library_books_list);
        // The two books arrive asynchronously, so the count is awaited before the list is laid
        // out.
        Backend.waitFor(() -> books.getAdapter().getItemCount() == 2);
        layout(books);
        for (int i = 0; i < 2; i++) {
            books.findViewHolderForAdapterPosition(i).itemView.performClick();
            PDFView pdf = Robolectric.buildActivity(MainPdfReaderActivity.class, shadowOf(library).getNextStartedActivity()).setup().get().findViewById(R.id.pdfView);
            int pages = 3 - i; // e1 has three pages, e2 two
            // pages is its own effectively final local because the lambda cannot capture the loop
            // variable i; the wait is for 3 pages when i is 0 and 2 when i is 1.
            Backend.waitFor(() -> pdf.getPageCount() == pages);
            // Each reader opens on page index 0.
            assertEquals(0, pdf.getCurrentPage());
        }

        // The controller is kept so that the activity can be torn down at the end of the test.
        ActivityController<HomeScreenActivityDemo> opened = Robolectric.buildActivity(HomeScreenActivityDemo.class, new Intent(toHome).putExtra("GO_TO_TAB", "REFERRERS")).setup();
        HomeScreenActivityDemo discussions = opened.get();
        assertTrue(shown(discussions) instanceof DiscussionsFeedFragment);
        // The discussions fragment has its own row of three tabs, apart from the home's four.
        assertEquals(3, ((TabLayout) shown(discussions).getView().findViewById(R.id.tabs)).getTabCount());
        // Takes the first child fragment and casts its root view to ListView, so that child's
        // layout must have a ListView at its root.
        ListView feed = (ListView) shown(discussions).getChildFragmentManager().getFragments().get(0).getView();
        Backend.waitFor(() -> feed.getAdapter().getCount() == 3);
        // row returns the item's toString, so any text that begins with the post's title passes.
        assertTrue(row(feed, 0).startsWith("Doubt in projectile motion"));
        ((TabLayout) discussions.findViewById(R.id.tabs)).getTabAt(0).select();
        // Selecting tab 0 swaps the container to the courses fragment; the wait covers the
        // fragment transaction.
        Backend.waitFor(() -> shown(discussions) instanceof StoreCoursesFragment);
        ((TabLayout) discussions.findViewById(R.id.tabs)).getTabAt(3).select();
        // For tab 3 the wait also requires a view, because findFragmentById can return the
        // fragment before its view is created.
        Backend.waitFor(() -> shown(discussions) instanceof ChannelListFragment && shown(discussions).getView() != null);
        // Tears the home down, then drains the main looper so that work posted during teardown
        // runs inside this test.
        opened.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theStoreGridPagesBy12AndOpensAnItemsPage() throws Exception {
        HomeScreenActivityDemo home = home(StartTest.signIn("asha@example.com", "secret123"));
        RecyclerView grid = home.findViewById(R.id.course_items_list);
        // The first load is expected to fill exactly 12 items.
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 12);
        layout(grid);
        // The count reaches 13 only after layout binds the rows, so reaching the end of the first
        // 12 is what makes the list grow.
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 13);

        // Position 0 is the course titled Java Basics; its page fills the title asynchronously,
        // hence the wait on its length.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toItem = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreBookDetailActivity.class.getName(), toItem.getComponent().getClassName());
        StoreBookDetailActivity page = Robolectric.buildActivity(StoreBookDetailActivity.class, toItem).setup().get();
        TextView title = page.findViewById(R.id.book_title);
        Backend.waitFor(() -> title.getText().length() > 0);
        assertEquals("Java Basics", title.getText().toString());
        assertEquals("Buy ₹299", ((TextView) page.findViewById(R.id.book_buy)).getText().toString());
    }

    @Test
    public void theWishlistListsTheUsersItemsOrSaysItIsEmpty() throws Exception {
        Intent toHome = StartTest.signIn("asha@example.com", "secret123");
        HomeScreenActivityDemo home = home(toHome);
        // clickMenuItem runs the home's menu handling for the wishlist entry, which starts the
        // wishlist screen.
        shadowOf(home).clickMenuItem(R.id.home_wishlist);
        Intent toWishlist = shadowOf(home).getNextStartedActivity();
        MyWishListActivity wishlist = Robolectric.buildActivity(MyWishListActivity.class, toWishlist).setup().get();
        RecyclerView items = wishlist.findViewById(R.id.course_items_list);
        // asha's wishlist is expected to hold three items.
        Backend.waitFor(() -> items.getAdapter().getItemCount() == 3);

        // Signing in as ben changes the current user without changing toWishlist. Built from the
        // same intent, the screen is now empty, so its contents follow the signed-in user and not
        // the intent.
        StartTest.signIn("ben@example.com", "letmein99");
        MyWishListActivity empty = Robolectric.buildActivity(MyWishListActivity.class, toWishlist).setup().get();
        TextView noData = empty.findViewById(R.id.no_data_text);
        Backend.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("No courses found", noData.getText().toString());
    }

    /** The categories tab's list, once the level has loaded. */
    static ListView categories(androidx.fragment.app.FragmentActivity level) throws Exception {
        // Waits until a CategoriesFragment exists and its view is created; fragments of other
        // types in the manager are ignored.
        Backend.waitFor(() -> level.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CategoriesFragment && f.getView() != null));
        // findFirst takes the first such fragment, whose root view must be the ListView.
        return (ListView) level.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CategoriesFragment).findFirst().get().getView();
    }

    static String row(ListView list, int position) {
        // Rows render as the adapter item's toString, for example "Programming (4)" for the first
        // Engineering row.
        return list.getAdapter().getItem(position).toString();
    }

    /** Picks a category and returns the screen the pick started. */
    static Intent pick(Activity level, ListView list, int position) {
        // Passes a null view, with the position used as both position and id; this runs the list's
        // item-click listener as a tap would.
        list.performItemClick(null, position, position);
        // Returns null if the pick started no screen.
        return shadowOf(level).getNextStartedActivity();
    }

    @Test
    public void aStoreCategoryDrillsDownToItsLastLevel() throws Exception {
        HomeScreenActivityDemo home = home(StartTest.signIn("asha@example.com", "secret123"));
        shadowOf(home).clickMenuItem(R.id.home_categories);
        // The top categories open in an alert dialog, not on a screen, so the test waits for the
        // dialog before clicking its first item.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog top = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Engineering", shadowOf(top).getItems()[0].toString());
        shadowOf(top).clickOnItem(0);

        // Each category level is a separate StoreCategoryActivity, built from the intent of the
        // level above.
        StoreCategoryActivity engineering = Robolectric.buildActivity(StoreCategoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView level1 = categories(engineering);
        assertEquals("Programming (4)", row(level1, 0));
        assertEquals("Electronics (2)", row(level1, 1));
        StoreCategoryActivity programming = Robolectric.buildActivity(StoreCategoryActivity.class, pick(engineering, level1, 0)).setup().get();
        ListView level2 = categories(programming);
        assertEquals("Java (2)", row(level2, 0));
        StoreCategoryActivity java = Robolectric.buildActivity(StoreCategoryActivity.class, pick(programming, level2, 0)).setup().get();

        // The Java level is the last one. Its screen starts the end-level item list by itself and
        // finishes, so the test waits for the start and then checks both.
        Backend.waitFor(() -> shadowOf(java).peekNextStartedActivity() != null);
        assertTrue(java.isFinishing());
        Intent toEnd = shadowOf(java).getNextStartedActivity();
        assertEquals(StoreEndLevelItemListActivity.class.getName(), toEnd.getComponent().getClassName());
        StoreEndLevelItemListActivity end = Robolectric.buildActivity(StoreEndLevelItemListActivity.class, toEnd).setup().get();
        RecyclerView grid = end.findViewById(R.id.store_items_list);
        // No wait is needed here: the grid already holds both Java items once setup returns.
        assertEquals(2, grid.getAdapter().getItemCount());
        layout(grid);
        assertEquals("Java Basics", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.store_item_title)).getText().toString());
    }

    @Test
    public void aVideoCategoryReachesItsVideosWhichPlay() throws Exception {
        HomeScreenActivityDemo home = home(StartTest.signIn("asha@example.com", "secret123"));
        shadowOf(home).clickMenuItem(R.id.home_videos);
        LibraryVideoCategoryActivity library = Robolectric.buildActivity(LibraryVideoCategoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView top = categories(library);
        assertEquals("Lectures (3)", row(top, 0));
        LibraryVideoCategoryActivity lectures = Robolectric.buildActivity(LibraryVideoCategoryActivity.class, pick(library, top, 0)).setup().get();
        ListView subjects = categories(lectures);
        assertEquals("Physics (2)", row(subjects, 0));
        LibraryVideoCategoryActivity physics = Robolectric.buildActivity(LibraryVideoCategoryActivity.class, pick(lectures, subjects, 0)).setup().get();

        // As in the store, the last video level forwards by itself; ITEM_TYPE from its intent is
        // read back below through the list's itemType field.
        Backend.waitFor(() -> shadowOf(physics).peekNextStartedActivity() != null);
        Intent toVideos = shadowOf(physics).getNextStartedActivity();
        assertEquals("videos", toVideos.getStringExtra("ITEM_TYPE"));
        LibraryEndLevelVideoListActivity videos = Robolectric.buildActivity(LibraryEndLevelVideoListActivity.class, toVideos).setup().get();
        assertEquals("videos", videos.itemType);
        RecyclerView grid = videos.findViewById(R.id.videos_gridview);
        // Laid out before the count check, so both rows are bound and can be clicked.
        layout(grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The first video plays in ExoPlayerActivity, from a media URL on localhost:8080 that
        // carries an authToken query parameter.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent toPlayer = shadowOf(videos).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        assertTrue(toPlayer.getDataString().startsWith("http://localhost:8080/media/v1.mp4?authToken="));
        // The second row takes a different path: it opens the web view screen and passes the
        // video's title.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toYouTube = shadowOf(videos).getNextStartedActivity();
        assertEquals(SecondaryWebViewActivity.class.getName(), toYouTube.getComponent().getClassName());
        assertEquals("Projectile Motion", toYouTube.getStringExtra("video_title"));
    }
}
