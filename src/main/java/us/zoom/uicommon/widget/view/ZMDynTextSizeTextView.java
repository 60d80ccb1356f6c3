/*
 * A text view whose constructors keep the text on a single line. The one-argument constructor
 * forwards to the two-argument one with null attributes.
 */
package us.zoom.uicommon.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text that shrinks to fit its width. */
public class ZMDynTextSizeTextView extends AppCompatTextView {
    public ZMDynTextSizeTextView(Context context) {
        this(context, null);
    }

    public ZMDynTextSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }
}
