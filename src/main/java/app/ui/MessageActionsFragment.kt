/*
 * Shows a bottom sheet of actions for one message: quick reactions, reply in thread, copy, share,
 * report, block and message options. newInstance puts the message in the arguments and stores the
 * dismiss listener both in the shared companion field and on the new instance. onViewCreated reads
 * the message back, sets which rows are shown or enabled, and wires every click. Each action hands
 * off to the parent MessageFragment or opens another sheet, then usually dismisses. The sheet must
 * be shown as a child of MessageFragment, because the parent is cast to it without a check.
 */
package app.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import androidx.databinding.DataBindingUtil
import app.adapters.EmojiListener
import app.adapters.RecentReactionAdapter
import models.Message
import app.content.CommunityAnalytics
import app.content.AppSession
import app.content.CommunityTextUtils
import emoji.EmojiUtils
import app.resources.ColorIds
import app.resources.LayoutIds
import app.resources.StyleIds
import com.community.fragments.ReportBlockBottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.MessageActionsBinding
import fragments.MessageFragment
import socket.Tracker

class MessageActionsFragment : BottomSheetDialogFragment() {
    companion object {

        /**
         * One slot shared by every sheet and overwritten by each newInstance call, so the reaction
         * row's "more" click reports to whichever listener was registered most recently.
         */
        var dismissListener: DismissListener? = null

        fun newInstance(
            messageModel: Message, onDismss: DismissListener
        ): MessageActionsFragment {
            val args = Bundle()
            val fragment = MessageActionsFragment()
            // The same listener is also kept on the instance so that onDestroy can tell whether
            // the shared slot still holds this sheet's listener.
            dismissListener = onDismss
            fragment.boundListener = onDismss
            args.apply {
                // The "MESSAGE" key must match the read in onViewCreated, which throws if the
                // entry is missing.
                putParcelable("MESSAGE", messageModel)
            }
            fragment.arguments = args
            return fragment
        }
    }

    interface DismissListener {
        fun onDismissed(dismissed: Boolean)
    }

    private val tag = "MessageActionsFragment"
    private var message: Message? = null
    /**
     * Compared by reference in onDestroy, so two sheets given the same listener object count as a
     * match and either one may clear the shared slot.
     */
    private var boundListener: DismissListener? = null
    lateinit var binding: MessageActionsBinding

    override fun getTheme(): Int {
        return StyleIds.CustomBottomSheetDialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only clear the shared listener if a newer sheet has not replaced it.
        if (dismissListener === boundListener) {
            dismissListener = null
        }
        boundListener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, LayoutIds.fragment_message_actions, container, false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        message = arguments?.getParcelable("MESSAGE")!!
        // The quick-reaction row is hidden while the parent is in reply mode; this cast throws if
        // the parent is not a MessageFragment.
        binding.layoutReactions.visibility =
            if ((parentFragment as MessageFragment).isReplyMode) View.GONE
            else View.VISIBLE

        // A missing author or role becomes 0, which never passes the role == 1 check below.
        val role = message?.author?.role ?: 0

        // Replying stays enabled when the message allows replies or its creator has role 1
        if (message?.isRepliesEnabled != false || role == 1) {

            // Because the test is `!= false`, a null isRepliesEnabled also lands in this enabled
            // branch.
            binding.txtReplyInThread.setTextColor(resources.getColor(ColorIds.colorNeutral10))
            TextViewCompat.setCompoundDrawableTintList(
                binding.txtReplyInThread,
                ColorStateList.valueOf(resources.getColor(ColorIds.colorNeutral10))
            )
            binding.txtReplyInThread.isEnabled = true
            binding.txtReplyDisabled.visibility = View.GONE
        } else {

            binding.txtReplyInThread.setTextColor(resources.getColor(ColorIds.colorNeutral60))
            binding.txtReplyInThread.isEnabled = false

            TextViewCompat.setCompoundDrawableTintList(
                binding.txtReplyInThread,
                ColorStateList.valueOf(resources.getColor(ColorIds.colorNeutral60))
            )

            // Besides the tint list, the first compound drawable, if there is one, is tinted
            // directly.
            binding.txtReplyInThread.compoundDrawables.getOrNull(0)
                ?.setTint(resources.getColor(ColorIds.colorNeutral60))
            binding.txtReplyDisabled.visibility = View.VISIBLE
        }

        // Shown only when the message has at least one reaction; null reactions count as 0. This
        // row is wired to onDeleteClick below.
        binding.txtMessageOptions.visibility =
            if ((message?.reactions?.size ?: 0) > 0) View.VISIBLE else View.GONE

        // isAdmin is null when the author or userType is missing, and `== true` then treats it as
        // false.
        val isAdmin = message?.author?.userType?.contains("admin")
        // Kotlin's nullable equals returns true when both sides are null, so a missing author
        // avatar and a missing session avatar also hide Share.
        if (message?.author?.avatarUrl.equals(AppSession.getUserAvatar()) || isAdmin == true) {
            binding.txtShare.visibility = View.GONE
        }

        // A fixed set of five reactions, in this order, feeds the adapter.
        val listEmoji = ArrayList<String>()
        listEmoji.add("\uD83D\uDC4D") //👍
        listEmoji.add("\uD83D\uDD25") //🔥
        listEmoji.add("\uD83D\uDE02") //😂
        listEmoji.add("\uD83D\uDE0A") //😊
        listEmoji.add("\uD83D\uDE4C") //🙌

        val adapter = RecentReactionAdapter(
            activity = requireActivity() as AppCompatActivity,
            contentAdapterList = listEmoji,
            emojiListener = object : EmojiListener {
                // The shared listener is sent true before dismissing; both branches dismiss.
                override fun onMoreClick() = if (dismissListener != null) {
                    dismissListener!!.onDismissed(true)
                    dismiss()
                } else {
                    dismiss()
                }

                override fun onEmojiClick(unicode: String) {

                    // The short code and HTML code both come from EmojiUtils, and the channel uuid
                    // comes from the parent. The reaction is sent first, then tracked, then the
                    // sheet closes.
                    Tracker.sendReaction(
                        EmojiUtils.getShortCode(unicode),
                        (parentFragment as MessageFragment).channel?.uuid,
                        message?.uuid,
                        EmojiUtils.getHtmlCode(unicode),

                        )

                    (parentFragment as MessageFragment).trackReactionEvent(
                        unicode,
                        message?.uuid,
                        source = "emoji_list",
                        action = "added"
                    )

                    dismiss()
                }
            }
        )
        binding.rvEmojis.adapter = adapter
        // Every row delegates to a private handler below and passes the clicked view, which none
        // of them reads.
        binding.txtReplyInThread.setOnClickListener { onReplyClick(it) }
        binding.txtCopy.setOnClickListener { onCopyClick(it) }
        binding.txtShare.setOnClickListener { onShareClick(it) }
        binding.txtReport.setOnClickListener { onReportClick(it) }
        binding.txtBlock.setOnClickListener { onBlockClick(it) }
        binding.txtMessageOptions.setOnClickListener { onDeleteClick(it) }
    }

