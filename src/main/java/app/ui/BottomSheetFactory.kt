/*
 * Shows one member's profile in a bottom sheet and logs an analytics event when it opens.
 * newInstance stores the author, an optional channel and an optional message id in the fragment
 * arguments. onCreateView inflates the bound layout, then onViewCreated reads the arguments back
 * and fills in the avatar, name, headline and join date. The binding must be assigned in
 * onCreateView before onViewCreated uses it.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.content.CommunityAnalytics
import app.content.ImageLoader
import app.content.CommunityTextUtils
import models.Author
import models.Channel
import app.resources.LayoutIds
import com.community.activities.ChannelDetailsActivity
import com.community.activities.MessageActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.DialogChannelMemberBinding

class BottomSheetFactory : BottomSheetDialogFragment() {
    lateinit var binding: DialogChannelMemberBinding

    companion object {
        /**
         * messageUuid defaults to null, and a null channel is stored as is; the keys written here
         * must match the keys read in onViewCreated.
         */
        fun newInstance(member: Author, channelModel: Channel?, messageUuid: String? = null): BottomSheetFactory {
            val fragment = BottomSheetFactory()
            val bundle = Bundle()
            bundle.putParcelable("USER", member)
            bundle.putString("messageUuid", messageUuid)
            bundle.putParcelable("CHANNEL", channelModel)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.dialog_channel_member, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Values come from the arguments bundle rather than fields, so they survive the system
        // recreating the fragment.
        val user = arguments?.getParcelable<Author>("USER")
        val channel = arguments?.getParcelable<Channel>("CHANNEL")
        val msgUuid = arguments?.getString("messageUuid")

        // When there is no user, the views keep their layout defaults, but the analytics event
        // below still fires.
        if (user != null) {
            ImageLoader.loadImageWithFallback(binding.ivAvatar, user.avatarUrl)
            // A null or empty last name shows only the first name, so the result is "Ana" rather
            // than "Ana " with a trailing space.
            if (user.lastName == null || user.lastName!!.isEmpty()) {
                binding.tvName.text = user.firstName
            } else {
                binding.tvName.text = user.firstName + " " + user.lastName
            }
            // Missing headline and join date rows are set to GONE, so they take no space in the
            // sheet.
            if (user.headline != null) {
                binding.tvHeadline.visibility = View.VISIBLE
                binding.tvHeadline.text = user.headline
            } else {
                binding.tvHeadline.visibility = View.GONE
            }
            binding.ivClose.setOnClickListener {
                dismiss()
            }
            if (user.joinedAt != null) {
                binding.tvJoined.visibility = View.VISIBLE
                binding.tvJoined.text = "joined ${CommunityTextUtils.formatDate(user.joinedAt!!)}"
            } else {
                binding.tvJoined.visibility = View.GONE
            }
        }
        // This runs whether or not a user was found; the course fields are null when the arguments
        // hold no course detail.
        CommunityAnalytics.logEvent(
            channel = channel,
            courseId = channel?.entityUuid,
            courseName = null,
            source = if (activity is MessageActivity) "message" else if (activity is ChannelDetailsActivity) "channel_details" else null,
            messageUuid = msgUuid
        )
    }
}
