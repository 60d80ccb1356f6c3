/*
 * Opens a book package as a PDF reader screen and keeps its bookmarks and reading position in step
 * with the server and local storage. onCreate works out the book id and package path from intent
 * extras or a VIEW uri, then sets up the toolbar, seek bar and drawer. loadBookContent decrypts
 * the package into a title, an ordered list of document ids and a PDF path, and loadToc then opens
 * the PDF, fetching bookmarks first when online. A PDF page index and its documentIds index are
 * always the same number, and the static CurrentDocument.documentId holds the shown page's id for
 * the bookmark tasks. loadBookContent must run before loadToc, because openPdfDocument reads the
 * fields it fills.
 */
package com.galridex.reader.activity;

import state.CurrentDocument;

import utils.AppUtils;
import utils.Logger;
import utils.UserSession;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookmarkEntity;
import com.galridex.reader.utility.PdfFileDecryptManager;

import home.HomeTab;

import network.ApiClient;
import network.ApiResponse;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPdfReaderActivity extends AppCompatActivity  {

    /**
     * Starts empty so the isEmpty checks in openPdfDocument and onResume hold before a title is
     * known; onCreate may still set it to null from extras, which onResume checks for.
     */
    private String bookTitle = "";
    private String bookId;

    private Toolbar toolbar;

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    ApplicationLevel appLevel;
    /**
     * Keyed by document id, the same value stored as each entity's course id. It stays null until
     * LoadBookmarksTask or onActivityResult fills it.
     */
    private Map<String, BookmarkEntity> bookmarks;
    /**
     * Both task references are kept so that a new add or delete request cancels the one still
     * running.
     */
    private AddBookmarkTask addBookmarkTask;
    private DeleteBookmarkTask deleteBookmarkTask;

    private ProgressBar loadingProgress;
    private AppCompatSeekBar pageSeekBar;
    private RelativeLayout seekBarContainer;
    private LinearLayout toolbarContainer;
    private ImageView bookmarkImage;
    private TextView pageNumberText;

    UserSession store;
    private String bookWebUrl;

    /**
     * Set in onCreate from network availability and cleared when the bookmarks cannot be loaded.
     * It decides whether the bookmark menu is inflated and whether bookmarks load before the PDF
     * opens.
     */
    private boolean isOnlineBook = true;
    /**
     * Filled in package order by loadBookContent; entry i is the id of PDF page i, so lookups
     * convert between the two by index.
     */
    private ArrayList<String> documentIds = new ArrayList<>();


    private PDFView pdfView;
    private String pdfFilePath = "";

    /**
     * Static, so it is shared by every instance of this activity. It is set in loadBookContent and
     * later supplies the PDF password in openPdfDocument.
     */
    private static PdfFileDecryptManager decryptManager;

    /**
     * True at start because the toolbars begin shown. toggleControls, closeDrawer and hideControls
     * flip it before running the matching animation.
     */
    public static boolean controlsVisible = true;

    /**
     * openPdfDocument posts hideControlsRunnable here 1500 ms after loading, so the controls hide
     * by themselves once the book appears.
     */
    Handler handler = new Handler();
    Runnable hideControlsRunnable = () -> hideControls();


    /**
     * Assigned only when the menu is inflated, which happens only for online books, so it stays
     * null offline.
     */
    private MenuItem bookmarkMenuItem;


    /**
     * Runs on the thread pool rather than the serial executor, so the request does not wait behind
     * other AsyncTasks. The previous add task is cancelled first.
     */
    private void addBookmark() {
        if (addBookmarkTask != null) {
            addBookmarkTask.cancel(true);
        }
        addBookmarkTask = new AddBookmarkTask();
        addBookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the server id stored for a page's bookmark, or null when that page has no entry.
     */
    private String getBookmarkId(String resourceId) {
        BookmarkEntity b = bookmarks.get(resourceId);
        if (b != null) {
            return b.getId();
        }
        return null;
    }


    /**
     * Linear search that returns -1 when the id is absent. openPdfDocument maps -1 to page 0, and
     * AddBookmarkTask turns it into "page-0". With ids [a, b, c], "b" gives 1.
     */
    private int indexOfDocumentId(String docId) {
        Logger.debug("MainPdfReaderActivity", "getCurrentIndexById:" + docId);
        for (int i = 0; i < documentIds.size(); i++) {
            if (documentIds.get(i).equals(docId)) {
                return i;
            }
        }
        return -1;
    }

    private void goToPageIndex(int pageIndex) {
        Logger.debug("MainPdfReaderActivity", "goToPage:" + pageIndex);
        // The range is checked against documentIds, not against the viewer's page count.
        // Out-of-range indexes are ignored silently.
        if (pageIndex < 0 || pageIndex >= documentIds.size()) {
            return;
        }
        // The seek bar, the shared current id and the viewer are updated together so the bookmark
        // tasks and the UI agree on the page.
        pageSeekBar.setProgress(pageIndex);
        CurrentDocument.documentId = documentIds.get(pageIndex);
        pdfView.jumpTo(pageIndex, true);
    }


    /**
     * hideToolbars does not read the flag, so the order of these two steps does not matter here.
     */
    private void hideControls() {
        hideToolbars();
        controlsVisible = false;
    }

    /**
     * Called on every viewer page change, a swipe as well as a jump. It keeps the seek bar (zero-based,
     * as in openPdfDocument), the shared current id and the bookmark marker on the shown page.
     */
    private void updatePageProgress(int currentPage, int pageCount) {
        updatePageNumber(currentPage);
        pageSeekBar.setMax(pageCount - 1);
        pageSeekBar.setProgress(currentPage);
        if (currentPage < documentIds.size()) {
            CurrentDocument.documentId = documentIds.get(currentPage);
            updateBookmarkIcon(CurrentDocument.documentId);
        }
    }

    /**
     * Any tap on the page toggles the controls. Returning false reports the tap as not handled.
     */
    private boolean onPdfTouched(MotionEvent event) {
        this.toggleControls();
        return false;
    }


    /**
     * Runs through drawerLayout.post, after layout, and then puts the table-of-contents icon back
     * on the navigation button.
     */
    private void syncDrawerToggle() {
        drawerToggle.syncState();
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_toc_gray));
    }


    /**
     * Despite its name, this fetches the bookmark list. openPdfDocument runs from that task's
     * onPostExecute whether or not the fetch and parse succeed.
     */
    private void loadRemoteToc() {
        LoadBookmarksTask loadBookmarksTask = new LoadBookmarksTask();
        loadBookmarksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * True while a reading session is started and not yet ended. It pairs each startReadingSession
     * with one endReadingSession across openPdfDocument, onResume and onPause.
     */
    private boolean bookOpened = false;
    private String bookFilePath = "";

    private void deleteBookmark() {
        if (addBookmarkTask != null && addBookmarkTask.getStatus() != AsyncTask.Status.FINISHED
                && addBookmarkTask.documentId != null && addBookmarkTask.documentId.equals(CurrentDocument.documentId)) {
            // The add for this page is still pending, so it removes the bookmark once it has an id.
            addBookmarkTask.removeWhenDone = true;
            return;
        }
        if (deleteBookmarkTask != null) {
            deleteBookmarkTask.cancel(true);
        }
        deleteBookmarkTask = new DeleteBookmarkTask();
        deleteBookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a drawer toggle whose open and close overrides rebuild the options menu, and which
     * fades the toolbar while the drawer slides.
     */
    private void setupDrawer() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The offset runs from 0 (closed) to 1 (open), so alpha goes from 1 down to 0.5.
                // Half open gives 0.75.
                toolbar.setAlpha(1 - (slideOffset / 2));
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);

        // Posted so the sync runs after the drawer layout has been laid out.
        drawerLayout.post(this::syncDrawerToggle);
    }

    /**
     * Posts the page's section id to the user's last-read-location endpoint using execute, which
     * is the serial executor. Failures are only printed and no result is used.
     */
    private void saveLastReadLocation(final String resourceId, final String bookId, final String userId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("sectionId", resourceId);
                try {
                    ApiClient.post("users/" + userId + "/books/" + bookId + "/lastreadlocation/update", requestParams);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * Shows a one-based page over the viewer's page count; index 4 of 12 pages shows "5 / 12". It
     * does nothing while pdfView is null.
     */
    private void updatePageNumber(int pageNumber) {
        if (pdfView == null) {
            return;
        }
        pageNumberText.setText(String.format("%d / %d", pageNumber + 1,
                pdfView.getPageCount()));
    }

    /**
     * Decrypts the package at bookFilePath and reads its JSON: the title from the resource object,
     * the ids of its document array (trimmed so they match later string comparisons) and the
     * decrypted PDF path. Any exception is only printed. That leaves pdfFilePath empty if the
     * failure came first, which openPdfDocument reports with a toast. It returns the decrypted
     * package XML, or "" on failure.
     */
    public String loadBookContent() {
        decryptManager = PdfFileDecryptManager.getInstance(this, bookId, bookFilePath);
        String packageXml = "";
        try {
            packageXml = decryptManager.decryptPackage();
            JSONObject jsonObject = new JSONObject(decryptManager.getPackageJson());
            JSONObject resource = jsonObject.getJSONObject("galridex:resource");
            bookTitle = resource.getString("galridex:title");
            JSONObject objDocuments = resource.getJSONObject("galridex:documents");
            JSONArray arrDocument = objDocuments.getJSONArray("galridex:document");
            for (int i = 0; i < arrDocument.length(); i++) {
                JSONObject objDocument = arrDocument.getJSONObject(i);
                documentIds.add(objDocument.getString("id").trim());
            }

            pdfFilePath = decryptManager.getPdfPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageXml;
    }

    public void goToPageBySectionId(String documentId) {
        Logger.debug("MainPdfReaderActivity", "goToPageBySectionId:" + documentId);
        // Null, empty and unknown ids are ignored, so a stale id from another activity does not
        // move the reader.
        if (documentId != null && !documentId.equals("")) {
            int pageIndex = -1;
            if (documentIds != null && documentIds.size() > 0) {
                for (int i = 0; i < documentIds.size(); i++) {
                    if (documentId.equals(documentIds.get(i))) {
                        pageIndex = i;
                        break;
                    }
                }
            }
            if (pageIndex >= 0) {
                // The drawer is closed and the controls hidden before jumping, so the target page
                // is shown unobstructed.
                closeDrawer();
                goToPageIndex(pageIndex);
            }
        }
    }

    public void updateBookmarkIcon(String resourceId) {
        if (bookmarks == null) {
            bookmarkImage.setVisibility(View.GONE);
            return;
        }
        // bookmarks is keyed by document id, so this shows the bookmark marker only for pages that
        // have a saved bookmark.
        if (bookmarks.containsKey(resourceId)) {
            bookmarkImage.setVisibility(View.VISIBLE);
        } else {
            bookmarkImage.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the toolbar up and the seek bar down over 200 ms. It returns early when there is no
     * action bar or the toolbar is already invisible, so repeated calls do not replay the
     * animation.
     */
    public void hideToolbars() {
        if (getSupportActionBar() == null) {
            return;
        }

        if (toolbarContainer.getVisibility() == View.INVISIBLE) {
            return;
        }

        // The shift equals the container's own height, so the toolbar moves fully off screen.
        // showControls uses the same height to slide it back.
        Animation topAnimation = new TranslateAnimation(0, 0, 0, -toolbarContainer.getHeight());
        topAnimation.setDuration(200L);
        topAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE keeps the layout height that the reverse animation in
                // showControls needs.
                toolbarContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        toolbarContainer.startAnimation(topAnimation);

        Animation bottomAnimation = new TranslateAnimation(0, 0, 0, seekBarContainer.getHeight());
        bottomAnimation.setDuration(200L);
        bottomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The page label hides as soon as the slide starts, not when it ends.
                pageNumberText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                seekBarContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        seekBarContainer.startAnimation(bottomAnimation);
    }

    public void closeDrawer() {
        // Besides closing the drawer, this also hides the controls when they are showing, clearing
        // the flag first.
        drawerLayout.closeDrawer(Gravity.LEFT);
        if (controlsVisible) {
            controlsVisible = false;
            hideToolbars();
        }
    }

    /**
     * Sets the title and starts a reading session once, restores the last read page, then loads
     * the decrypted PDF with its password and page-change and tap listeners.
     */
    public void openPdfDocument() {
        Logger.debug("MainPdfReaderActivity", "onTocLoaded init");
        if (getSupportActionBar() != null && !bookTitle.isEmpty()) {
            getSupportActionBar().setTitle(bookTitle);
            if (!bookOpened) {
                bookOpened = true;
                store.startReadingSession(bookId, bookTitle);
            }
        }
        // Zero-based range over the document list: 8 ids give a max of 7.
        pageSeekBar.setMax(documentIds.size() - 1);
        int pageIndex = -1;
        try {
            // A stored section that is not in this book gives -1 and falls back to the first page.
            // If that lookup throws JSONException, pageIndex stays -1.
            pageIndex = indexOfDocumentId(store.getLastReadSection(bookId));
            if (pageIndex == -1) {
                pageIndex = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // An empty path means loadBookContent failed, so a generic error toast is shown and
            // nothing loads.
            if (pdfFilePath.equals("")) {
                Toast.makeText(this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                return;
            }

            if(pdfView != null) {
                // The restored pageIndex computed above is passed into the builder chain. Page
                // changes keep the seek bar and label current, and taps toggle the controls.
                pdfView.fromFile(new File(pdfFilePath))
                        .password(decryptManager.getPassword(bookId))
                        .enableSwipe(true)
                        .swipeHorizontal(true)
                        .enableDoubletap(true)
                        .swipeHorizontal(true)
                        .pageSnap(true)
                        .autoSpacing(true)
                        .pageFling(true)
                        .defaultPage(pageIndex)
                        .enableDoubletap(true)
                        .onPageChange((currentPage, pageCount) -> updatePageProgress(currentPage, pageCount))
                        .onTap(event -> onPdfTouched(event))
                        .load();
                showToc();

                loadingProgress.setVisibility(View.GONE);
                // The controls auto-hide 1.5 s after loading starts, unless a tap toggles them
                // first.
                handler.postDelayed(hideControlsRunnable, 1500L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the package's documents, by title, in the drawer; a tap goes to that document's page.
     */
    private void showToc() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            JSONArray arrDocument = new JSONObject(decryptManager.getPackageJson()).getJSONObject("galridex:resource")
                    .getJSONObject("galridex:documents").getJSONArray("galridex:document");
            for (int i = 0; i < arrDocument.length(); i++) {
                titles.add(arrDocument.getJSONObject(i).optString("galridex:title", "page-" + (i + 1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ListView tocList = findViewById(R.id.toc_list);
        tocList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        tocList.setOnItemClickListener((parent, view, position, id) -> goToPageBySectionId(documentIds.get(position)));
    }

    public void loadToc() {
        // Online books fetch bookmarks before opening. Offline books open at once and leave
        // bookmarks null.
        if (isOnlineBook) {
            loadRemoteToc();
        } else {
            openPdfDocument();
        }
    }

    /**
     * Reverses hideToolbars. It first syncs the label and seek bar to the viewer's current page so
     * they are right when they reappear.
     */
    public void showControls() {
        if (getSupportActionBar() == null) {
            return;
        }
        updatePageNumber(pdfView.getCurrentPage());
        pageSeekBar.setProgress(pdfView.getCurrentPage());
        Animation topAnimation = new TranslateAnimation(0, 0, -toolbarContainer.getHeight(), 0);
        topAnimation.setDuration(200L);
        topAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start so the slide itself can be seen.
                toolbarContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        toolbarContainer.startAnimation(topAnimation);

        Animation animation = new TranslateAnimation(0, 0, seekBarContainer.getHeight(), 0);
        animation.setDuration(200L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                seekBarContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The page label appears only after the seek bar has finished sliding in.
                pageNumberText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        seekBarContainer.startAnimation(animation);

        if (isOnlineBook) {
            // bookmarkImage visibility serves as the current page's bookmarked state, and the menu
            // icon mirrors it. The isOnlineBook guard matches the only case where bookmarkMenuItem
            // was assigned.
            bookmarkMenuItem.setIcon(bookmarkImage.getVisibility() == View.VISIBLE ? R.drawable.ic_bookmark : R.drawable.ic_bookmark_outline);
        }
    }

    /**
     * The flag is flipped before the animation starts, so the next tap always takes the other
     * branch.
     */
    public void toggleControls() {
        if (controlsVisible) {
            controlsVisible = false;
            hideToolbars();
        } else {
            controlsVisible = true;
            showControls();
        }
    }


    /**
     * Handles results from AnnotationsActivity, started with request code 1. Only resultCode 1
     * (RESULT_FIRST_USER) is acted on, and that rules out RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_FIRST_USER) {
            if (intent.hasExtra("REFRESH_BOOKMARK_LIST")) {
                // The returned list replaces the map contents, keyed by each entity's course id,
                // which holds the document id. The marker is then refreshed for the shown page.
                ArrayList<BookmarkEntity> arrBookmarks = (ArrayList<BookmarkEntity>) intent.getSerializableExtra("REFRESH_BOOKMARK_LIST");
                if (bookmarks == null) {
                    bookmarks = new HashMap<>();
                } else {
                    bookmarks.clear();
                }
                for (BookmarkEntity b : arrBookmarks) {
                    bookmarks.put(b.getCourseId(), b);
                }
                updateBookmarkIcon(CurrentDocument.documentId);
            } else if (intent.hasExtra("GO_TO_PAGE")) {
                // A chosen bookmark's document id is turned back into a page jump.
                goToPageBySectionId(intent.getStringExtra("GO_TO_PAGE"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // May open the home screen on the library tab first; super then finishes this activity
        // either way.
        if (AppUtils.isLastActivityInStack(this)) {
            Intent homeIntent = new Intent(this, HomeScreenActivityDemo.class);
            homeIntent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
            startActivity(homeIntent);
        }
        super.onBackPressed();
    }

    /**
     * Reads the book from extras, or from a VIEW intent uri that it resolves to a package path,
     * then binds the views and wires up the seek bar and drawer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("MainPdfReaderActivity", "getOfflineToc onCreate ");
        appLevel = ApplicationLevel.getInstance();

        store = UserSession.getInstance(this);
        if (savedInstanceState != null) {
            bookWebUrl = savedInstanceState.getString("bookWebUrl");
        }
        // FLAG_SECURE blocks screenshots and screen recording when the app-wide setting asks for
        // it.
        if (appLevel.isSecureScreenEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Keep-screen-on lasts until onStop clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main_pdf_reader);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        isOnlineBook = AppUtils.isNetworkAvailable(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getString("BOOK_ID_EXIST");
            bookTitle = extras.getString("BOOK_TITLE");
            bookWebUrl = extras.getString("BOOK_WEB_URL");
            // Package path is <storage path>/<user id>/<book id>.spk.
            bookFilePath = store.getStoragePath("") + File.separator + appLevel.getUserId() + File.separator + bookId + ".spk";
        } else {
            String action = getIntent().getAction();
            String uri = getIntent().getDataString();
            if ("android.intent.action.VIEW".equals(action) && uri != null && uri.length() > 0) {
                bookTitle = "";
                // A uri that does not end in .spk is resolved through AppUtils from its last path
                // segment.
                if (!uri.endsWith(".spk")) {
                    uri = AppUtils.getBookFilePath(this, uri.substring(uri.lastIndexOf("/") + 1));
                    bookFilePath = uri;
                }
                if (uri.startsWith("file://")) {
                    bookFilePath = uri.replace("file://", "");
                } else {
                    bookFilePath = uri;
                }

                // The file must sit under the logged-in user's id directory. The book id is the
                // last segment without ".spk": ".../u1/abc.spk" gives "abc". The resolved id is
                // written back into the intent.
                if (store.isLoggedIn() && bookFilePath.contains(appLevel.getUserId())) {
                    bookId = uri.substring(uri.lastIndexOf("/") + 1, uri.length()).replace(".spk", "");
                    getIntent().putExtra("BOOK_ID_EXIST", bookId);
                } else {
                    bookId = "";
                    getIntent().putExtra("BOOK_ID_EXIST", bookId);

                    Toast.makeText(this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    // finish() does not return from onCreate, so the view setup below still runs.
                    finish();
                }
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(bookTitle);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_toc_gray));
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_pdf);
        loadingProgress = (ProgressBar) findViewById(R.id.pdf_reader_home_progress_bar);
        pdfView = findViewById(R.id.pdfView);
        pageSeekBar = (AppCompatSeekBar) findViewById(R.id.pdf_reader_seek_bar);
        seekBarContainer = findViewById(R.id.seek_bar_container);
        toolbarContainer = findViewById(R.id.toolbar_container);
        bookmarkImage = (ImageView) findViewById(R.id.bookmark_image);

        pageNumberText = (TextView) findViewById(R.id.pageNumber);
        // Hidden at start; showControls reveals it at the end of its slide-in.
        pageNumberText.setVisibility(View.INVISIBLE);
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the label follows the thumb. The viewer jumps once, on
                // release.
                if (fromUser) {
                    updatePageNumber(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                goToPageIndex(seekBar.getProgress());
            }
        });
        setupDrawer();
        if (!isFinishing()) {
            new BookLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Offline books get no menu, so no bookmark or annotations actions are offered.
        if (isOnlineBook) {
            getMenuInflater().inflate(R.menu.fixed_format_reader, menu);
            bookmarkMenuItem = menu.findItem(R.id.reader_bookmark);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.reader_bookmark) {
            // The marker's visibility decides add or remove, and the UI changes at once without
            // waiting for the server reply.
            if (bookmarkImage.getVisibility() == View.VISIBLE) {
                deleteBookmark();
                bookmarkImage.setVisibility(View.GONE);
                bookmarkMenuItem.setIcon(R.drawable.ic_bookmark_outline);
            } else {
                addBookmark();
                bookmarkImage.setVisibility(View.VISIBLE);
                bookmarkMenuItem.setIcon(R.drawable.ic_bookmark);
            }
            return true;
        } else if (id == R.id.reader_annotations) {
            // The annotations screen opens only when there is at least one bookmark; its result
            // comes back through onActivityResult.
            if (bookmarks == null || bookmarks.size() <= 0) {
                Toast.makeText(this, getString(R.string.no_bookmark_msg), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, AnnotationsActivity.class);
                intent.putExtra("ITEM_TITLE", bookTitle);
                intent.putExtra("BOOKMARKS_LIST", new ArrayList<>(bookmarks.values()));
                startActivityForResult(intent, 1);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the session started in openPdfDocument or onResume, and clears the flag so onResume
        // starts a new one.
        if (bookOpened) {
            bookOpened = false;
            store.endReadingSession(bookId, bookTitle);
        }
    }

    /**
     * True between onSaveInstanceState and the next onResume. onStop keeps the decrypted files
     * while it is set.
     */
    private boolean savingInstanceState = false;

    @Override
    public void onResume() {
        super.onResume();
        savingInstanceState = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The null check covers a title missing from the intent extras. An empty title means the
        // book is not loaded yet, and no session starts.
        if (bookTitle != null && !bookOpened && !bookTitle.isEmpty()) {
            bookOpened = true;
            store.startReadingSession(bookId, bookTitle);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savingInstanceState = true;
        outState.putString("bookWebUrl", bookWebUrl);
    }

    /**
     * Saves the current page's document id to the server when a network is available and always to
     * the local store. It then drops keep-screen-on, wakes threads waiting on this activity's
     * monitor and deletes decrypted files unless state is being saved.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (pdfView != null) {
            if (AppUtils.isNetworkAvailable(this)) {
                if (documentIds.size() > 0) {
                    // The viewer's current page is used directly as the documentIds index.
                    saveLastReadLocation(documentIds.get(pdfView.getCurrentPage()), bookId, appLevel.getUserId());
                }
            }

            try {
                if (documentIds.size() > 0) {
                    store.saveLastReadSection(bookId, documentIds.get(pdfView.getCurrentPage()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        synchronized (this) {
            notifyAll();
        }

        if (!savingInstanceState) {
            try {
                // A NullPointerException from the cleanup is ignored.
                PdfFileDecryptManager.deleteDecryptedFiles(this);
            } catch (NullPointerException npe) {

            }
        }
    }


    /*******************   Inner Class **********************/

    /**
     * Runs loadBookContent, which may fetch and decrypt the package, off the main thread, and then
     * loadToc, in the order the class comment gives.
     */
    private class BookLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return loadBookContent();
        }

        @Override
        protected void onPostExecute(String packageXml) {
            loadToc();
        }
    }

    private class AddBookmarkTask extends AsyncTask<Void, Void, BookmarkEntity> {
        private final String documentId = CurrentDocument.documentId;
        private boolean removeWhenDone = false;

        /**
         * Posts a private bookmark activity for the shown page and returns the new entity with the
         * server's id, or null unless the status is 200. The label is one-based: index 2 becomes
         * "page-3". If the request throws, res keeps DEFAULT_STATUS and the task returns null. The
         * created date is formatted as UTC ISO-8601 and then parsed back through
         * AppUtils.parseDate.
         */
        @Override
        protected BookmarkEntity doInBackground(Void... params) {
            BookmarkEntity entity = new BookmarkEntity();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date();
            ApiResponse res = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> requestParams = new HashMap<>();
            JSONObject activityData = new JSONObject();
            String pageno = "page-" + (indexOfDocumentId(documentId) + 1);
            try {
                activityData.put("activity-type", "bookmark");
                activityData.put("privacy-level", "private");
                activityData.put("bookId", bookId);
                activityData.put("documentId", documentId);
                activityData.put("selected-text", pageno);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.put("activityData", activityData.toString());
            entity.setCreatedDate(AppUtils.parseDate(sdf.format(date), sdf));
            entity.setNotes(pageno);
            entity.setCourseId(documentId);
            try {
                res = ApiClient.post("activities/", requestParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (res.getStatusCode() == 200) {
                entity.setId(res.getBody());
                return entity;
            }
            return null;
        }

        @Override
        protected void onPostExecute(BookmarkEntity bookmarkEntity) {
            super.onPostExecute(bookmarkEntity);

            // Runs on the main thread, and stores the entity under the document id read when the
            // task was created.
            if (bookmarkEntity != null) {
                bookmarks.put(documentId, bookmarkEntity);
                if (removeWhenDone) {
                    deleteBookmarkTask = new DeleteBookmarkTask();
                    deleteBookmarkTask.documentId = documentId;
                    deleteBookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                updateBookmarkIcon(CurrentDocument.documentId);
                bookmarkMenuItem.setIcon(bookmarkImage.getVisibility() == View.VISIBLE ? R.drawable.ic_bookmark : R.drawable.ic_bookmark_outline);
                if (!removeWhenDone) {
                    Toast.makeText(MainPdfReaderActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches the first 50 bookmarks (limit 50, skip 0) and rebuilds the map keyed by document id.
     * It returns "true" only when the request and every parse step succeed; otherwise onPostExecute
     * turns off the bookmark features before it opens the PDF.
     */
    private class LoadBookmarksTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            ApiResponse res = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> requestParams = new HashMap<>();
            requestParams.put("limit", "50");
            requestParams.put("skip", "0");
            try {
                res = ApiClient.get("activities/bookmarks/" + bookId, requestParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (res.getStatusCode() == 200) {
                try {
                    JSONObject json = new JSONObject(res.getBody());
                    JSONArray arrData = json.getJSONArray("data");
                    if (bookmarks != null) {
                        bookmarks.clear();
                    } else {
                        bookmarks = new HashMap<>();
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    for (int i = 0; i < arrData.length(); i++) {
                        JSONObject obj = arrData.getJSONObject(i);
                        BookmarkEntity entity = new BookmarkEntity();
                        entity.setId(obj.getString("_id"));

                        entity.setCourseId(obj.getString("documentId"));
                        entity.setNotes(obj.getString("selected-text"));
                        // The created date sits in a nested object under "$date" and is parsed
                        // with the same UTC pattern as new bookmarks.
                        entity.setCreatedDate(AppUtils.parseDate(obj.getJSONObject("createdDate").getString("$date"), sdf));
                        bookmarks.put(obj.getString("documentId"), entity);
                    }
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!result.equalsIgnoreCase("true")) {
                // Without the bookmark list the book opens as it does offline.
                isOnlineBook = false;
                supportInvalidateOptionsMenu();
            }
            openPdfDocument();
        }
    }

    /**
     * Deletes the shown page's bookmark by its server id and removes the map entry only when the
     * server answers 200. If the request throws, the status stays DEFAULT_STATUS and the task
     * returns "false".
     */
    private class DeleteBookmarkTask extends AsyncTask<Void, Void, String> {
        private String documentId = CurrentDocument.documentId;

        @Override
        protected String doInBackground(Void... params) {
            ApiResponse res = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> requestParams = new HashMap<>();
            String bookmarkId = getBookmarkId(documentId);
            try {
                res = ApiClient.post("activities/" + bookmarkId + "/delete", requestParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            return ((res.getStatusCode() == 200) ? "true" : "false");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equalsIgnoreCase("true")) {
                bookmarks.remove(documentId);
            }
        }
    }
}
