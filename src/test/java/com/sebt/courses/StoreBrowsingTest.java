package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.HomeScreenActivityDemo;
import com.galridex.reader.activity.MyWishListActivity;
import com.galridex.reader.activity.StoreBookDetailActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import store.LibraryFragment;
import store.items.DiscussionsFeedFragment;
import store.items.StoreCoursesFragment;

@RunWith(RobolectricTestRunner.class)
public class StoreBrowsingTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    static HomeScreenActivityDemo home(Intent toHome) {
        return Robolectric.buildActivity(HomeScreenActivityDemo.class, toHome).setup().get();
    }

    static Fragment shown(HomeScreenActivityDemo home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** Lays the list out so that its rows bind, as scrolling to them would. */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    @Test
    public void theHomeOpensOnTheTabGoToTabNames() throws Exception {
        Intent toHome = StartTest.signIn("asha@example.com", "secret123");
        TabLayout tabs = home(toHome).findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());

        HomeScreenActivityDemo library = home(new Intent(toHome).putExtra("GO_TO_TAB", "LIBRARY"));
        assertEquals(1, ((TabLayout) library.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertTrue(shown(library) instanceof LibraryFragment);
        RecyclerView books = library.findViewById(R.id.library_books_list);
        Backend.waitFor(() -> books.getAdapter().getItemCount() == 2);

        HomeScreenActivityDemo discussions = home(new Intent(toHome).putExtra("GO_TO_TAB", "REFERRERS"));
        assertTrue(shown(discussions) instanceof DiscussionsFeedFragment);
        ((TabLayout) discussions.findViewById(R.id.tabs)).getTabAt(0).select();
        Backend.waitFor(() -> shown(discussions) instanceof StoreCoursesFragment);
    }

    @Test
    public void theStoreGridPagesBy12AndOpensAnItemsPage() throws Exception {
        HomeScreenActivityDemo home = home(StartTest.signIn("asha@example.com", "secret123"));
        RecyclerView grid = home.findViewById(R.id.course_items_list);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 12);
        layout(grid);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 13);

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
        shadowOf(home).clickMenuItem(R.id.home_wishlist);
        Intent toWishlist = shadowOf(home).getNextStartedActivity();
        MyWishListActivity wishlist = Robolectric.buildActivity(MyWishListActivity.class, toWishlist).setup().get();
        RecyclerView items = wishlist.findViewById(R.id.course_items_list);
        Backend.waitFor(() -> items.getAdapter().getItemCount() == 3);

        StartTest.signIn("ben@example.com", "letmein99");
        MyWishListActivity empty = Robolectric.buildActivity(MyWishListActivity.class, toWishlist).setup().get();
        TextView noData = empty.findViewById(R.id.no_data_text);
        Backend.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("No courses found", noData.getText().toString());
    }
}
