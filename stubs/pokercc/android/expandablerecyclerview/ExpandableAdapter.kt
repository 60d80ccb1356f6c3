/*
 * Stand-in for the adapter of the ExpandableRecyclerView library (pokercc), which is not served
 * here; only the members the app calls: the row holder and whether a view type is a group row.
 */
package pokercc.android.expandablerecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ExpandableAdapter<VH : ExpandableAdapter.ViewHolder> : RecyclerView.Adapter<VH>() {

    abstract fun isGroup(viewType: Int): Boolean

    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
