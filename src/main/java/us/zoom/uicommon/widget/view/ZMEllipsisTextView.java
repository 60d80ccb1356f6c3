package us.zoom.uicommon.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A one-line text cut with an ellipsis where it does not fit. */
public class ZMEllipsisTextView extends AppCompatTextView {
    public ZMEllipsisTextView(Context context) {
        this(context, null);
    }

    public ZMEllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }
}
