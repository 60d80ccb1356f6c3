/*
 * Opens a book in the PDF reader activity against the local Backend and checks paging, bookmarks
 * and the error paths. A @Before signs a reader in by posting to users/login and saving the answer
 * in UserSession. open() builds the reader from the extras it takes. Page loads and bookmark saves
 * finish in the background, so tests poll with Backend.waitFor and confirm bookmarks through the
 * server's own list via get().
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galridex.reader.activity.AnnotationsActivity;
import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.entities.BookmarkEntity;
import com.github.barteksc.pdfviewer.PDFView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import network.ApiClient;
import state.CurrentDocument;
import utils.UserSession;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {

    /**
     * Static so that other tests can sign in the same way; it starts the Backend before posting so
     * that the login request has a server to answer it.
     */
    static void signIn(String email, String password) throws Exception {
        Backend.start();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        UserSession.getInstance(RuntimeEnvironment.getApplication())
                .saveLogin(new JSONObject(ApiClient.post("users/login", params).getBody()));
    }

    @Before
    public void signIn() throws Exception {
        signIn("asha@example.com", "secret123");
    }

    private static ActivityController<MainPdfReaderActivity> open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPdfReaderActivity.class)
                .putExtra("BOOK_ID_EXIST", bookId)
                .putExtra("BOOK_TITLE", "Data Structures")
                .putExtra("BOOK_WEB_URL", "e1-data-structures");
        // setup() drives the activity through create to resume; the returned controller lets a
        // test finish the rest of the lifecycle.
        return Robolectric.buildActivity(MainPdfReaderActivity.class, intent).setup();
    }

    @Test
    public void aBookOpensOnItsFirstPageAndABookmarkIsSavedAndListed() throws Exception {
        ActivityController<MainPdfReaderActivity> controller = open("e1");
        MainPdfReaderActivity reader = controller.get();
        PDFView pdf = reader.findViewById(R.id.pdfView);
        // The page count stays 0 until the document has loaded in the background.
        Backend.waitFor(() -> pdf.getPageCount() > 0);
        assertEquals(3, pdf.getPageCount());
        assertEquals(0, pdf.getCurrentPage());
        // PDFView counts pages from 0 and the label counts from 1, so page 0 shows as 1 / 3.
        assertEquals("1 / 3", ((TextView) reader.findViewById(R.id.pageNumber)).getText().toString());
        assertEquals(3, ((ListView) reader.findViewById(R.id.toc_list)).getAdapter().getCount());

        // a swipe to the last page, then the bookmark goes on that page
        pdf.jumpTo(2, true);
        // Turning to the last page makes ds-trees the current document, and the bookmark below is
        // filed under it, as the course id of the listed entry confirms.
        assertEquals("ds-trees", CurrentDocument.documentId);
        shadowOf(reader).clickMenuItem(R.id.reader_bookmark);
        // The bookmark is stored as page-3, the 1-based number of page index 2.
        Backend.waitFor(() -> get("activities/bookmarks/e1").contains("\"page-3\""));
        // The reader is closed completely so that the second reader starts from what was saved,
        // not from this instance.
        controller.pause().stop().destroy();

        // reopened, the book opens where it was left, shows the bookmark there and lists it
        reader = open("e1").get();
        PDFView again = reader.findViewById(R.id.pdfView);
        Backend.waitFor(() -> again.getPageCount() > 0);
        assertEquals(2, again.getCurrentPage());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bookmark_image).getVisibility());
        shadowOf(reader).clickMenuItem(R.id.reader_annotations);
        Intent toList = shadowOf(reader).getNextStartedActivity();
        assertEquals(AnnotationsActivity.class.getName(), toList.getComponent().getClassName());
        ArrayList<BookmarkEntity> listed = (ArrayList<BookmarkEntity>) toList.getSerializableExtra("BOOKMARKS_LIST");
        assertEquals(1, listed.size());
        assertEquals("page-3", listed.get(0).getNotes());
        assertEquals("ds-trees", listed.get(0).getCourseId());

        // the bookmark button on a bookmarked page removes it
        shadowOf(reader).clickMenuItem(R.id.reader_bookmark);
        // An empty data array means the server no longer holds any bookmark for the book.
        Backend.waitFor(() -> get("activities/bookmarks/e1").equals("{\"data\":[]}"));
        assertEquals(View.GONE, reader.findViewById(R.id.bookmark_image).getVisibility());
    }

    @Test
    public void aBookmarkStaysOnItsPageWhenThePageTurnsBeforeTheServerAnswers() throws Exception {
        MainPdfReaderActivity reader = open("e1").get();
        PDFView pdf = reader.findViewById(R.id.pdfView);
        Backend.waitFor(() -> pdf.getPageCount() > 0);
        pdf.jumpTo(2, true);
        shadowOf(reader).clickMenuItem(R.id.reader_bookmark);
        // The page turns away before the save answers; turning back later and finding the marker
        // shows the bookmark still landed on page 3.
        pdf.jumpTo(0, true);
        // the bookmarks list opens once the answer is in
        Backend.waitFor(() -> {
            shadowOf(reader).clickMenuItem(R.id.reader_annotations);
            return shadowOf(reader).getNextStartedActivity() != null;
        });
        pdf.jumpTo(2, true);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bookmark_image).getVisibility());
        shadowOf(reader).clickMenuItem(R.id.reader_bookmark);
        Backend.waitFor(() -> get("activities/bookmarks/e1").equals("{\"data\":[]}"));
    }

    @Test
    public void aBookWhoseBookmarksCannotBeLoadedStillOpens() throws Exception {
        JSONObject data = Backend.start().data;
        // With readerActivities removed from the Backend's data, the bookmark load fails; the
        // finally block puts it back so later tests see the full data.
        Object activities = data.remove("readerActivities");
        try {
            PDFView pdf = open("e1").get().findViewById(R.id.pdfView);
            Backend.waitFor(() -> pdf.getPageCount() > 0);
            assertEquals(3, pdf.getPageCount());
        } finally {
            data.put("readerActivities", activities);
        }
    }

    @Test
    public void aBookNotInTheReadersLibraryShowsAnErrorAndNoPages() throws Exception {
        // A second reader replaces the @Before session. Book e1 is not in this reader's library,
        // so a toast appears and no pages load.
        signIn("ben@example.com", "letmein99");
        MainPdfReaderActivity reader = open("e1").get();
        PDFView pdf = reader.findViewById(R.id.pdfView);
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pdf.getPageCount());
    }

    /**
     * Wraps checked exceptions in an AssertionError so get() can be called inside waitFor lambdas.
     */
    private static String get(String path) {
        try {
            return ApiClient.get(path, null).getBody();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
