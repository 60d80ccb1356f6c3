/*
 * Binds a newest-first list of Message rows into a RecyclerView, choosing for each row a date
 * header, a welcome placeholder, a notification nudge or a full message. While a page is loading,
 * a progress row is added past the end. The owning fragment drives it: setItems appends older
 * pages at the end, addItem puts new rows at index 0, and the update methods change the row at an
 * index and then rebind it. Drawing a single message lives in the companion so that other screens
 * can draw one the same way. That code reads the blocked list and calls back into the fragment for
 * reactions, replies and sheets.
 */
package adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.MessageFilesAdapter
import app.adapters.LabelledIconAdapter
import app.content.ImageLoader
import app.content.CommunityTextUtils
import app.ui.MessageActionsFragment
import com.bumptech.glide.Glide
import com.community.fragments.ReportBlockBottomSheetFragment
import com.sebt.courses.R
import databinding.MessageItemBinding
import fragments.MessageFragment
import java.text.SimpleDateFormat
import java.util.Locale
import models.Author
import models.BlockedUserList
import models.LinkPreviewUpdate
import models.Message
import models.MessageDeleted
import models.Reaction
import permissions.PermissionHelper
import time.Timestamp
import utils.formatRepliesCount
import utils.openUrl

/**
 * The rows of a channel or thread, newest first: messages, date separators, the new-channel
 * placeholder, the notification nudge, and a loader row below the oldest while a page loads.
 */
class MessageAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    val messageList: ArrayList<Message>,
    private val blockedUserList: BlockedUserList?,
    private val lastReadUuid: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * True while the loader row sits at position messageList.size, and getItemCount adds one row
     * for it. showLoader and hideLoader keep this flag and the insert or remove notices in step,
     * so each does nothing when the state already matches.
     */
    private var loading = false

    class MessageViewHolder(val binding: MessageItemBinding) : RecyclerView.ViewHolder(binding.root)

    class LoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Any position at or past the end of the list is the loader row: with 5 messages and loading
     * on, position 5 is LOADER.
     */
    override fun getItemViewType(position: Int) = if (position >= messageList.size) LOADER else MESSAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == LOADER) {
            val loader = ProgressBar(activity)
            loader.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return LoaderViewHolder(loader)
        }
        return MessageViewHolder(MessageItemBinding.inflate(LayoutInflater.from(activity), parent, false))
    }

    /**
     * The count must include the loader slot, otherwise the insert and remove notices in
     * showLoader and hideLoader would not match the row count.
     */
    override fun getItemCount() = messageList.size + if (loading) 1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loader row has nothing to bind.
        if (holder !is MessageViewHolder) return
        val message = messageList[position]
        val binding = holder.binding
        // Holders are reused, so every section is hidden and the long-press is cleared before the
        // branch below turns on the one this row needs. Without this, a recycled holder would keep
        // a previous row's section or long-press action.
        binding.rlHeader.visibility = View.GONE
        binding.llMain.visibility = View.GONE
        binding.llWelcomeMessage.visibility = View.GONE
        binding.llWelcome.visibility = View.GONE
        binding.root.setOnLongClickListener(null)
        when {
            // Checked in this order, so a row flagged as more than one kind shows as the first
            // kind that matches.
            message.isDateSeparator -> {
                binding.rlHeader.visibility = View.VISIBLE
                binding.txtDateHeader.text = formatDay(message.createdAt)
            }
            message.isPlaceholder -> {
                binding.llWelcome.visibility = View.VISIBLE
                // Without a channel the emoji falls back to "#" and the title to "the channel".
                binding.txtChannelEmoji.text = messageFragment.channel?.emoji ?: "#"
                binding.txtChannelTitle.text = "Welcome to " + (messageFragment.channel?.name ?: "the channel")
                binding.rvOnboarding.layoutManager = LinearLayoutManager(activity)
                binding.rvOnboarding.adapter = LabelledIconAdapter(activity, linkedMapOf(
                    R.drawable.ic_channel_image to "Share photos and videos",
                    R.drawable.ic_channel_audio to "Send voice notes",
                    R.drawable.ic_channel_pdf to "Attach documents"
                ))
            }
            message.isNotificationNudge -> bindNudge(binding, message, position)
            else -> {
                binding.llMain.visibility = View.VISIBLE
                bindMessage(activity, messageFragment, binding, message, blockedUserList)
                // The list is newest first, so position + 1 is the next older row. The divider
                // shows above the last-read message: if row 4 is the last-read one, row 3 shows
                // it. The oldest held row never shows it, because it has no older neighbour.
                binding.newMessages.visibility =
                    if (lastReadUuid != null && position + 1 < messageList.size && messageList[position + 1].uuid == lastReadUuid)
                        View.VISIBLE else View.GONE
                // Long press opens the actions sheet for this message. When the sheet reports a
                // dismissal, the fragment's emoji picker opens for the same message.
                binding.root.setOnLongClickListener {
                    MessageActionsFragment.newInstance(message, object : MessageActionsFragment.DismissListener {
                        override fun onDismissed(dismissed: Boolean) {
                            messageFragment.openEmojiPicker(activity, message)
                        }
                    }).show(messageFragment.childFragmentManager, "tag_sheet_transaction_fragment")
                    // Returning true consumes the long press, so no click follows it.
                    true
                }
            }
        }
    }

    /**
     * Shows the nudge section. When notifications are off, the button asks for POST_NOTIFICATIONS
     * through PermissionHelper, and its callback has the fragment re-check the nudge, which can
     * turn the row into the "on" state.
     */
    private fun bindNudge(binding: MessageItemBinding, message: Message, position: Int) {
        binding.llWelcomeMessage.visibility = View.VISIBLE
        if (message.isNotificationEnabled) {
            binding.tvWelcomeTitle.text = "Notifications are on"
            binding.btnNotification.visibility = View.GONE
        } else {
            binding.tvWelcomeTitle.text = "Turn on notifications to hear about new messages"
            binding.btnNotification.visibility = View.VISIBLE
            binding.btnNotification.setOnClickListener {
                PermissionHelper.requestFromActivity(activity, arrayOf("android.permission.POST_NOTIFICATIONS")) {
                    messageFragment.checkNotificationNudge()
                }
            }
        }
    }

    /**
     * The loader takes the slot just past the last message, so it is announced as an insert at
     * messageList.size.
     */
    fun showLoader() {
        if (!loading) {
            loading = true
            notifyItemInserted(messageList.size)
        }
    }

    /**
     * Removes the row at messageList.size, which is where the loader sits whatever the list length
     * is at the time.
     */
    fun hideLoader() {
        if (loading) {
            loading = false
            notifyItemRemoved(messageList.size)
        }
    }

    /** Appends a page of older rows below the ones held. */
    fun setItems(items: List<Message>) {
        // Taken before addAll so the notice starts at the first new row. With 20 rows held and 10
        // added, positions 20 to 29 are announced, and a loader row, if shown, moves below them.
        val start = messageList.size
        messageList.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    /** Puts a new row at the top (newest). */
    fun addItem(message: Message) {
        messageList.add(0, message)
        notifyItemInserted(0)
    }

    /**
     * Indexes passed here and to the update methods below are list positions. They equal adapter
     * positions because the only extra row, the loader, sits after every message.
     */
    fun removeItem(index: Int) {
        messageList.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Only the flag changes. On rebind, bindMessage shows the deleted text and drops the
     * attachments and link preview.
     */
    fun markDeleted(index: Int, messageDeleted: MessageDeleted) {
        messageList[index].isDeleted = true
        notifyItemChanged(index)
    }

    fun setRepliesEnabled(index: Int, enabled: Boolean) {
        // bindMessage shows the replies-off label only when this is exactly false.
        messageList[index].isRepliesEnabled = enabled
        notifyItemChanged(index)
    }

    fun updateLinkPreview(index: Int, update: LinkPreviewUpdate) {
        // The card shows only the first preview that has a non-empty title.
        messageList[index].linkPreviews = update.linkPreviews
        notifyItemChanged(index)
    }

    /** A new reply in the thread of the row at index. */
    fun updateReplyAuthor(index: Int, author: Author?) {
        val message = messageList[index]
        // A missing count is treated as zero, so the first reply makes it 1.
        message.replyCount = (message.replyCount ?: 0) + 1
        message.lastReplyAuthor = author
        notifyItemChanged(index)
    }

    /** Adds a reaction to the row, or takes it away when the event says it was removed. */
    fun updateReaction(index: Int, reaction: Reaction) {
        val message = messageList[index]
        // Removals always go to the fragment. An addition is skipped when the message already
        // holds a reaction with the same uuid, so a repeated event does not add it again. The row
        // is rebound either way.
        if (reaction.isRemoved) {
            messageFragment.removeReaction(message, reaction)
        } else if (message.reactions?.any { it.uuid == reaction.uuid } != true) {
            messageFragment.addReaction(message, reaction)
        }
        notifyItemChanged(index)
    }

    fun updateBlockedStatus(index: Int, isBlocked: Boolean?) {
        // Null is treated as not blocked. When the author is not blocked, their uuid is also taken
        // out of the shared blocked list. isBlocked checks that list too, so leaving the uuid
        // there would keep the row hidden.
        messageList[index].isBlocked = isBlocked == true
        if (isBlocked != true) blockedUserList?.users?.remove(messageList[index].author?.uuid)
        notifyItemChanged(index)
    }

    /** This list's own copy of the message (the one that live updates change), if it holds it. */
    fun getMessage(message: Message): Message? = messageList.find { it.uuid != null && it.uuid == message.uuid }

    /**
     * A null message gives empty text. Otherwise the same deleted, blocked and mention rules as a
     * message row apply.
     */
    fun bindMessageText(activity: AppCompatActivity, message: Message?, textView: TextView) {
        textView.text = if (message == null) "" else messageText(activity, message, blockedUserList)
    }

    companion object {
        private const val MESSAGE = 0
        private const val LOADER = 1

        /**
         * A null or unparsable timestamp gives an empty header. Otherwise it shows the full
         * weekday, day, month name and four-digit year in the device locale.
         */
        private fun formatDay(createdAt: String?): String {
            val date = Timestamp.parse(createdAt) ?: return ""
            return SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault()).format(date)
        }

        /** One message into an item_message row; the thread's parent is shown the same way. */
        fun bindMessage(
            activity: AppCompatActivity,
            fragment: MessageFragment,
            binding: MessageItemBinding,
            message: Message,
            blockedUserList: BlockedUserList?
        ) {
            val author = message.author
            // A message without an author shows a blank name, and "?" is passed as the name for
            // the avatar loader.
            binding.txtName.text = author?.name ?: ""
            binding.txtTime.text = message.createdAt?.let { CommunityTextUtils.formatTime(it) }
            ImageLoader.load(binding.ivUser, author?.avatarUrl, binding.txtInitials, author?.name ?: "?", author?.uuid)
            // Blocked comes from either the message's own flag or the blocked list; the result
            // gates the unblock link, the text, the attachments and the link preview.
            val blocked = isBlocked(message, blockedUserList)
            binding.txtUnblock.visibility = if (blocked) View.VISIBLE else View.GONE
            // The listener is set whether or not the link is visible; it opens the report/block
            // sheet for this message with the fragment's entity and channel.
            binding.txtUnblock.setOnClickListener {
                ReportBlockBottomSheetFragment.newInstance(fragment.entity, fragment.channel, message, false, false, true)
                    .show(activity.supportFragmentManager, "tag_sheet_transaction_fragment")
            }
            binding.txtMessage.text = messageText(activity, message, blockedUserList)
            // Non-highlighted rows are set to transparent explicitly, so a reused holder does not
            // keep a highlight.
            binding.root.setBackgroundColor(if (message.isHighlighted) Color.parseColor("#FFF6D5") else Color.TRANSPARENT)

            // Deleted or blocked messages get no attachments, so their files stay hidden along
            // with their text.
            val assets = if (message.isDeleted || blocked) null else message.assets
            // The single-image views are hidden on every bind; attachments show only through
            // rvFiles.
            binding.ivChatImage.visibility = View.GONE
            binding.cardImageAttachments.visibility = View.GONE
            if (assets.isNullOrEmpty()) {
                binding.rvFiles.visibility = View.GONE
            } else {
                binding.rvFiles.visibility = View.VISIBLE
                // A new layout manager and files adapter are set on every bind that has
                // attachments.
                binding.rvFiles.layoutManager = LinearLayoutManager(activity)
                binding.rvFiles.adapter = MessageFilesAdapter(activity, fragment, message, assets)
            }

            // Deleted or blocked messages get no preview. Otherwise previews without a title are
            // skipped and the first titled one is used.
            val link = if (message.isDeleted || blocked) null else message.linkPreviews?.firstOrNull { !it.title.isNullOrEmpty() }
            if (link == null) {
                binding.cardLink.visibility = View.GONE
            } else {
                binding.cardLink.visibility = View.VISIBLE
                binding.txtSiteTitle.text = link.title
                binding.txtSiteName.text = link.siteName
                binding.txtSiteDescription.text = link.description
                link.images?.firstOrNull()?.let { Glide.with(binding.ivLinkCover).load(it).into(binding.ivLinkCover) }
                binding.cardLink.setOnClickListener { link.url?.let { openUrl(activity, it) } }
            }

            // The fragment draws the reaction chips into the flow view.
            fragment.setReactions(message, binding.flowReactions)

            val replies = message.replyCount ?: 0
            // The count shows only on top-level messages (parentUuid null) with at least one
            // reply. For example, 3 replies on a top-level message show, but the same count on a
            // reply does not.
            binding.txtReplies.visibility = if (replies > 0 && message.parentUuid == null) View.VISIBLE else View.GONE
            binding.txtReplies.text = formatRepliesCount(replies)
            binding.txtReplies.setOnClickListener { fragment.openReplyMode(message, "reply_list") }
            // Only an explicit false marks replies as off. The separating dot shows only when
            // replies are off and the count is above zero.
            val repliesOff = message.isRepliesEnabled == false
            binding.txtDisableReplies.visibility = if (repliesOff) View.VISIBLE else View.GONE
            binding.txtDisableRepliesDot.visibility = if (repliesOff && replies > 0) View.VISIBLE else View.GONE
            // These sections are hidden on every bind of a message.
            binding.txtDisableReplies2.visibility = View.GONE
            binding.rvRepliesSmall.visibility = View.GONE
            binding.cardJoinNow.visibility = View.GONE
        }

        /**
         * Blocked when the message says so or its author's uuid is in the blocked list. A missing
         * list or a missing author counts as not blocked unless the flag is set.
         */
        private fun isBlocked(message: Message, blockedUserList: BlockedUserList?) =
            message.isBlocked || blockedUserList?.users?.contains(message.author?.uuid) == true

        /**
         * Deleted is checked first, so a deleted message from a blocked author shows the deleted
         * text.
         */
        private fun messageText(activity: AppCompatActivity, message: Message, blockedUserList: BlockedUserList?) = when {
            message.isDeleted -> "This message was deleted"
            isBlocked(message, blockedUserList) -> activity.getString(R.string.comment_hidden_msg)
            else -> mentionText(message)
        }

        /** "<@id>" mentions as "@name" of the members the message names. */
        private fun mentionText(message: Message): String {
            // Each "<@id>" token becomes "@" followed by the member's username and first name,
            // joined by a space and skipping nulls. An id not in mentions stays as "@id", and a
            // member with neither name gives a bare "@". For example, "<@u1> hi", where member u1
            // has username "ab" and no first name, becomes "@ab hi". Null text gives "".
            val text = message.text ?: ""
            return Regex("<@([^>]+)>").replace(text) { match ->
                val member = message.mentions?.find { it.id == match.groupValues[1] }
                "@" + (member?.let { listOfNotNull(it.username, it.firstName).joinToString(" ") } ?: match.groupValues[1])
            }
        }
    }
}
