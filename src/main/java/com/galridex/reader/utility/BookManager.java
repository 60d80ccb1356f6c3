package com.galridex.reader.utility;

import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;

/**
 * Serves a downloaded book's assets (images, styles) to a WebView from the book unpacked last by
 * PdfFileDecryptManager; a file the book lacks is left to the network.
 */
public class BookManager {
    private static final BookManager INSTANCE = new BookManager();

    public static BookManager getInstance() {
        return INSTANCE;
    }

    public WebResourceResponse getResourceResponse(String url) {
        File bookDir = PdfFileDecryptManager.openedBookDir;
        String name = android.net.Uri.parse(url).getLastPathSegment();
        if (bookDir == null || name == null || !new File(bookDir, name).isFile()) {
            return null;
        }
        try {
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(name), null,
                    new FileInputStream(new File(bookDir, name)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
