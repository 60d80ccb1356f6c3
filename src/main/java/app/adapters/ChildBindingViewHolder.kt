/*
 * Gives expandable-list child rows typed access to their ChildItemBinding views.
 */
package app.adapters

import databinding.ChildItemBinding
import pokercc.android.expandablerecyclerview.ExpandableAdapter

class ChildBindingViewHolder(val binding : ChildItemBinding): ExpandableAdapter.ViewHolder(binding.getRoot()) {
}
