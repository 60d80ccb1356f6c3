/*
 * Shows a blog article in a WebView loaded from the app domain's /blog/ path, and lets the user
 * save it to the local ArticleStore, delete it, or share a link. The article comes either from a
 * "blog_id" extra, leaving an empty RSSItem that is filled from the API at save time, or from a
 * serialized RSSItem under "ITEM". isSaved starts from the saved-article links and is flipped by
 * the save and delete tasks. Each task then calls invalidateOptionsMenu, whose menu callbacks swap
 * Save for Delete. Saving or deleting an article opened from the blog also sets
 * ReadingListState.refreshNeeded.
 */
package com.galridex.reader.activity;

import utils.AppUtils;
import utils.ShareHelper;
import utils.UserSession;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.NestedWebView;
import com.galridex.reader.entities.RSSItem;

import storage.ArticleStore;

import readinglist.ReadingListState;

import home.HomeTab;

import links.LinkHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class NewsDetailActivity extends AppCompatActivity {
    private NestedWebView webView;
    private String articleUrl;
    private String articleTitle;
    private ApplicationLevel application;
    private ProgressBar progressBar;
    private UserSession userSession;
    /**
     * Drives the Save/Delete swap in the menu, but only together with isFromBlog.
     */
    private boolean isSaved = false;
    /**
     * True for a "blog_id" launch or when IS_FROM_BLOG is set. It picks the home tab on back,
     * enables the menu swap, chooses the save metadata and sets the reading-list refresh flag.
     */
    private boolean isFromBlog = false;
    private RSSItem rssItem;
    private ProgressDialog progressDialog;
    private SaveArticleTask saveTask;
    /**
     * Only true for a "blog_id" launch, where rssItem starts empty and must be filled from the API
     * before saving.
     */
    private boolean isBlogArticle = false;

    /**
     * Deletes by articleUrl off the UI thread. On success it marks the reading list for refresh if
     * the article came from the blog, clears isSaved and rebuilds the menu.
     */
    public void deleteArticle() {
        AsyncTask<Void, Void, Boolean> deleteTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return ArticleStore.deleteArticle(articleUrl,
                        NewsDetailActivity.this);
            }

            @Override
            protected void onPostExecute(Boolean result) {

                if(result) {
                    if(isFromBlog) {
                        ReadingListState.refreshNeeded = true;
                    }
                    Toast.makeText(NewsDetailActivity.this, getString(R.string.article_removed_success_msg), Toast.LENGTH_SHORT).show();
                    isSaved = false;
                    invalidateOptionsMenu();
                } else {
                    Toast.makeText(NewsDetailActivity.this,
                            getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Uses AsyncTask's default serial executor, unlike the save task, which uses the thread
        // pool.
        deleteTask.execute(null, null, null);
    }

    /**
     * Shows the progress bar while a page loads and sends every link the user follows out of the
     * WebView.
     */
    private class ArticleWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, null);
            // The favicon is passed on as null.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Mail and phone links open in the app that handles them.
            if(AppUtils.openMailOrPhoneLink(NewsDetailActivity.this, url)) {
                return true;
            }
            if(!(url.startsWith("https://") || url.startsWith("http://"))) {
                url = "http://" + url;
            }
            // When the packageName string contains "stucor" and a LinkHandler is available, the
            // link goes to it; otherwise it falls through to openUrl.
            if(getString(R.string.packageName).contains("stucor")) {
                LinkHandler h = AppUtils.getLinkHandler(NewsDetailActivity.this);
                if(h != null) {
                    h.open(NewsDetailActivity.this, Uri.parse(url));
                    return true;
                }
            }
            AppUtils.openUrl(NewsDetailActivity.this, url, true);
            // Returning true for every URL means the WebView itself never navigates away from the
            // article.
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // send to home
        if(AppUtils.isLastActivityInStack(this)) {
            Intent home = new Intent(NewsDetailActivity.this, HomeScreenActivityDemo.class);
            if(isFromBlog) {
                home.putExtra("GO_TO_TAB", HomeTab.STORE.name());
            } else {
                home.putExtra("GO_TO_TAB", HomeTab.REFERRERS.name());
            }
            startActivity(home);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userSession = UserSession.getInstance(this);
        application = ApplicationLevel.getInstance();
        if(application.isSecureScreenEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_news_detail);
        Toolbar t = findViewById(R.id.toolbar);
        setSupportActionBar(t);

        // Read before articleUrl is known; the membership check below runs once the intent has
        // been parsed.
        ArrayList<String> sArticles = ArticleStore.getSavedArticleLinks(this);

        Intent intent = getIntent();

        // A blog_id launch has no title yet, and rssItem stays blank until SaveArticleTask fills
        // it.
        if(intent.hasExtra("blog_id")) {
            articleUrl = intent.getStringExtra("blog_id");
            isFromBlog = true;
            articleTitle = "";
            isBlogArticle = true;
            rssItem = new RSSItem();
        } else {
            // "ITEM" must be present here, because its title and link are read straight away.
            rssItem = (RSSItem) intent.getSerializableExtra(
                    "ITEM");
            isFromBlog = intent.getBooleanExtra("IS_FROM_BLOG", false);
            articleTitle = rssItem.getTitle();
            articleUrl = rssItem.getLink();
        }
        if (sArticles.contains(articleUrl)) {
            isSaved = true;
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(articleTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        webView = findViewById(R.id.webview);
        // Lets the article page inside the WebView set third-party cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        progressBar = findViewById(R.id.rss_progress_bar);
        progressBar.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName(StandardCharsets.UTF_8.name());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        ArticleWebViewClient client = new ArticleWebViewClient();
        webView.setWebViewClient(client);
        WebChromeClient chromeClient = new WebChromeClient();
        webView.setWebChromeClient(chromeClient);

        String nURL = "https://"+application.getDomain()+"/blog/" + articleUrl +"?mobile=true";
        webView.loadUrl(nURL);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_detail, menu);
        MenuItem save = menu.findItem(R.id.news_download);
        MenuItem delete = menu.findItem(R.id.news_delete);
        MenuItem share = menu.findItem(R.id.news_share);
        // Item titles come from the application's localized strings, keyed by the names given.
        save.setTitle(application.getLocalizedString(R.string.save, "save"));
        delete.setTitle(application.getLocalizedString(R.string.delete, "delete"));
        share.setTitle(application.getLocalizedString(R.string.share, "share"));
        // Saved non-blog articles keep the menu's default item visibility.
        if(isFromBlog && isSaved) {
            save.setVisible(false);
            delete.setVisible(true);
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        // Cancelling the save task stops its onPostExecute, so no toast or menu update reaches a
        // destroyed activity.
        if(saveTask != null) {
            saveTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.news_download:
                // Any earlier save still running is cancelled, so only the latest one reports
                // back.
                if(saveTask != null) {
                    saveTask.cancel(true);
                }
                saveTask = new SaveArticleTask();
                saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            case R.id.news_delete:
                deleteArticle();
                return true;
            case R.id.news_share:
                // Share prefers the item's deep link, then the blog URL without the mobile query,
                // and shows an error when articleUrl is empty.
                if(rssItem.getDeepLink() != null && !rssItem.getDeepLink().isEmpty()) {
                    new ShareHelper().share(NewsDetailActivity.this, rssItem.getDeepLink());
                } else if(!articleUrl.isEmpty()){
                    String url = "https://"+application.getDomain()+"/blog/" + articleUrl;
                    new ShareHelper().share(NewsDetailActivity.this, url);
                } else {
                    Toast.makeText(this, application.getLocalizedString(R.string.somethingwentwrong,
                            "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Applies the same rule as onCreateOptionsMenu on each menu preparation, including after
        // invalidateOptionsMenu.
        if(isFromBlog && isSaved) {
            menu.findItem(R.id.news_download).setVisible(false);
            menu.findItem(R.id.news_delete).setVisible(true);
        }
        return true;
    }


    /**
     * Reports its outcome as the string "true", "false" or "no_internet", which onPostExecute
     * matches exactly.
     */
    private class SaveArticleTask extends AsyncTask<Void,Void,String> {


        @Override
        protected String doInBackground(Void... voids) {

            // Checks connectivity before anything else, even though only blog articles need the
            // API.
            if(!AppUtils.isNetworkAvailable(NewsDetailActivity.this)) {
                return "no_internet";
            }
            try {
                int count;
                if(isBlogArticle) {
                    String url = "blogs/description/get";
                    Map<String, String> params = new HashMap<>();
                    params.put("url", articleUrl);
                    try {
                        ApiResponse r = ApiClient.get(url, params);

                        if(r.getStatusCode() == 200) {
                            // Expects {"blogs":{"data":[{...}]}} and uses the first entry; its
                            // fields sit under "galridex:resource", and its date is under
                            // "createdDate"."$date".
                            JSONObject blog = new JSONObject(r.getBody()).getJSONObject("blogs")
                                    .getJSONArray("data").getJSONObject(0);
                            JSONObject spayWrap = blog.
                                    getJSONObject(
                                            "galridex:resource");
                            rssItem.setId(blog.getString("_id"));
                            rssItem.setAuthor(spayWrap.getString("galridex:author"));
                            rssItem.setDescription(spayWrap.getString("galridex:text"));
                            rssItem.setLink(spayWrap.getString("galridex:url"));
                            rssItem.setTitle(spayWrap.getString("galridex:title"));
                            // Cover size defaults to 600 high and 400 wide when missing, and is
                            // only read for cover items.
                            rssItem.setCover(spayWrap.optBoolean("galridex:cover", false));
                            if(rssItem.isCover()) {
                                rssItem.setImgHeight(spayWrap.
                                        optInt("galridex:coverHeight", 600));
                                rssItem.setImgWidth(spayWrap.
                                        optInt("galridex:coverWidth", 400));
                            }
                            rssItem.setPubdate(AppUtils.convertDate(
                                    blog.getJSONObject("createdDate")
                                            .getString("$date")));
                        }
                    } catch (Exception e) {
                        // A failed fetch is only logged; saving continues with whatever rssItem
                        // already holds.
                        e.printStackTrace();
                    }
                }
                if (isFromBlog) {
                    // Blog articles store a JSON string with id, height and width as the last
                    // argument; other articles pass getCleanRegex instead.
                    JSONObject nObj = new JSONObject();
                    nObj.put("id", rssItem.getId());
                    nObj.put("height", rssItem.getImgHeight());
                    nObj.put("width", rssItem.getImgWidth());
                    count = ArticleStore.saveArticle(
                            NewsDetailActivity.this,
                            rssItem.getLink().trim(),
                            rssItem.getDescription(),
                            rssItem.getPubdate(),
                            rssItem.getTitle(),
                            nObj.toString());
                } else {
                    count = ArticleStore.saveArticle(
                            NewsDetailActivity.this,
                            rssItem.getLink().trim(),
                            rssItem.getDescription(),
                            rssItem.getPubdate(),
                            rssItem.getTitle(),
                            rssItem.getCleanRegex());
                }
                // The store's returned count decides success; zero means nothing was saved.
                if(count > 0) {
                    return "true";
                } else {
                    return "false";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses and drops a showing progress dialog before any message.
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if(result.equals("true")) {
                if (isFromBlog) {
                    ReadingListState.refreshNeeded = true;
                }
                Toast.makeText(NewsDetailActivity.this, getString(R.string.article_saved_success_msg), Toast.LENGTH_SHORT).show();
                // Marking the article saved and rebuilding the menu lets a blog article show
                // Delete instead of Save.
                isSaved = true;
                invalidateOptionsMenu();
            } else if(result.equals("false")){
                Toast.makeText(NewsDetailActivity.this, getResources().getString(R.string.somethingwentwrong),Toast.LENGTH_SHORT).show();
            }
            else if(result.equals("no_internet")) {
                Toast.makeText(NewsDetailActivity.this, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
