/*
 * Stand-in for barteksc android-pdf-viewer (not served here): told the shown page and the page
 * count whenever the page changes.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