    private fun onReplyClick(view: View?) {
        (parentFragment as MessageFragment).openReplyMode(message, "bottom_sheet")
        dismiss()
    }

    private fun onCopyClick(view: View?) {

        // When the message has no text, nothing is copied or tracked. Unlike the other actions,
        // this handler never dismisses the sheet.
        val messageText = message?.text
        if (messageText != null) {
            val activity = requireActivity()
            CommunityTextUtils.copyToClipboard(activity, messageText)

            // The parent's current replyToMessage supplies the quoted id, and only the plain-text
            // form of the message is logged.
            CommunityAnalytics.trackMessageCopied(
                channel = (parentFragment as MessageFragment).channel,
                quotedMessageId = (parentFragment as MessageFragment).replyToMessage?.uuid,
                messageId = message?.uuid,
                messageText = CommunityTextUtils.getPlainText(messageText)
            )
        }
    }

    private fun onShareClick(view: View?) {
        // The share sheet is shown on the activity's fragment manager before dismissing, so it
        // outlives this sheet.
        showTransactionSheet(true)
        dismiss()
    }

    private fun onReportClick(view: View?) {
        CommunityAnalytics.trackMessageReported(message?.uuid)
        // A report is sent as a profile report with the block flag off; onBlockClick sends the
        // opposite pair.
        showReportBlockSheet(isBlockReport = false, isProfileReport = true)
        dismiss()
    }

    private fun onBlockClick(view: View?) {
        CommunityAnalytics.trackUserBlocked(
            messageId = message?.uuid,
            creatorId = message?.author?.uuid,
            name = CommunityTextUtils.getDisplayName(message?.author)
        )
        showReportBlockSheet(isBlockReport = true, isProfileReport = false)
        dismiss()
    }

    private fun onDeleteClick(view: View?) {
        // Dismisses first and then asks the parent for the options; `message!!` throws if no
        // message was loaded.
        dismiss()
        (parentFragment as MessageFragment).showMessageOptions(message!!)
    }

    private fun showTransactionSheet(isShare: Boolean) {
        // No sheet is shown when message is null.
        val fragment = message?.let {
            ActionSheets.newInstance(
                message = it,
                isShare = isShare,
                isWallet = false
            )
        }
        fragment?.show(
            requireActivity().supportFragmentManager, "tag_sheet_transaction_fragment"
        )
    }

    private fun showReportBlockSheet(isBlockReport: Boolean, isProfileReport: Boolean) {

        val fragment = ReportBlockBottomSheetFragment.newInstance(
            entityModel = (parentFragment as MessageFragment).entity,
            channelModel = (parentFragment as MessageFragment).channel,
            messageModel = message,
            isProfileReport = isProfileReport,
            isBlockReport = isBlockReport
        )
        // Report, block and share sheets all use the same tag on the activity's fragment manager.
        fragment.show(
            requireActivity().supportFragmentManager, "tag_sheet_transaction_fragment"
        )
    }
}
