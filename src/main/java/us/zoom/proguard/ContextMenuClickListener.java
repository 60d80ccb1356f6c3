/*
 * Receives the clicked view and row position of a context menu.
 */
package us.zoom.proguard;

import android.view.View;

public interface ContextMenuClickListener {
    void onContextMenuClick(View v, int position);
}
