package com.community.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.sebt.courses.R
import fragments.MessageFragment
import models.Member

/** The members that match the @-mention being typed; a tap picks one. */
class MentionsAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    private val members: ArrayList<Member>
) : RecyclerView.Adapter<MentionsAdapter.MentionViewHolder>() {

    class MentionViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txt_mention_name)
        val detail: TextView = view.findViewById(R.id.txt_mention_detail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MentionViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_mention, parent, false))

    override fun onBindViewHolder(holder: MentionViewHolder, position: Int) {
        val member = members[position]
        holder.name.text = member.username
        holder.detail.text = when (member.username) {
            "@channel" -> "notify everyone on this channel"
            "@here" -> "notify everyone who is online"
            else -> member.firstName ?: ""
        }
        holder.itemView.setOnClickListener { messageFragment.mentionsFragment?.onMentionSelected(member) }
    }

    override fun getItemCount() = members.size

    fun clear() {
        members.clear()
        notifyDataSetChanged()
    }

    fun addAll(list: List<Member>) {
        members.addAll(list)
        notifyDataSetChanged()
    }

    fun getMembers(): List<Member>? = members
}
