/*
 * Wraps a GroupItemBinding as a view holder for an expandable list.
 */
package app.adapters

import databinding.GroupItemBinding
import pokercc.android.expandablerecyclerview.ExpandableAdapter

class BindingViewHolder(val binding: GroupItemBinding) : ExpandableAdapter.ViewHolder(binding.root) {

}
