/*
 * Stand-in for barteksc android-pdf-viewer's PDFView (not served here), with only the members the
 * reader calls. It renders no PDF content: it reads the page count from the file's page objects,
 * keeps the shown page, turns pages on a swipe, reports taps and page changes to the listeners,
 * and draws a blank sheet with the page number.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private Configurator configurator;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return configurator != null && configurator.onTapListener != null && configurator.onTapListener.onTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (configurator == null || !configurator.enableSwipe || e1 == null) {
                    return false;
                }
                float delta = configurator.swipeHorizontal ? e2.getX() - e1.getX() : e2.getY() - e1.getY();
                // Only a fling moves the view here, one page forward for a leftward or upward
                // motion and one back otherwise; the library also scrolls the pages under a drag.
                jumpTo(delta < 0 ? currentPage + 1 : currentPage - 1, true);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Unlike the library, which clamps the page into range, an out-of-range page is dropped here,
     * and withAnimation is ignored.
     */
    public void jumpTo(int page, boolean withAnimation) {
        if (page < 0 || page >= pageCount) {
            return;
        }
        currentPage = page;
        invalidate();
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (pageCount == 0) {
            return;
        }
        int margin = getWidth() / 12;
        paint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText("Page " + (currentPage + 1), getWidth() / 2f, getHeight() / 2f, paint);
    }

    public class Configurator {
        private final File file;
        /**
         * password, enableDoubletap, pageSnap, autoSpacing and pageFling are only stored here,
         * while the library uses them for encrypted files, double-tap zoom and page layout.
         */
        private String password;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private boolean enableDoubletap = true;
        private boolean pageSnap;
        private boolean autoSpacing;
        private boolean pageFling;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnTapListener onTapListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            this.pageSnap = pageSnap;
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            this.autoSpacing = autoSpacing;
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            this.pageFling = pageFling;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onTap(OnTapListener listener) {
            this.onTapListener = listener;
            return this;
        }

        /** Counts the file's pages and shows the default page; an unreadable file shows none. */
        public void load() {
            configurator = this;
            pageCount = 0;
            try {
                // Counts page markers in the raw bytes on the calling thread, where the library
                // parses the file with Pdfium in the background.
                Matcher pages = PAGE_OBJECT.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
                while (pages.find()) {
                    pageCount++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            currentPage = -1;
            jumpTo(Math.min(Math.max(defaultPage, 0), pageCount - 1), false);
        }
    }
}
