package app.adapters

import databinding.GroupItemBinding
import pokercc.android.expandablerecyclerview.a_2

/**
 * Keeps the group item binding so bind code reaches its views directly.
 */
class BindingViewHolder(val binding: GroupItemBinding) : a_2.d_2(binding.root) {

}
