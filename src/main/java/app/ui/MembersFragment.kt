/*
 * Shows a list of reactions in a recycler view, using the title and reaction list that newInstance
 * puts into the arguments bundle. When the view is created both values are read back. If the title
 * is "All", the list is collapsed into one row per reaction kind before it reaches the adapter;
 * any other title shows the list unchanged.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.adapters.ReactionAdapter
import app.content.CommunityTextUtils
import app.resources.LayoutIds
import databinding.MembersFragmentBinding
import models.Reaction

/**
 * Holds no state beyond the view binding and the two values copied from the arguments in
 * onViewCreated.
 */
class MembersFragment : Fragment() {
    /**
     * Starts empty and is replaced in onViewCreated, where it can become null if the argument is
     * missing.
     */
    private var title: String? = ""
    lateinit var binding: MembersFragmentBinding
    /**
     * Stays null when the argument is missing, and then no adapter is set, so the list stays
     * blank.
     */
    private var reactions: List<Reaction>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(
            inflater, LayoutIds.fragment_members, container, false
        )
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These keys must match the ones written in newInstance, or both values come back null.
        title = arguments?.getString("EXTRA_TITLE")
        reactions = arguments?.getParcelableArrayList("REACTIONS_LIST")

        // The "All" tab merges reactions with the same emojiName and unicode into one row.
        // Two "like"/"x" reactions from A and B become groupKey "like^^^x" with userNames "A, B".
        // HashMap gives no fixed group order. A null title never matches.
        if (title.equals("All")) {
            // Group the reactions by type and code, then join the users' names of each group
            val list: MutableList<Reaction> = ArrayList()
            val reactionList: MutableMap<String, ArrayList<Reaction>> = HashMap()
            reactions?.forEach {
                // A reaction without an emojiName throws here.
                val name = it.emojiName!!
                // The "^^^" separator joins the two fields into one map key, so a reaction only
                // joins a group when both the name and the unicode match.
                val children = name + "^^^" + it.unicode

                // Looks up the group for this key, or starts a new one. Writing it back is what
                // stores a new list; for an existing list it only rewrites the same entry.
                val tempList: ArrayList<Reaction>? = reactionList[children]
                val tt: ArrayList<Reaction>
                if (tempList == null) {
                    tt = ArrayList()
                } else {
                    tt = tempList
                }
                tt.add(it)
                reactionList[children] = tt
            }

            reactionList.forEach {
                // Each merged row is a fresh Reaction. Only groupKey and userNames are filled, and
                // no other field is copied from the grouped reactions.
                val reaction = Reaction()
                reaction.groupKey = it.key

                it.value.forEach {
                    // A reaction without an author is skipped; return@forEach only moves on to the
                    // next item. A group whose authors are all null still gets a row, with
                    // userNames left unset.
                    val name = it.author ?: return@forEach
                    if (reaction.userNames
                            .isNullOrEmpty()
                    ) reaction.userNames = CommunityTextUtils.getDisplayName(name) else reaction.userNames =
                        reaction.userNames + ", " + CommunityTextUtils.getDisplayName(
                            name
                        )

                }
                list.add(reaction)
            }
            // Replacing the field makes the adapter below receive the merged rows instead of the
            // raw list.
            reactions = list
        }
        reactions?.let {
            // The cast holds because the list is either the ArrayList built above or the ArrayList
            // read from the bundle.
            binding.rvMembers.adapter =
                ReactionAdapter(requireActivity() as AppCompatActivity, it as ArrayList<Reaction>)
        }

    }

    companion object {
        /**
         * A null title or list is stored as given, and onViewCreated then handles it as described
         * there.
         */
        fun newInstance(title: String?, reactions: ArrayList<Reaction>?): MembersFragment {
            val fragment = MembersFragment()
            val args = Bundle()
            args.putString("EXTRA_TITLE", title)
            args.putParcelableArrayList("REACTIONS_LIST", reactions)

            fragment.arguments = args
            return fragment
        }
    }
}
