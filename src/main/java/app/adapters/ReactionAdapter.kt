package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.content.ImageLoader
import app.content.CommunityTextUtils
import databinding.ReactionItemBinding
import emoji.EmojiUtils
import models.Reaction
import utils.emojiFromShortCode

class ReactionAdapter(private val activity: AppCompatActivity
                      , private val reactionsList: ArrayList<Reaction>) : RecyclerView.Adapter<ReactionAdapter.ReactionViewHolder>() {

    class ReactionViewHolder(val binding: ReactionItemBinding) : RecyclerView.ViewHolder(binding.root) {

    }

    // The method we override, to decide what to
    // do with our viewholder when it is
    // time to Bind the data to the views.
    override fun onBindViewHolder(holder: ReactionViewHolder,
                                  position: Int) {
        val reaction = reactionsList[position]

        // A reaction with no userNames shows its author row. Otherwise it shows the group row.
        if (reaction.userNames.isNullOrEmpty()) {
            val author = reaction.author

            ImageLoader.load(holder.binding.avatarImage,
                author?.avatarUrl,
                holder.binding.avatarInitials,
                CommunityTextUtils.getDisplayName(author),
                author?.uuid)

            // A null author leaves the name empty, while the avatar call still receives the null
            // fields.
            holder.binding.nameText.text = if (author != null) CommunityTextUtils.getDisplayName(author) else null
            holder.binding.authorLayout.visibility = View.VISIBLE
            // Both rows' visibility is set in each branch because holders are reused across
            // reaction types.
            holder.binding.reactionText.visibility = View.GONE
        } else {
            holder.binding.authorLayout.visibility = View.GONE
            holder.binding.reactionText.visibility = View.VISIBLE
            holder.binding.nameText.text = reaction.userNames
            // Throws if groupKey is null when userNames is not.
            holder.binding.reactionText.text = decodeEntities(reaction.groupKey!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ReactionViewHolder {

        return ReactionViewHolder(ReactionItemBinding
            .inflate(
                LayoutInflater
                    .from(activity)
                , parent
                , false))
    }

    // Method to get the number of items present.
    override fun getItemCount(): Int {
        return reactionsList.size
    }

    /**
     * Expects "a^^^b" where b is hex. For example "x^^^1F600" is decoded from "&#x1F600;". Output
     * of 4+ chars falls back to parseCodePoint(parts[0]). Input without "^^^" throws.
     */
    fun decodeEntities(content: String): String {
        val parts = content.split("^^^")
        val output: String = EmojiUtils.decodeHtml("&#x" + parts[1] + ";")

        return if (output.length >= 4) emojiFromShortCode(parts[0]).toString() else output
    }
}
