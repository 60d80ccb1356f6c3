/*
 * Bottom sheet that pages through the reactions of the Message passed to newInstance.
 * onViewCreated puts every reaction under the first tab, then adds one tab per group that
 * groupReactions returns. It hands this ordered map to ChannelPagerAdapter, and the TabLayout then
 * takes its tabs from the pager.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.adapters.ChannelPagerAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.sebt.courses.R
import models.Message
import models.Reaction
import utils.groupReactions

/**
 * Who reacted to a message (long press on a reaction chip): an "All" tab, then one tab per emoji,
 * keyed "emojiName^^^unicode" as ChannelPagerAdapter and MembersFragment read them.
 */
class MessageOptionsSheet : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(message: Message): MessageOptionsSheet {
            val sheet = MessageOptionsSheet()
            sheet.arguments = Bundle().apply { putParcelable("MESSAGE", message) }
            return sheet
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_message_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a message argument nothing is set up, and the sheet stays empty.
        val message = arguments?.getParcelable<Message>("MESSAGE") ?: return
        // LinkedHashMap keeps insertion order, so All stays the first tab and the groups follow in
        // the order groupReactions gives them.
        val tabs = LinkedHashMap<String, ArrayList<Reaction>>()
        tabs["All"] = message.reactions ?: ArrayList()
        // Each group is keyed by its first reaction. Two groups with the same emojiName and
        // unicode would share a key, and the later one would replace the earlier.
        groupReactions(message.reactions).values.forEach { tabs[it[0].emojiName + "^^^" + it[0].unicode] = it }
        val pager = view.findViewById<ViewPager>(R.id.view_pager)
        val adapter = ChannelPagerAdapter(childFragmentManager)
        pager.adapter = adapter
        adapter.setChannelMap(tabs)
        // Runs after the map is set, so the tab strip is built from the filled adapter.
        view.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager)
    }
}
