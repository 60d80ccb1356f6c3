/*
 * Tap and long-press callbacks for a list row, by view and position.
 */
package us.zoom.proguard;

import android.view.View;

public interface OnRecyclerViewListener {
    void onItemClick(View view, int position);

    boolean onItemLongClick(View view, int position);
}
