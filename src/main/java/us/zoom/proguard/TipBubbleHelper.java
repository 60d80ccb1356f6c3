/*
 * Shows a tip in a PopupWindow that drops below an anchor view. The tip is a vertical stack of a
 * title, a text and an optional caller view. One popup is held in the popup field. show dismisses
 * any earlier one before building a new one. dismiss clears the field, so isShowing is then false.
 */
package us.zoom.proguard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A tip shown in a bubble under a view, with its title, text and an optional view of buttons. */
public class TipBubbleHelper {
    private final Context context;
    private PopupWindow popup;

    public TipBubbleHelper(Context context) {
        this.context = context;
    }

    public void show(View anchor, int titleRes, int contentRes, View content) {
        // Without this, a second show would orphan the first popup on screen with no reference
        // left to dismiss it.
        dismiss();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(titleRes);
        TextView text = new TextView(context);
        text.setText(contentRes);
        layout.addView(title);
        layout.addView(text);
        if (content != null) {
            // A View can have only one parent, and addView throws if content is still attached
            // elsewhere, so it is detached first.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            layout.addView(content);
        }
        // WRAP_CONTENT in both directions sizes the bubble to its title, text and content.
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}
