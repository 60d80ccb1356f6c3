/*
 * Shows a comment thread for a page in a WebView, using HTML that is built in the app rather than
 * fetched. buildCommentsHtml inlines jQuery from a raw resource, loads the remote SDK script and
 * adds a comments element bound to the escaped page URL. onCreate reads "page_url" and
 * "page_title" from the intent, then loads that HTML with the page URL as its base.
 */
package com.galridex.reader.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sebt.courses.R;

import java.io.IOException;
import java.io.InputStream;

public class NewsDiscussionActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private String pageUrl;

    /**
     * Returns the whole page as one string. If reading the jQuery resource fails, the page is
     * built without the inlined jQuery script.
     */
    private String buildCommentsHtml(String pageUrl) {
        String jqueryText = "";
        try (InputStream inputStream = getResources().openRawResource(R.raw.jquery_min)) {
            // The buffer is sized from available() and filled with a single read, then decoded
            // with the platform default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            jqueryText = "\n\n<script type=\"text/javascript\">\n"+new String(buffer)+"\n</script>\n";
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The page URL is escaped so it cannot break out of the attribute
        String safePageUrl = pageUrl == null ? null : TextUtils.htmlEncode(pageUrl);
        // The SDK is fetched both through $.getScript and through the injected "facebook-jssdk"
        // script element. The getElementById check skips the injection when that element already
        // exists, and data-numposts asks for five comments.
        String commentData = "<html><head>"+jqueryText+"<meta property=\"fb:app_id\" content=\"YOUR_FACEBOOK_APP_ID\" />" +
                "<script type=\"text/javascript\">$(document).ready(function() {$.ajaxSetup({ cache: true });$.getScript('https://connect.facebook.net/en_US/sdk.js', function(){FB.init({appId: 'YOUR_FACEBOOK_APP_ID',version: 'v2.5'});" +
                "$('#loginbutton,#feedbutton').removeAttr('disabled');FB.getLoginStatus(updateStatusCallback);});});" +
                "</script><script>(function(d, s, id) { var js, fjs = d.getElementsByTagName(s)[0];if (d.getElementById(id)) return;" +
                "js = d.createElement(s); js.id = id;js.src = \"https://connect.facebook.net/en_US/sdk.js#xfbml=1&version=v2.5\";" +
                "fjs.parentNode.insertBefore(js, fjs);}(document, 'script', 'facebook-jssdk'));</script>" +
                "</head><body>" +
                "<div id=\"fb-root\"></div>" +
                "<div class=\"fb-comments\" data-href=\"" + safePageUrl + "\" data-numposts=\"5\"></div>" +
                " </body></html>";

        return commentData;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_discussion);
        Toolbar toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.news_progress_bar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        WebView webView = findViewById(R.id.news_discussion_webview);
        webView.getSettings().setSupportZoom(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setFocusable(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hide progress bar after 6 secs
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 6000);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // Get the extras
        Bundle extras = getIntent().getExtras();
        // check if extras is not null
        if(extras != null) {
            pageUrl = extras.getString("page_url");
            String pageTitle = extras.getString("page_title");
            getSupportActionBar().setTitle(pageTitle);
        }
        // Using pageUrl as the base URL makes the generated HTML load as if it came from that
        // page.
        webView.loadDataWithBaseURL(pageUrl, buildCommentsHtml(pageUrl), "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
