/*
 * Shows a store item's HTML description in a WebView and tells the caller whether the user chose
 * to add it to the cart. The add button, back and the home arrow all finish with result code 2 and
 * differ only in the IS_BUTTON_CLICKED extra, so the caller must read that extra. onCreate builds
 * the page in one of two ways. With no HOW_TO_USE extra, it adds a generated usage note filled
 * from session settings. With that extra, it uses the supplied HTML styled with CSS from a raw
 * resource. Link taps in the page are diverted by DescriptionLinkClient instead of loading in the
 * WebView.
 */
package com.galridex.reader.activity;

import utils.AppUtils;
import utils.UserSession;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import links.LinkHandler;

public class StoreBookDescriptionDetailActivity extends AppCompatActivity {

    WebView descriptionWebView;

    /**
     * Reports true in IS_BUTTON_CLICKED, whereas back reports false.
     */
    public void addItemToCart(View view) {
        Intent intent = new Intent();
        intent.putExtra("IS_BUTTON_CLICKED", true);
        setResult(2, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("IS_BUTTON_CLICKED", false);
        setResult(2, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationLevel mApplicationLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE keeps the window out of screenshots and screen recordings when the app-level
        // setting asks for it.
        if(mApplicationLevel.isSecureScreenEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_store_book_description_detail);
        descriptionWebView = (WebView) findViewById(R.id.book_description_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(intent.getStringExtra("BOOK_TITLE"));
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_clear));
        }

        TextView cartButton = (TextView) findViewById(R.id.add_to_cart_button);

        cartButton.setText(mApplicationLevel.getLocalizedString(R.string.add_to_cart, "add_to_cart"));

        // Stays null when the settings hold no readable domainName; the page then loads with a
        // null base URL.
        String domainName = null;

        UserSession userSession = UserSession.getInstance(StoreBookDescriptionDetailActivity.this);

        try {
            JSONObject config = userSession.getSettings();
            // The setting may be stored as an array or as a single string; for an array, the first
            // entry is used.
            if (config.get("domainName") instanceof JSONArray) {
                domainName = config.getJSONArray("domainName").getString(0);
            } else {
                domainName = config.getString("domainName");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String downloadsPerDevice;
        boolean isCourseSellingStore = userSession.isEnabled("storeCourses");
        // Course stores and course-based sessions read the per-course download limit; all others
        // read the per-book limit.
        if(isCourseSellingStore || userSession.isCourseBased()) {
            downloadsPerDevice = userSession.getString("downloadsPerCourse");
        } else {
            downloadsPerDevice = userSession.getString("downloadsPerBook");
        }
        String supportEmail = userSession.getString("supportEmailBCC");

        String pkgName = getString(R.string.packageName);
        String productFlavor;

        if (userSession.isCourseBased() || pkgName.contains("examplecoach")) {
            productFlavor = getResources().getString(R.string.courses_label);
        } else {
            productFlavor = "eBook(s)";
        }

        String bookDescriptionHtml;
        String myCourses;

        if(intent.hasExtra("HOW_TO_USE")) {
            myCourses = intent.getStringExtra("HOW_TO_USE");
        } else {
            myCourses = "";
        }

        // A missing or empty HOW_TO_USE extra selects the generated usage note built from
        // productFlavor, domainName, downloadsPerDevice and supportEmail.
        if (myCourses.isEmpty()) {
            bookDescriptionHtml = "<html><body style=\"margin:20px;\">" + intent.getStringExtra("BOOK_DESCRIPTION") + "<div><br/><br/>" + "<h4>How to use:</h4>" +
                    "<p>After successful purchase, " + productFlavor + " would be added to your Library.</p>" +
                    "<p>You can access the Library in the following ways :</p>" +
                    "<ul><li>" + "In Android app, you can download " + productFlavor + " from My " + productFlavor + " section " + "</li>" +
                    "<li>" + "From Computer/iPhone/iPad, you can access your library by login on <a href=\"" + "http://" + domainName + "\">" + domainName + "</a>" + "</li></ul>" +
                    "<h4>Note:</h4>" + "<p>You can download this " + productFlavor + " on " + downloadsPerDevice + " devices only." + " For downloading on other devices, please remove the " + productFlavor + " from previous device." + " For any issue, just drop an email to " + supportEmail + "</p>" +
                    "</div></body></html>";
        } else {
            String cssData = null;

            Resources resources = getResources();
            // The resource is read into a buffer sized by available() and wrapped in a style tag.
            // The stream is closed by try-with-resources.
            try (InputStream inputStream = resources.openRawResource(R.raw.course_activity_css)) {

                byte[] array = new byte[inputStream.available()];
                inputStream.read(array);

                // Convert bytes to string
                cssData = new String(array);
                cssData = "<style type=\"text/css\">\n\n" + cssData + "\n\n</style>";
                // The regex matches a backslash followed by a quote, so each \" in the CSS becomes
                // &quot;.
                cssData = cssData.replaceAll("\\\\\"", "&quot;");

            } catch (Exception e) {
                e.printStackTrace();
            }

            bookDescriptionHtml = "<html> <head>\n\n" + "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" + cssData + "\n" + "</head><body style=\"margin:20px;\">" + intent.getStringExtra("BOOK_DESCRIPTION") + "<div><br/><br/>" + myCourses + "</div></body></html>";
        }


        WebSettings webSettings = descriptionWebView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Caching is off and JavaScript is on, so every open renders the current description and
        // any scripts embedded in it.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setLoadsImagesAutomatically(true);
        descriptionWebView.setLongClickable(false);
        descriptionWebView.setHorizontalScrollBarEnabled(false);
        descriptionWebView.setVerticalScrollBarEnabled(false);
        // Link taps go through DescriptionLinkClient, and the Chrome client lets the page's
        // JavaScript dialogs and progress work.
        descriptionWebView.setWebViewClient(new DescriptionLinkClient());

        descriptionWebView.setWebChromeClient(new WebChromeClient());

        if (domainName != null && !domainName.startsWith("https://") && !domainName.startsWith("http://")) {
            domainName = "https://" + domainName;
        }

        descriptionWebView.loadDataWithBaseURL(domainName, bookDescriptionHtml, "text/html", "UTF-8", null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow behaves like back, so it reports IS_BUTTON_CLICKED false.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class DescriptionLinkClient extends WebViewClient {

        void openInternalLink(String url) {
            // Opens the URL as intent data in NewsLinkActivity with an empty title and a slide
            // transition.
            Intent intent = new Intent(StoreBookDescriptionDetailActivity.this, NewsLinkActivity.class);
            intent.putExtra("TITLE", "");
            intent.setData(Uri.parse(url));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Mail and phone links are handed to the helper first and stop here when it accepts
            // them.
            if (AppUtils.openMailOrPhoneLink(StoreBookDescriptionDetailActivity.this, url)) {
                return true;
            }

            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "http://" + url;
            }

            String pkgName = StoreBookDescriptionDetailActivity.this.getString(R.string.packageName);

            // Only package names containing "sampleacademy" try the LinkHandler; without one, they
            // fall through to the internal viewer. Every path returns true, so the WebView itself
            // never navigates.
            if (pkgName.contains("sampleacademy")) {
                LinkHandler linkHandler = AppUtils.getLinkHandler(StoreBookDescriptionDetailActivity.this);
                if (linkHandler != null) {
                    linkHandler.open(StoreBookDescriptionDetailActivity.this, Uri.parse(url));
                    return true;
                }
            }
            openInternalLink(url);
            return true;
        }
    }
}
