/*
 * Shows session members as a paged list, with an optional loading row at the end. showLoader
 * appends a blank MemberDetails placeholder and sets showingLoader, so getItemViewType reports the
 * last position as the loader type. removeLoader clears the flag and removes the last item. A
 * member added while the loader shows becomes the last item and is drawn as the loader, so add
 * members after removeLoader. Member rows show the author's avatar and name. A tap opens a member
 * bottom sheet only when AppSession reports a non-student.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.content.AppSession
import app.content.ImageLoader
import app.ui.BottomSheetFactory

import models.Author
import models.MemberDetails

import com.community.activities.ChannelDetailsActivity

import databinding.LoaderItemBinding
import databinding.PastSessionItemBinding

import java.util.ArrayList

class PastSessionAdapter(private val activity: AppCompatActivity, membersList: ArrayList<MemberDetails>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tag = "PastSessionAdapter"

    /**
     * Kept by reference, so inserts and removals here also change the caller's list.
     */
    private val members = membersList
    /**
     * View type 0 marks member rows and 1 marks the loader row, and onCreateViewHolder branches on
     * them.
     */
    private var memberViewType = 0
    private val loaderViewType = 1

    // Loader state
    private var showingLoader = false

    fun showLoader() {
        showingLoader = true
        // The placeholder only takes up the last slot, and the loader holder never reads its
        // fields.
        addMember(MemberDetails()) // Add a dummy item to show loader
    }

    /**
     * Only a negative index yields null. An index at or past the size throws
     * IndexOutOfBoundsException.
     */
    fun getMember(index: Int): MemberDetails? {
        return when {
            index < 0 -> null
            else -> members[index]
        }
    }

    fun removeLoader() {
        showingLoader = false
        // On an empty list lastPosition is -1, so getMember returns null and nothing is removed or
        // notified.
        val lastPosition = members.size - 1
        val loader = getMember(lastPosition)
        if (loader != null) {
            members.remove(loader)
            notifyItemRemoved(lastPosition)
        }
    }

    fun addMember(graphy: MemberDetails) {
        members.add(graphy)
        // Notifies just the new last slot, so existing rows are not rebound.
        notifyItemInserted(members.size - 1)
    }

    override fun getItemCount(): Int = members.size

    override fun getItemViewType(position: Int): Int {
        // The loader type applies to one position only: the last one, and only while the flag is
        // set.
        return if (position == members.size - 1 && showingLoader) {
            loaderViewType
        } else {
            memberViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the type the holder was created with, which matches the class that
        // onCreateViewHolder built.
        val viewType = holder.itemViewType
        if (viewType == loaderViewType) {
            val viewHolder = holder as ItemViewHolder
            viewHolder.onBind()
        } else if (viewType == memberViewType) {
            val viewHolder = holder as PastSessionViewHolder
            val timber = members[position]
            viewHolder.bind(timber, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(activity)
        return if (viewType == loaderViewType) {
            val binding = LoaderItemBinding.inflate(layoutInflater, parent, false)
            ItemViewHolder(activity, binding)
        } else {
            val binding = PastSessionItemBinding.inflate(layoutInflater, parent, false)
            PastSessionViewHolder(activity, this, binding)
        }
    }

    class PastSessionViewHolder(
        private val activity: AppCompatActivity,
        private val adapter: PastSessionAdapter,
        private val binding: PastSessionItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(memberDetails: MemberDetails, position: Int) {
            // A null author returns before the avatar, name or click listener is set.
            val member = memberDetails.author ?: return

            val imageUrl = member.avatarUrl
            ImageLoader.loadImageWithFallback(binding.avatarImage, imageUrl)

            val firstName = member.firstName
            val lastName = member.lastName
            // For example, "Ana" and "Lee" give "Ana Lee", "Ana" with no last name gives "Ana",
            // and two missing names give "".
            val nameString = if (!firstName.isNullOrEmpty() && !lastName.isNullOrEmpty()) {
                "$firstName $lastName"
            } else if (!firstName.isNullOrEmpty()) {
                firstName
            } else if (!lastName.isNullOrEmpty()) {
                lastName
            } else {
                ""
            }
            binding.nameText.setText(nameString)


            itemView.setOnClickListener { view ->
                showMemberSheet(member, this, view)
            }
        }

        private fun showMemberSheet(
            member: Author,
            holder: PastSessionViewHolder,
            view: View,
        ) {
            // The sheet opens only when AppSession.getNotStudent() is true. The host activity must
            // be a ChannelDetailsActivity, or the casts throw ClassCastException.
            if (AppSession.getNotStudent()) {
                // Show the member's bottom sheet
                val binder = (holder.activity as ChannelDetailsActivity).channel
                // The sheet gets the tapped author and the host activity's channel.
                BottomSheetFactory.newInstance(member, binder)
                    .show(
                        (holder.activity as ChannelDetailsActivity).supportFragmentManager,
                        "tag_sheet_transaction_fragment"
                    )
            }
        }

    }

    class ItemViewHolder(private val activity: AppCompatActivity, private val binding: LoaderItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * The loader row has no data to bind.
         */
        fun onBind() {}
    }

}
