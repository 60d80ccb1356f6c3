/*
 * Shows the whole of a text file, read as UTF-8, in a text view.
 */
package com.belrozo.videobox.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import us.zoom.core.helper.ZMLog;

/** Shows a local text file. */
public class ZMFileReaderView extends AppCompatTextView {
    public ZMFileReaderView(Context context) {
        super(context);
    }

    public ZMFileReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTxtFile(String path) {
        try {
            // Reads the entire file at once on the calling thread, so a large file costs memory
            // and time there.
            setText(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            ZMLog.e("ZMFileReaderView", "cannot read " + path);
            setText("");
        }
    }
}
