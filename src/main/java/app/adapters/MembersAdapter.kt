/*
 * Shows members as RecyclerView rows and hands a tapped member to the message fragment's mentions
 * fragment. A username that contains "@channel" or "@here" is drawn as a highlighted broadcast
 * mention with a notice line and no avatar. Any other member shows a display name and an avatar
 * from ImageLoader, with initials as the fallback. The list passed in is kept by reference, so
 * addAll and clear change the caller's list as well, then redraw every row.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.content.ImageLoader
import app.content.CommunityTextUtils
import fragments.MessageFragment

import models.Member

import databinding.MembersItemBinding

import java.util.ArrayList

class MembersAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    private val membersList: ArrayList<Member>
) : RecyclerView.Adapter<MembersAdapter.MemberViewHolder>() {

    /**
     * Returns the backing list itself, not a copy, so changes made through it show only after a
     * notify call.
     */
    fun getMembers(): ArrayList<Member> {
        return membersList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val binding = MembersItemBinding.inflate(LayoutInflater.from(activity), parent, false)
        return MemberViewHolder(binding)
    }

    private fun onMemberClick(member: Member, view: View) {
        // Selection goes to the chat's mentions fragment. If it is null, the click does nothing.
        val listener = messageFragment.mentionsFragment
        listener?.onMentionSelected(member)
    }


    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val member = membersList[position]
        // The match uses contains, so "@channel" anywhere in the name takes this branch. A null
        // username becomes "" and falls to the regular branch. A name holding both tokens shows
        // the channel text, because this check runs first.
        if (member.username.orEmpty().contains("@channel")) {
            // Handle @channel mention
            holder.binding.notifyText.setText("notify everyone on this channel")
            // Both mention branches set every visibility because holders are recycled. A holder
            // last bound as a regular member must have its avatar hidden here.
            holder.binding.highlightView.visibility = View.VISIBLE
            holder.binding.notifyText.visibility = View.VISIBLE
            holder.binding.avatarContainer.visibility = View.GONE
            holder.binding.nameText.text = member.username
        } else if (member.username.orEmpty().contains("@here")) {
            // Handle @here mention
            holder.binding.notifyText.setText("notify everyone who is online")
            holder.binding.highlightView.visibility = View.VISIBLE
            holder.binding.notifyText.visibility = View.VISIBLE
            holder.binding.avatarContainer.visibility = View.GONE
            holder.binding.nameText.text = member.username
        } else {
            // Handle regular member
            holder.binding.highlightView.visibility = View.GONE
            holder.binding.notifyText.visibility = View.GONE
            holder.binding.avatarContainer.visibility = View.VISIBLE
            holder.binding.avatarImage.visibility = View.VISIBLE
            // Regular rows show the member's name. Without an image, load shows the initials in
            // initialsText.
            holder.binding.nameText.text = CommunityTextUtils.displayName(member)
            holder.binding.avatarImage.visibility = View.VISIBLE
            holder.binding.initialsText.visibility = View.GONE

            // The initials source prefers firstName and falls back to username when firstName is
            // null.
            ImageLoader.load(
                holder.binding.avatarImage,
                member.avatarUrl,
                holder.binding.initialsText,
                member.firstName ?: member.username,
                member.id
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

    /**
     * Appends after the existing items with no duplicate check, then rebinds the whole list.
     */
    fun addAll(newGraphyList: List<Member>) {
        membersList.addAll(newGraphyList)
        notifyDataSetChanged()
    }

    /**
     * Empties the shared list, then rebinds so no stale rows remain.
     */
    fun clear() {
        membersList.clear()
        notifyDataSetChanged()
    }
}
