/*
 * A RecyclerView decoration for an ExpandableRecyclerView that adds a 10 dp top gap above rows its
 * adapter reports as groups. It also prepares a 1 dp light-grey divider paint. The cast in each
 * callback requires the parent to be an ExpandableRecyclerView.
 */
package app.content

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import pokercc.android.expandablerecyclerview.ExpandableRecyclerView
import utils.dpToPx

class ExpandableItemDecoration : RecyclerView.ItemDecoration() {

    private val dividerPaint: Paint = Paint().apply {
        color = 0xFFF6F6F8.toInt()
        strokeWidth = dpToPx(1f)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        // The holder's view type, not its adapter position, is what gets passed to isGroup.
        val childAdapterPosition = parent.getChildViewHolder(view).itemViewType
        if ((parent as ExpandableRecyclerView).requireAdapter().isGroup(childAdapterPosition)) {
            outRect.top = dpToPx(10f).toInt()
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val adapter = (parent as ExpandableRecyclerView).requireAdapter()
        val layoutManager = parent.layoutManager!!
    }


}
