/*
 * Stand-in for barteksc android-pdf-viewer (not served here): told of a single tap on the page.
 */
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
