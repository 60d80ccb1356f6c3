/*
 * Shows a locally built HTML page in a WebView as a login or logout confirmation screen. onCreate
 * optionally marks the window secure, shows either logout and cancel buttons or an OK button
 * depending on boolean extras, and loads bundled CSS into a style block. It wraps the "URL" extra
 * as the page body, loaded against a base URL on the app's domain. Link taps go through
 * UrlOpeningWebViewClient, which sends google.com hosts and unparsable URLs to an external viewer
 * and loads everything else in place. The logout button is the only one with a side effect: it
 * sets WalletState.isLogoutConfirmed before closing.
 */
package com.galridex.reader.activity;

import utils.ShareHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;
import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;

import store.items.WalletState;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class LoginLogoutWebViewActivity extends AppCompatActivity {

    private String title = null;

    private WebView webView;
    private MaterialCardView closeButton;
    private ProgressBar progressBar;
    private String url;
    private ApplicationLevel applicationLevel;

    private void onCloseClicked(View view) {
        finish();
    }

    private void onLogoutClicked(View view) {
        // No result is set with setResult, so this static flag is the only thing the screen
        // reports back.
        WalletState.isLogoutConfirmed = true;
        finish();
    }

    private void onCancelClicked(View view) {
        finish();
    }

    private void onOkClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE stops screenshots and hides the window's content in the recent-apps view.
        if(applicationLevel.isSecureScreenEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login_logout_web);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.ib_close);

        Button ok = findViewById(R.id.btn_ok);
        Button logout = findViewById(R.id.btn_logout);
        Button cancel = findViewById(R.id.btn_cancel);

        // Hidden here and never shown anywhere in this class.
        progressBar.setVisibility(View.GONE);
        progressBar.setMax(100);
        closeButton.setOnClickListener(this::onCloseClicked);
        // setting actionbar & title and catch the url from previous intent.

        Intent intent = getIntent();
        String title = intent.getStringExtra("TITLE");
        url = intent.getStringExtra("URL");

        // If both extras are true, only the logout and cancel pair is wired up, because the login
        // branch is an else.
        if (intent.getBooleanExtra("is_logout", false)) {
            logout.setVisibility(View.VISIBLE);
            logout.setOnClickListener(this::onLogoutClicked);

            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(this::onCancelClicked);
        } else if (intent.getBooleanExtra("is_login", false)) {
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(this::onOkClicked);
        }


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            // The subtitle shows the raw "URL" extra string.
            getSupportActionBar().setSubtitle(url);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_activity);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setLongClickable(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        String fontSize = null;

        // The whole raw resource is read in one go; if this fails, fontSize stays null and the
        // concatenation below puts the text "null" in the page head.
        try (InputStream is = getResources().openRawResource(R.raw.course_activity_css)) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String css = new String(buffer);
            // The Java literal is the regex \\", which matches a literal backslash followed by a
            // quote; each match becomes &quot;.
            css = css.replaceAll("\\\\\"", "&quot;"); // replaces escaped quotes with &quot;
            fontSize = "<style type=\"text/css\">\n\n" + css + "\n" + "\n" + "</style>";

        }catch (Exception e){
            e.printStackTrace();
           
        }

        webView.setWebViewClient(new UrlOpeningWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setUserAgentString("Android");

        String pre = "<html> <head>\n\n<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ " +
                "http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" +
                 fontSize + "\n" + "</head><body>";
        String pos = "</body></html>";
        // The "URL" extra is placed as body markup and is not fetched, so the page shows whatever
        // text that extra contains.
        String html = pre + this.url + pos;
        // Relative links and the page's origin resolve against https plus the app's configured
        // domain.
        String BASE_URL = "https://" + applicationLevel.getDomain();
        webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "UTF-8", null);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class UrlOpeningWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                URL oldUrl = new URL(url);
                String host = oldUrl.getHost();
                Log.d("LoginLogoutWeb", "shouldOverrideUrlLoading: "+host);
                // Matches by host suffix, so "accounts.google.com" opens in an external app rather
                // than this WebView.
                if (host.endsWith("google.com")) {
                    Uri uri = Uri.parse(url);
                    Intent web = new Intent(Intent.ACTION_VIEW, uri);
                    view.getContext().startActivity(web);
                    return true;
                }
                // Any other URL is loaded in this WebView explicitly, and the method returns true
                // because the load was already handled.
                view.loadUrl(url);
            } catch (MalformedURLException e) {
                // A string java.net.URL cannot parse is handed to the system as ACTION_VIEW;
                // startActivity throws ActivityNotFoundException if no app can handle it.
                Uri uri = Uri.parse(url);
                Intent web = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(web);
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back walks the WebView's history first and closes the screen only when there
                    // is nothing to go back to.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // only let base class handle BACK if we can't go back ourselves
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // Plays the reverse slide animation for leaving this screen.
                overridePendingTransition(R.anim.reverse_slide_in, R.anim.reverse_slide_out);
                return true;
            case R.id.share:
                // Shares only a non-empty URL string; the menu item is still consumed either way.
                if(!url.isEmpty()) {
                    ShareHelper shareHelper = new ShareHelper();
                    shareHelper.share(this, url);
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
