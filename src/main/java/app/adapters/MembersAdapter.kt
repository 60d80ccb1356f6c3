package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.content.ImageLoader
import app.content.TextUtils2
import app.ui.MessageFragment

import app.models.Author

import databinding.MembersItemBinding

import java.util.ArrayList

class MembersAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    private val membersList: ArrayList<Author>
) : RecyclerView.Adapter<MembersAdapter.MemberViewHolder>() {

    /**
     * Returns the backing list itself. Changes made through it are not shown until the adapter is
     * notified.
     */
    fun getMembers(): ArrayList<Author> {
        return membersList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val binding = MembersItemBinding.inflate(LayoutInflater.from(activity), parent, false)
        return MemberViewHolder(binding)
    }

    private fun onMemberClick(member: Author, view: View) {
        // Selection goes to the emoji popup's listener. If getEmojiPopup gives null, the click
        // does nothing.
        val listener = messageFragment?.getEmojiPopup()
        listener?.onMemberSelected(member)
    }


    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val member = membersList[position]
        // "@channel" is checked before "@here", so a name containing both shows the channel text.
        // Each branch sets every view's visibility because rows are recycled.
        if (member.firstName.contains("@channel")) {
            // Handle @channel mention
            holder.binding.notifyText.setText("notify everyone on this channel")
            holder.binding.highlightView.visibility = View.VISIBLE
            holder.binding.notifyText.visibility = View.VISIBLE
            holder.binding.avatarContainer.visibility = View.GONE
            holder.binding.nameText.text = member.firstName
        } else if (member.firstName.contains("@here")) {
            // Handle @here mention
            holder.binding.notifyText.setText("notify everyone who is online")
            holder.binding.highlightView.visibility = View.VISIBLE
            holder.binding.notifyText.visibility = View.VISIBLE
            holder.binding.avatarContainer.visibility = View.GONE
            holder.binding.nameText.text = member.firstName
        } else {
            // Handle regular member
            holder.binding.highlightView.visibility = View.GONE
            holder.binding.notifyText.visibility = View.GONE
            holder.binding.avatarContainer.visibility = View.VISIBLE
            holder.binding.avatarImage.visibility = View.VISIBLE
            // Regular rows show initials as the name. If the image fails, loadImageWithFallback is
            // given initialsText, the initials and the avatar colour.
            holder.binding.nameText.text = TextUtils2.getInitials(member)
            holder.binding.avatarImage.visibility = View.VISIBLE
            holder.binding.initialsText.visibility = View.GONE

            ImageLoader.loadImageWithFallback(
                holder.binding.avatarImage,
                member.imageUrl,
                holder.binding.initialsText,
                TextUtils2.getInitials(member),
                member.avatarColor
            )
        }

        // Select the member on click
        holder.itemView.setOnClickListener { v ->
            onMemberClick(member, v)
        }
    }

    class MemberViewHolder(val binding: MembersItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = membersList.size

    fun addAll(newGraphyList: List<Author>) {
        membersList.addAll(newGraphyList)
        // Redraws every row, including on an empty list passed to addAll.
        notifyDataSetChanged()
    }

    fun clear() {
        membersList.clear()
        notifyDataSetChanged()
    }
}
