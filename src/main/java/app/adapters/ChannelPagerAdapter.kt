/*
 * Shows one MembersFragment page per key of a reaction map, with each page titled by its decoded
 * emoji and its reaction count. setChannelMap swaps in new data, rebuilds the titles from the map
 * keys and refreshes the pager. getItemPosition then keeps or drops existing pages by title.
 */
package app.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.ui.MembersFragment
import emoji.EmojiUtils
import models.Reaction
import utils.emojiFromShortCode

class ChannelPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, 1) {
    private var titles: List<String> = emptyList()
    private var channelMap: HashMap<String, ArrayList<Reaction>> = HashMap()

    override fun getPageTitle(position: Int): String {
        // "All" is shown as is. Any other key shows its emoji, a space and its list size, so a key
        // with 3 reactions ends in " 3".
        return if (titles[position] == "All") "All" else formatTitle(titles[position]) + ' ' + channelMap[titles[position]]?.size
    }

    fun formatTitle(content: String): String {
        // A key without "^^^" makes parts[1] throw IndexOutOfBoundsException.
        val parts = content.split("^^^")
        val output: String = EmojiUtils.decodeHtml("&#x" + parts[1] + ";")

        return if (output.length >= 4) emojiFromShortCode(parts[0]).toString() else output
    }

    fun setChannelMap(channelMap: HashMap<String, ArrayList<Reaction>>) {
        this.channelMap = channelMap

        // Page order follows HashMap key iteration, not the order the keys were inserted.
        this.titles = this.channelMap.keys.toList()

        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return this.titles.size
    }

    override fun getItem(i: Int): Fragment {
        return MembersFragment.newInstance(this.titles[i], this.channelMap[this.titles[i]])
    }

    override fun getItemPosition(`object`: Any): Int {
        // A fragment whose title is no longer a key gets POSITION_NONE, so the pager removes it
        // after notifyDataSetChanged.
        val index = this.titles.indexOf((`object` as MembersFragment).arguments?.getString("EXTRA_TITLE"))

        return if (index != -1) index else POSITION_NONE
    }
}
