package com.galridex.reader.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that takes part in nested scrolling, so a collapsing toolbar follows its scroll. */
public class NestedWebView extends WebView {

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
