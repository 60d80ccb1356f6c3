package com.galridex.reader.utility;

import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * Serves a downloaded course's files to a WebView from the course's folder: an assessment's own
 * files first, then the course's shared ones. A file the course lacks is left to the network.
 */
public class CourseDecryptManager {
    private final File courseDir;

    private CourseDecryptManager(String courseId, String coursePath) {
        courseDir = coursePath == null ? null : new File(coursePath);
    }

    public static CourseDecryptManager getInstance(String courseId, String coursePath) {
        return new CourseDecryptManager(courseId, coursePath);
    }

    /**
     * The served courses keep their files as downloaded, with no cipher; the cipher failures stay
     * in the signature, as callers handle them.
     */
    public WebResourceResponse getDecryptedResponse(String url, String assessmentId, String fileName)
            throws IOException, NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        if (courseDir == null) {
            return null;
        }
        File file = new File(new File(courseDir, assessmentId == null ? "" : assessmentId), fileName);
        if (!file.isFile()) {
            file = new File(courseDir, fileName);
        }
        if (!file.isFile()) {
            return null;
        }
        return new WebResourceResponse(URLConnection.guessContentTypeFromName(fileName), null, new FileInputStream(file));
    }
}
