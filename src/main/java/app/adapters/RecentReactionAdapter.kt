/*
 * Shows each string of contentAdapterList as a reaction cell, then one extra "+" cell. A tap calls
 * the EmojiListener with that emoji, or calls onMoreClick.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.sebt.courses.R

/** The quick reactions in a row, and a last cell that opens the full emoji picker. */
class RecentReactionAdapter(
    private val activity: AppCompatActivity,
    private val contentAdapterList: ArrayList<String>,
    private val emojiListener: EmojiListener
) : RecyclerView.Adapter<RecentReactionAdapter.EmojiViewHolder>() {

    class EmojiViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EmojiViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_recent_reaction, parent, false) as TextView)

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        /**
         * The extra cell sits at index size. With three emojis, positions 0 to 2 are emojis and
         * position 3 is "+".
         */
        if (position == contentAdapterList.size) {
            holder.text.text = "+"
            holder.text.contentDescription = "More reactions"
            holder.text.setOnClickListener { emojiListener.onMoreClick() }
        } else {
            val emoji = contentAdapterList[position]
            holder.text.text = emoji
            // This is reset because a recycled holder may have been the "+" cell and still carry
            // its description.
            holder.text.contentDescription = null
            holder.text.setOnClickListener { emojiListener.onEmojiClick(emoji) }
        }
    }

    /**
     * One more than the list, so an empty list still shows the "+" cell.
     */
    override fun getItemCount() = contentAdapterList.size + 1
}
