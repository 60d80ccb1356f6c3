package app.adapters

import databinding.ChildItemBinding
import pokercc.android.expandablerecyclerview.a_2

/**
 * Holds the child row binding and passes its root as the item view.
 */
class BindingViewHolder2(val binding : ChildItemBinding): a_2.d_2(binding.getRoot()) {
}
