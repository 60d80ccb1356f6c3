/*
 * Shows a dialog pinned to the bottom of its window, sized from the width and height set before it
 * starts. A value of zero or below falls back to a default size.
 */
package us.zoom.proguard;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

/** A dialog of a set size that sits at the bottom of the screen. */
public class BottomSheetDialog extends Dialog {
    private int width;
    private int height;

    public BottomSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The values -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT. An unset width of
            // 0 therefore fills the window's width, and an unset height of 0 wraps the content.
            window.setLayout(width > 0 ? width : -1, height > 0 ? height : -2);
        }
    }
}
