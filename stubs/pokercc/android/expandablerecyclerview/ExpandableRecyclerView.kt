/*
 * Stand-in for the list view of the ExpandableRecyclerView library (pokercc), which is not served
 * here; only the member the app calls: its adapter, which must be an ExpandableAdapter.
 */
package pokercc.android.expandablerecyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class ExpandableRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    fun requireAdapter(): ExpandableAdapter<*> =
        adapter as ExpandableAdapter<*>
}
