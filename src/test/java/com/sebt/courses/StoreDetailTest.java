/*
 * Robolectric tests of the store's item pages for assessments, packages, videos, courses and
 * books, and of the description, contents, link and cart screens they lead to. Most tests start at
 * SearchActivity. search selects a type tab, types the words and submits them. open lays the
 * results out, taps a row and returns the intent that builds the item page. Before each test the
 * backend is started, asha is signed in and the cart singleton is emptied.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.NewsLinkActivity;
import com.galridex.reader.activity.SearchActivity;
import com.galridex.reader.activity.SingleClickCheckoutActivity;
import com.galridex.reader.activity.StoreAssessmentDetailActivity;
import com.galridex.reader.activity.StoreBookDescriptionDetailActivity;
import com.galridex.reader.activity.StoreBookDetailActivity;
import com.galridex.reader.activity.StoreBookTocDetailActivity;
import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.activity.StoreVideoDetailActivity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import store.items.CartDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {

    @Before
    public void signedIn() throws Exception {
        // Runs before every test, unlike the other test classes, where the backend starts once per
        // class.
        Backend.start();
        // The returned intent is discarded; only being signed in matters here.
        StartTest.signIn("asha@example.com", "secret123");
        // CartDialog.getInstance() is shared by every test, so without this the course test's
        // check of item 0 could see an item left by an earlier test.
        CartDialog.getInstance().getCartItems().clear();
    }

    /** Searches the store for words among one type's items; returns the results grid. */
    static RecyclerView search(SearchActivity search, int typeTab, String words) throws Exception {
        ((TabLayout) search.findViewById(R.id.search_types)).getTabAt(typeTab).select();
        EditText query = search.findViewById(R.id.search_query);
        query.setText(words);
        // Fires the editor action as the keyboard's search key would, which submits the query.
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Drains the main looper so that the search's posted work starts before the grid is
        // returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The grid is returned at once; callers wait for its item count themselves.
        return search.findViewById(R.id.store_items_list);
    }

    /** Opens the page that the tapped result of the store grid opens. */
    static Intent open(SearchActivity search, RecyclerView results, int position) {
        // Reuses the tall layout from StoreBrowsingTest so that the tapped row is bound.
        StoreBrowsingTest.layout(results);
        results.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    static String text(AppCompatActivity page, int id) {
        // Casts the view to TextView, so the id must belong to one.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void anAssessmentFromTheStoreGridGoesToTheCartAndOnToCheckout() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Tab 3 is used for assessments; the other tests use 0 for courses, 1 for books, 2 for
        // packages and 4 for videos.
        RecyclerView results = search(search, 3, "mock");
        Backend.waitFor(() -> results.getAdapter().getItemCount() == 1);
        StoreAssessmentDetailActivity page = Robolectric.buildActivity(StoreAssessmentDetailActivity.class, open(search, results, 0)).setup().get();
        // The assessment's name is read from the action bar title, not from a view.
        assertEquals("GATE Mock Test 1", page.getSupportActionBar().getTitle().toString());
        assertEquals("65 questions", text(page, R.id.question_count));
        assertEquals("₹399", text(page, R.id.assessment_price));
        assertEquals("(50% off)", text(page, R.id.assessment_discount));
        // The page shows 399 as the price and 199 on the buy button, with the discount text
        // between them.
        assertEquals("Buy ₹199", text(page, R.id.assessment_buy));

        page.findViewById(R.id.assessment_buy).performClick();
        // The cart dialog is added by a fragment transaction; idling lets it finish so that
        // findFragmentByTag can find it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment cart = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("Order Dialog Fragment");
        assertEquals("GATE Mock Test 1", ((TextView) cart.getView().findViewById(R.id.cart_item_name)).getText().toString());
        assertEquals("₹199", ((TextView) cart.getView().findViewById(R.id.cart_item_price)).getText().toString());
        // Buying from the dialog goes straight to single-click checkout, passing the item as the
        // Serializable ITEM extra.
        cart.getView().findViewById(R.id.cart_item_buy).performClick();
        Intent toCheckout = shadowOf(page).getNextStartedActivity();
        assertEquals(SingleClickCheckoutActivity.class.getName(), toCheckout.getComponent().getClassName());
        ShoppingCartOrderEntity item = (ShoppingCartOrderEntity) toCheckout.getSerializableExtra("ITEM");
        assertEquals("a1", item.getItemId());
        assertEquals("assessments", item.getItemType());
        // The subtotal is a string, "199" without the currency sign.
        assertEquals("199", item.getSubTotal());
    }

    @Test
    public void aPackageShowsItsCountsAndATabPerContent() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView results = search(search, 2, "gate");
        Backend.waitFor(() -> results.getAdapter().getItemCount() == 1);
        StorePackageDetailActivity page = Robolectric.buildActivity(StorePackageDetailActivity.class, open(search, results, 0)).setup().get();
        // The package loads asynchronously, so the first title text marks the end of loading.
        Backend.waitFor(() -> text(page, R.id.bs_book_detail_title).length() > 0);
        assertEquals("GATE Complete Pack", text(page, R.id.bs_book_detail_title));
        // The exact string is pinned, spacing and punctuation included: 1 eBook, 1 assessment, 2
        // videos and 1 course.
        assertEquals("1 eBook(s) ,1 Assessment(s),2 Video(s),1 Course(s)", text(page, R.id.bs_item_count));
        assertEquals("Buy ₹999", text(page, R.id.bs_book_buy));
        // Five tabs, which the test name ties to one per piece of content.
        assertEquals(5, ((TabLayout) page.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void aVideoShowsItsDescriptionAndRelatedVideosAndReadsMore() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView results = search(search, 4, "newton");
        Backend.waitFor(() -> results.getAdapter().getItemCount() == 1);
        StoreVideoDetailActivity page = Robolectric.buildActivity(StoreVideoDetailActivity.class, open(search, results, 0)).setup().get();
        RecyclerView related = page.findViewById(R.id.related_videos_horizontal_list);
        // Two related videos mark the page as loaded before its texts are read.
        Backend.waitFor(() -> related.getAdapter().getItemCount() == 2);
        assertEquals("Newton's Laws", text(page, R.id.video_title));
        assertEquals("Newton's Laws: lessons, practice and notes.", text(page, R.id.description_text));

        page.findViewById(R.id.read_more_description).performClick();
        Intent toDescription = shadowOf(page).getNextStartedActivity();
        assertEquals(StoreBookDescriptionDetailActivity.class.getName(), toDescription.getComponent().getClassName());
        // The read-more screen receives the description as HTML in BOOK_DESCRIPTION, while the
        // page shows the same text without tags.
        assertEquals("<p>Newton's Laws: lessons, practice and notes.</p>", toDescription.getStringExtra("BOOK_DESCRIPTION"));

        // The horizontal list is laid out at 1080 by 600 pixels, enough to bind its first row.
        related.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        related.layout(0, 0, 1080, 600);
        // The click goes to the row's image, not the row itself, and opens another video page
        // keyed by VIDEO_WEB_URL.
        related.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_store_item).performClick();
        Intent toRelated = shadowOf(page).getNextStartedActivity();
        assertEquals(StoreVideoDetailActivity.class.getName(), toRelated.getComponent().getClassName());
        assertEquals("v2-projectile-motion", toRelated.getStringExtra("VIDEO_WEB_URL"));
    }

    @Test
    public void aDescriptionsLinkOpensInTheAppsLinkPage() throws Exception {
        // Built straight from extras, without a search, because the page needs only a title and an
        // HTML description.
        Intent toDescription = new Intent().putExtra("BOOK_TITLE", "Newton's Laws").putExtra("BOOK_DESCRIPTION", "<a href=\"https://localhost/blog/7\">notes</a>");
        StoreBookDescriptionDetailActivity page = Robolectric.buildActivity(StoreBookDescriptionDetailActivity.class, toDescription).setup().get();
        WebView description = page.findViewById(R.id.book_description_webview);
        // Calls the page's WebViewClient directly with the link's URL, as a tap on the link would;
        // the page is expected to start the link screen.
        shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "https://localhost/blog/7");
        Intent toLink = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsLinkActivity.class.getName(), toLink.getComponent().getClassName());
        // The URL arrives unchanged as the intent's data.
        assertEquals(Uri.parse("https://localhost/blog/7"), toLink.getData());
    }

    @Test
    public void aCoursesReadMoreAddsItToTheCartAndItsDescriptionLinkOpens() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView results = search(search, 0, "java basics");
        Backend.waitFor(() -> results.getAdapter().getItemCount() == 1);
        StoreBookDetailActivity course = Robolectric.buildActivity(StoreBookDetailActivity.class, open(search, results, 0)).setup().get();
        View readMore = course.findViewById(R.id.read_more_description);
        // Read more becomes visible only after the course has loaded, so this wait gates the rest
        // of the test.
        Backend.waitFor(() -> readMore.getVisibility() == View.VISIBLE);

        TextView description = course.findViewById(R.id.book_description);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        // Tapping the description's first clickable span starts the in-app link screen with that
        // link's URI.
        Intent toLink = shadowOf(course).getNextStartedActivity();
        assertEquals(NewsLinkActivity.class.getName(), toLink.getComponent().getClassName());
        assertEquals(Uri.parse("https://localhost/blog/java-setup"), toLink.getData());

        readMore.performClick();
        // Read more starts its screen for a result, so the intent is taken from the for-result
        // queue.
        ShadowActivity.IntentForResult toDescription = shadowOf(course).getNextStartedActivityForResult();
        StoreBookDescriptionDetailActivity page = Robolectric.buildActivity(StoreBookDescriptionDetailActivity.class, toDescription.intent).setup().get();
        page.findViewById(R.id.add_to_cart_button).performClick();
        // Separately built activities do not pass results to each other here, so the description
        // page's result code and intent are delivered to the course by hand. Idling then lets the
        // course's result handling finish before the cart is checked.
        shadowOf(course).receiveResult(toDescription.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // c1 is this course's id, so adding from the description page puts the course first in the
        // cleared cart.
        assertEquals("c1", CartDialog.getInstance().getCartItems().get(0).getItemId());
    }

    @Test
    public void aBooksContentsOpenAsATreeThatUnfolds() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView results = search(search, 1, "data");
        Backend.waitFor(() -> results.getAdapter().getItemCount() == 1);
        StoreBookDetailActivity book = Robolectric.buildActivity(StoreBookDetailActivity.class, open(search, results, 0)).setup().get();
        View contents = book.findViewById(R.id.book_toc);
        Backend.waitFor(() -> contents.getVisibility() == View.VISIBLE);
        contents.performClick();
        StoreBookTocDetailActivity toc = Robolectric.buildActivity(StoreBookTocDetailActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
        ListView tree = toc.findViewById(R.id.store_main_tree_view);
        // The contents tree starts with three visible rows.
        assertEquals(3, tree.getAdapter().getCount());
        // Clicking row 1 unfolds one child, going from 3 to 4 rows; clicking row 2, that child,
        // unfolds one more, going from 4 to 5.
        tree.performItemClick(null, 1, 0);
        assertEquals(4, tree.getAdapter().getCount());
        tree.performItemClick(null, 2, 0);
        assertEquals(5, tree.getAdapter().getCount());
        // getView with a null convertView builds row 3 afresh, the row unfolded by the second
        // click.
        assertEquals("Insertion", ((TextView) tree.getAdapter().getView(3, null, tree)).getText().toString());
    }

    @Test
    public void aPageForAnUnknownItemSaysSomethingWentWrong() throws Exception {
        // The activity is not kept: only the toast raised by the failed load is checked.
        Robolectric.buildActivity(StorePackageDetailActivity.class, new Intent().putExtra("PACKAGE_URL", "no-such-pack")).setup();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A query that matches nothing leaves the grid empty and shows the no-data text, which the
        // wait watches.
        RecyclerView results = search(search, 0, "quantum");
        TextView noData = search.findViewById(R.id.no_data_text);
        Backend.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void shareOnAPackageThatDidNotLoadSaysSomethingWentWrong() throws Exception {
        StorePackageDetailActivity page = Robolectric.buildActivity(StorePackageDetailActivity.class, new Intent().putExtra("PACKAGE_URL", "no-such-pack")).setup().get();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Clears the load failure's toast, so the latest toast below can only come from the share
        // click.
        ShadowToast.reset();
        shadowOf(page).clickMenuItem(R.id.share);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
