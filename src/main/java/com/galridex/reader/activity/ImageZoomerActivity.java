/*
 * Shows one image or one HTML table full screen in a zoomable WebView. onCreate reads the extras,
 * installs a WebViewClient that can answer requests itself, and loads a page built around either
 * the table with its stylesheets or a centred image. A request is served through
 * CourseDecryptManager when a course id was given, through BookManager when the item is marked
 * downloaded, and by the default network load otherwise.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.sebt.courses.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.BookManager;
import com.galridex.reader.utility.CourseDecryptManager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

public class ImageZoomerActivity extends AppCompatActivity {
    /**
     * Selects the BookManager path for requests and the stylesheet location when a table is shown.
     */
    private boolean isDownloaded;
    /**
     * Set only when the intent carries them; a non-empty courseId switches requests to course
     * decryption.
     */
    String assessmentId, courseId, coursePath, imageBaseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApplicationLevel.getInstance().isScreenshotBlocked()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_image_zoomer);

        Intent i = getIntent();
        String url = i.getStringExtra("URL");
        isDownloaded = i.getBooleanExtra("IS_DOWNLOADED", false);
        String table = i.getStringExtra("TABLE_HTML");
        String bookId = i.getStringExtra("BOOK_ID_EXIST");

        // assessment_id and course_path are read only when course_id is present.
        if (i.hasExtra("course_id")) {
            courseId = i.getStringExtra("course_id");
            assessmentId = i.getStringExtra("assessment_id");
            coursePath = i.getStringExtra("course_path");
        }
        if (i.hasExtra("IMG_BASE_URL")) {
            imageBaseUrl = i.getStringExtra("IMG_BASE_URL");
        }

        WebView wv = findViewById(R.id.image_zoomer_webview);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {

            // Serves decrypted course assets; data: URLs are left to the WebView
            private WebResourceResponse buildDecryptedResponse(String url) {
                // Inline data images need no lookup; returning null lets the WebView handle them.
                if (url.startsWith("data:")) return null;
                // Decoding first gives the file name in plain form, e.g. .../my%20pic.png yields
                // my pic.png.
                url = Uri.decode(url);
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                try {
                    CourseDecryptManager cdm = CourseDecryptManager.getInstance(courseId, coursePath);
                    return cdm.getDecryptedResponse(url, assessmentId, fileName);
                } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException
                        | InvalidAlgorithmParameterException | InvalidKeyException e) {
                    // On a decryption setup failure, null lets the WebView try the URL itself.
                    e.printStackTrace();
                    return null;
                }
            }

            private WebResourceResponse loadBookResponse(String url) {
                BookManager bm = BookManager.getInstance();
                return bm.getResourceResponse(url);
            }

            // Course content takes precedence over a downloaded book; the string overload below
            // applies the same order on older WebView versions.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (courseId != null && !courseId.isEmpty()) {
                    return buildDecryptedResponse(request.getUrl().toString());
                } else if (isDownloaded) {
                    return loadBookResponse(request.getUrl().toString());
                } else return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (courseId != null && !courseId.isEmpty()) {
                    return buildDecryptedResponse(url);
                } else if (isDownloaded) {
                    return loadBookResponse(url);
                } else return super.shouldInterceptRequest(view, url);
            }
        });

        String html;
        // A non-empty table takes precedence over the image URL.
        if (table != null && table.length() > 0) {
            String stylesheet = "";
            ArrayList<String> cssFiles = i.getStringArrayListExtra("CSS_FILE_NAMES");
            if (cssFiles != null && cssFiles.size() > 0) {
                // Downloaded books link stylesheets under the shared assets path; others link them
                // under the book's own styles path.
                if (isDownloaded) {
                    for (String styleItem : cssFiles) {
                        stylesheet += "<link rel=\"stylesheet\" href=\'" + "https://reader-content.example/readerapi/assets/" + styleItem + "'/>";
                    }
                } else {
                    for (String styleItem : cssFiles) {
                        stylesheet += "<link rel=\"stylesheet\" href=\'" + "https://reader-content.example/readerapi/books/" + bookId + "/styles/" + styleItem + "'/>";
                    }
                }
            }
            // initial-scale 1.5 opens the content already zoomed in.
            html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.5\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n\n" + stylesheet + "\n\n</head><body>" + table + "</body></html>";
        } else {
            html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.5\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\"></head><body><img style='display:block;margin:0 auto;' src=\'" + url + "'/></body></html>";
        }
        // The base URL resolves relative addresses in the page; IMG_BASE_URL replaces the default
        // when given.
        wv.loadDataWithBaseURL(this.imageBaseUrl == null  ? "https://reader-content.example/readerapi/" : this.imageBaseUrl, html, "text/html", "UTF-8", null);

    }
}
