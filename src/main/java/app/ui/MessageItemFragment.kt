/*
 * Renders one message inside a MessageFragment: author name, text, avatar, time, reactions and
 * attached files. newInstance stores the message in the arguments. onViewCreated reads it back and
 * swaps it for the copy returned by the parent's messageAdapter, then fills the layout through
 * parent helpers. The parent is cast to MessageFragment without a check.
 */
package app.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.adapters.MessageFilesAdapter
import app.content.ImageLoader
import app.content.CommunityTextUtils
import app.resources.LayoutIds
import databinding.MessageItemBinding
import fragments.MessageFragment
import models.Asset
import models.Message

class MessageItemFragment : Fragment() {
    companion object {
        /**
         * A null message is accepted here, but onViewCreated's `!!` then throws.
         */
        fun newInstance(message: Message?): MessageItemFragment {
            val fragment = MessageItemFragment()
            val args = Bundle()
            args.apply { putParcelable("MESSAGE", message) }
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var binding: MessageItemBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.item_message, container, false)
        // The superclass result is ignored; the inflated binding root is returned instead.
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val messageData = arguments?.getParcelable<Message>("MESSAGE")
        // If the parent has no messageAdapter, message is null and the name, time and avatar calls
        // below receive nulls.
        val message = (parentFragment as MessageFragment).messageAdapter?.getMessage(
            messageData!!
        )
        val role = message?.author?.role ?: 0
        // For role 1, a name N is shown as " N " on a fixed background colour; every other role
        // gets a transparent background.
        if (role == 1) {
            binding.txtName.setText(
                " " + message?.author?.let { CommunityTextUtils.getDisplayName(it) } + " "
            )

            binding.txtName.setBackgroundColor(Color.parseColor("#F8D372"))
        } else {
            binding.txtName.text = message?.author?.let { CommunityTextUtils.getDisplayName(it) }

            binding.txtName.setBackgroundColor(Color.TRANSPARENT)
        }


        (parentFragment as MessageFragment).messageAdapter?.bindMessageText(
            activity as AppCompatActivity, message, binding.txtMessage
        )

        ImageLoader.load(
            imageView = binding.ivUser,
            url = message?.author?.avatarUrl,
            initials = binding.txtInitials,
            name = CommunityTextUtils.getDisplayName(message?.author),
            id = message?.author?.uuid
        )
        binding.txtTime.text = message?.createdAt?.let { CommunityTextUtils.formatTime(it) }

        // Reactions and files are bound only for a non-null message; otherwise those views keep
        // their layout defaults.
        if (message != null) {

            binding.flowReactions.visibility = View.VISIBLE
            (parentFragment as MessageFragment).setReactions(
                message, binding.flowReactions
            )

            if (message.assets?.isNotEmpty() == true) {

                binding.rvFiles.visibility = View.VISIBLE
                // The assets list is cast to ArrayList, so it must be one at runtime for this
                // adapter to be built.
                binding.rvFiles.adapter = MessageFilesAdapter(
                    activity = requireActivity() as AppCompatActivity,
                    messageFragment = (parentFragment as MessageFragment),
                    messageModel = message,
                    filesList = message.assets as ArrayList<Asset>
                )
            } else {
                binding.rvFiles.visibility = View.GONE
            }
        }

        // All three reply-disabled indicators are hidden no matter what the message holds.
        binding.txtDisableReplies.visibility = View.GONE
        binding.txtDisableReplies2.visibility = View.GONE
        binding.txtDisableRepliesDot.visibility = View.GONE
    }
}
