/*
 * Runs a channel chat screen: it loads a channel, pages its messages into a reversed list, opens a
 * thread of replies in a second list, and builds outgoing messages from text, mentions, link
 * previews, uploaded files and voice notes. Requests go to the view model as MessageEvent objects,
 * and their results come back as one MessageViewState through render. Live changes (new messages,
 * reactions, deletions, link updates, reply toggles, blocks, socket state) arrive as EventBus
 * events on the main thread and patch the adapters in place. The two MessageAdapter instances and
 * the attachment adapter get the fragment itself, so they can call back into it for reactions,
 * audio playback and reply mode. Setup runs in onViewCreated; each onResume then calls
 * fetchChannel, and the first channel result starts the first message page, mentions and
 * suggestions.
 */
package fragments

import adapter.MessageAdapter
import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import base.ChannelState
import base.LinkPreviewState
import base.MessageEvent
import base.MessageViewModel
import base.MessageViewState
import base.MessagesState
import base.RepliesState
import base.SuggestionsState
import base.logTag
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.community.fragments.MentionsFragment
import com.community.utils.FlowLayout
import com.community.utils.WrapContentLinearLayoutManager
import com.google.android.material.card.MaterialCardView
import com.vanniktech.emoji.EmojiImageView
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.emoji.Emoji
import com.vanniktech.emoji.listeners.OnEmojiClickListener
import community.R
import databinding.ChatBinding
import emoji.EmojiUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import models.Asset
import models.AssetResponse
import models.Attachment
import models.BlockUnBlockUser
import models.BlockedUserEvent
import models.BlockedUserList
import models.Channel
import models.Community
import models.LinkPreview
import models.LinkPreviewRequest
import models.LinkPreviewUpdate
import models.Message
import models.MessageDeleted
import models.MessageStatus
import models.Reaction
import models.ReplyToggled
import network.ApiClient
import network.ApiService
import network.CommunityEvents
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permissions.PermissionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import socket.SocketEventsEnum
import time.Timestamp
import socket.Tracker
import app.adapters.MessageAttachmentAdapter
import utils.AnalyticsHelper
import app.content.AppSession
import utils.AudioRecorder
import app.content.AssetHelper
import utils.MediaHelper
import app.content.NudgePreferences
import utils.Permissions
import app.content.ProgressDialogHelper
import app.ui.MessageItemFragment
import com.community.activities.ChannelDetailsActivity
import utils.ProgressRequestBody
import utils.dpToPx
import utils.emojiFromShortCode
import utils.extractUrls
import utils.formatDuration
import utils.formatRepliesCount
import utils.getDateKey
import utils.getMediaDuration
import utils.getVideoThumbnail
import utils.getWordCount
import utils.groupReactions
import utils.hasPermission
import utils.hideKeyboard
import utils.hideSoftInput
import utils.isNetworkAvailable
import utils.openAppSettings
import utils.openUrl
import utils.pathToUri
import utils.setChatScreenVisible
import utils.showLongToast
import utils.showToast
import utils.toEmojiCode

class MessageFragment : BaseFragment<MessageViewState, MessageEvent, MessageViewModel>() {

    companion object {

        /**
         * Packs the community, channel, blocked-user list and notification extras into the
         * argument bundle. onViewCreated and handleArguments read them back under these same keys,
         * so the keys must stay in step. Any of the four may be null.
         */
        fun newInstance(
            entity: Community?, channel: Channel?, blockedUserList: BlockedUserList?,
            bundle: Bundle?
        ): MessageFragment {

            val fragment = MessageFragment()
            val args = Bundle().apply {
                putParcelable("CHANNEL", channel)
                putParcelable("ENTITY", entity)
                putParcelable("BLOCKED_USER_LIST", blockedUserList)
                putBundle("NOTIFICATION_EXTRAS", bundle)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Kept so addAndUploadAttachment can dismiss the sheet as soon as a picked file starts
     * uploading.
     */
    private var attachmentSheet: AttachmentSheet? = null
    /**
     * Chips for files in the composer; each carries an upload status, and sendMessage refuses to
     * send while any chip is still STARTED.
     */
    var messageAttachmentAdapter: MessageAttachmentAdapter? = null
        private set
    /**
     * Link previews that go out with the next message; null means none. render fills it with a
     * full preview, and attachLinkPreview falls back to a bare URL entry when no preview was
     * accepted.
     */
    private var attachments: ArrayList<LinkPreview>? = null
    /**
     * Tells toggleRecording which way to go. False starts a new recording; true stops the current
     * one and uploads it. Every caller sets it just before the call.
     */
    private var clickable = false
    /**
     * Output file of the recording in progress; toggleRecording uploads this path when the
     * recording stops.
     */
    private var recordingPath: String? = null
    /**
     * Set by handleArguments when a notification points into a thread. While it is true,
     * openReplyMode skips its own fetch, because the replies are already on their way. render
     * clears it after opening the thread once.
     */
    private var readOnly = false
    private var cameraLauncher: ActivityResultLauncher<Intent>? = null
    private var mediaPlayer: MediaPlayer? = null
    private var playbackStopped = false
    private var countdownTimer: CountDownTimer? = null
    private var progressTimer: CountDownTimer? = null
    /**
     * Position of the audio item played last, or -1 before any playback. handleAudioPlayPause
     * compares it with the tapped position to choose between pause/resume and switching tracks.
     * playAudio also uses it as an index into the attachment adapter's items to reset the old
     * duration label.
     */
    private var audioCount = -1
    /**
     * The seek bar, label and button of the item playing now, kept so the next playAudio or
     * completeAudio can reset that row's controls.
     */
    private var audioSeekBar: AppCompatSeekBar? = null
    private var audioDurationText: AppCompatTextView? = null
    private var audioPlayButton: AppCompatImageButton? = null
    /**
     * Log tag, also returned by getTAG for the upload callback.
     */
    private val readMessageTag = "MessageFragment"
    lateinit var binding: ChatBinding
    private var canShowSuggestions = true
    private var selectedFiles = ArrayList<String>()
    private var messages = ArrayList<Message>()
    /**
     * Server assets returned by finished uploads. sendMessage sends them with the next message,
     * and clearComposer empties the list.
     */
    val pendingAttachments = ArrayList<Asset>()
    /**
     * Marks "no lookup done" in setupUnreadPill. It differs from -1, which indexOfFirst returns
     * when the last read message is not loaded.
     */
    private val noUnreadIndex = -2
    /**
     * isLoadingMore stops overlapping page requests. allMessagesLoaded stops all paging once an
     * empty page has come back.
     */
    private var isLoadingMore = false
    private var allMessagesLoaded = false
    /**
     * Guard so handleArguments runs only once: it sets this flag to true first, and render calls
     * it only while the flag is false.
     */
    private var notificationEnabled = false
    /**
     * Paging flags for the reply thread; openReplyMode resets both whenever a thread opens.
     */
    private var repliesLoading = false
    private var allRepliesLoaded = false
    var isReplyMode = false
        private set
    /**
     * Created disabled. openReplyMode enables it so that Back closes the thread rather than
     * leaving the screen, and hideReplies disables it again.
     */
    private val backToChannel = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = hideReplies()
    }
    /**
     * Parent message of the open thread; null outside reply mode. sendMessage uses its uuid as the
     * parent only while isReplyMode is true.
     */
    var replyToMessage: Message? = null
        private set
    /**
     * Message the emoji popup will react to. openEmojiPicker sets it before opening the popup, and
     * the popup's click listener reads it.
     */
    var reactionMessage: Message? = null
        private set
    override val viewModel: MessageViewModel by viewModels()
    var channel: Channel? = null
        private set
    var entity: Community? = null
        private set
    var messageAdapter: MessageAdapter? = null
        private set
    private var replyAdapter: MessageAdapter? = null
    private var socketConnectedOnce = false
    private var parentMessageFragment: MessageItemFragment? = null
    var mentionsFragment: MentionsFragment? = null
        private set
    /**
     * Reply count of the open thread. It is seeded from the parent's replyCount, raised by each
     * live reply, reported when the thread closes, and then reset to zero.
     */
    private var unreadCount = 0
    lateinit var emojiPopup: EmojiPopup
    /**
     * wasDisconnected makes the reconnect toasts fire once per drop. isSocketConnected blocks
     * sending while the socket is down.
     */
    private var wasDisconnected = false
    private var isSocketConnected = true
    /**
     * False only while the open thread's parent has replies turned off; outside reply mode,
     * onReplyToggled and hideReplies force it back to true.
     */
    private var repliesEnabled = true
    /**
     * While true, scrollToUnreadMessage does nothing. A tap on the pill that cannot reach the last
     * read message sets it to false, so each later page keeps looking for it.
     */
    private var unreadScrolled = true
    /**
     * The unread pill is worked out once; setupUnreadPill clears this after its first lookup.
     */
    private var showUnreadPill = true
    private var memberMessage: BlockedUserList? = null
    /**
     * Uuid of the reply named by a notification. It is highlighted and scrolled to when the thread
     * loads, then emptied. Null and empty both mean none.
     */
    private var nudgeDateKey: String? = ""
    /**
     * Uuid of the channel's last read message, taken from the loaded channel and handed to each
     * new adapter and to the unread pill.
     */
    private var lastReadMessageUuid: String? = null
    /**
     * Set to true when the emoji popup opens for a reaction. The global layout listener sets it
     * back to false once the keyboard area shrinks, and onEditClicked toggles the popup only while
     * it is true.
     */
    private var keyboardOpen = false
    private var keyboardRootView: View? = null
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    val playbackListeners = HashMap<Int, (Int) -> Unit>()

    /**
     * Receives cropper results: a successful crop goes to handleCroppedImage, and a failed crop is
     * only logged.
     */
    private val cropImageLauncher =
        registerForActivityResult(CropImageContract()) { result ->
            if (result.isSuccessful) {
                handleCroppedImage(result)
            } else {
                Log.d(readMessageTag, "Crop Error: " + result.error)
            }
        }

    /**
     * True between onResume and onPause; the socket toasts are shown only while it is set.
     */
    private var isFragmentVisible = false

    /**
     * Launcher used by openAudioPicker. The returned uri becomes a file path, and a path of
     * unknown type is refused with a toast before any upload starts.
     */
    private var attachmentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                Log.d(readMessageTag, ": RESULT_OK")
                val data = result.data?.data
                if (data != null) {
                    Log.d(readMessageTag, "uri: $data")
                    val path = MediaHelper.getPathFromUri(requireActivity(), data)
                    if (!AssetHelper.isKnownType(path)) {
                        showToast(requireActivity(), "File type not supported")
                        return@registerForActivityResult
                    }
                    addAndUploadAttachment(path)
                }
            }
        }

    /**
     * Takes the "new message" placeholder out of the main list if it is there. The removal is
     * reported at the list's new size, which is the index the placeholder had as the last item,
     * because addNewMessagePlaceholder appends it at the end.
     */
    private fun removeNewMessagePlaceholder() {
        val index = messageAdapter?.messageList?.indexOfFirst { it.isPlaceholder }
        if ((index ?: -1) >= 0) {
            messageAdapter?.messageList?.removeAt(index!!)
            messageAdapter?.let {
                it.notifyItemRemoved(it.messageList?.size ?: 0)
            }
        }
    }

    /**
     * Builds one chip for a message's reaction row. The name "more" makes a chip that expands the
     * row and redraws it through setReactions. The name "add" makes a chip that opens the emoji
     * picker. Any other name is one emoji group showing its count and is outlined when the current
     * user is among its authors. Tapping that chip sends or removes the user's own reaction
     * through Tracker, and a long press opens the message options.
     */
    private fun createReactionView(
        activity: AppCompatActivity,
        emojiName: String,
        message: Message,
        reactions: ArrayList<Reaction>,
        flowLayout: FlowLayout,
        moreCount: Int? = null
    ): View {
        // Inflated with no parent, so the FlowLayout params set at the end are the only layout
        // params the chip gets.
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_reactions_flow, null)
        val txtReactionsCount = view.findViewById<AppCompatTextView>(R.id.txt_reactions_count)
        val cardReaction = view.findViewById<MaterialCardView>(R.id.card_reaction)
        val ibAddReaction = view.findViewById<AppCompatImageView>(R.id.ib_add_reaction)
        val txtMore = view.findViewById<AppCompatTextView>(R.id.txt_more)
        if (emojiName.equals("more")) {
            txtMore.visibility = View.VISIBLE
            txtMore.text = "$moreCount more"
            cardReaction.setOnClickListener {
                message.isReactionsExpanded = true
                setReactions(message, flowLayout)
            }
        } else if (!emojiName.equals("add")) {
            txtReactionsCount.visibility = View.VISIBLE
            // The stored unicode is hex, so it is wrapped as an HTML hex entity (for example
            // "1f600" becomes "&#x1f600;") and decoded. When the decoded text is four or more
            // characters long, the label falls back to the emoji found by shortcode. The group's
            // size follows after a space.
            val decoded = EmojiUtils.decodeHtml("&#x" + reactions[0].unicode + ";")
            txtReactionsCount.text = (if (decoded.length >= 4) emojiFromShortCode(reactions[0].shortCode).toString() else decoded) +
                " " + reactions.size
            Log.d(
                readMessageTag,
                "setReactions: " + reactions.find { (it.author?.uuid ?: "").equals(AppSession.getUserId()) }
            )
            val ownReaction = reactions.find { it.author?.uuid.equals(AppSession.getUserId()) }
            if (ownReaction != null) {
                cardReaction.strokeWidth = dpToPx(1f).toInt()
                cardReaction.strokeColor = ContextCompat.getColor(requireActivity(), R.color.colorPrimary50)
                cardReaction.setCardBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary95))
            } else {
                cardReaction.strokeWidth = dpToPx(0f).toInt()
                cardReaction.setStrokeColor(null as ColorStateList?)
                cardReaction.setCardBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorNeutral95))
            }
            // The same author lookup decides both the action and the analytics label. An existing
            // own reaction is removed by its uuid, otherwise a new one is sent; the list is read
            // before any server echo changes it, so the label matches the action.
            cardReaction?.setOnClickListener {
                val myReaction = reactions.find { it.author?.uuid.equals(AppSession.getUserId()) }
                if (myReaction == null) {
                    Tracker.sendReaction(emojiName, channel?.uuid, message.uuid, reactions[0].unicode)
                } else {
                    Tracker.removeReaction(myReaction?.uuid, channel?.uuid)
                }
                trackReactionEvent(
                    reactions[0].unicode,
                    message.uuid,
                    "emoji_picker",
                    if (reactions.find { it.author?.uuid.equals(AppSession.getUserId()) } != null) "removed" else "added"
                )
            }
            cardReaction?.setOnLongClickListener {
                showMessageOptions(message)
                true
            }
        } else {
            ibAddReaction.visibility = View.VISIBLE
            cardReaction.setOnClickListener {
                openEmojiPicker(activity, message)
            }
        }
        // Every chip gets a 4dp right margin and an 8dp bottom margin so the flow layout wraps
        // them into spaced rows.
        val params = FlowLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, 0, dpToPx(4f).toInt(), dpToPx(8f).toInt())
        params.gravity = Gravity.CENTER
        view.layoutParams = params
        return view
    }

    /**
     * Resets the composer after a send: text, link card, attachment chips, picked files, uploaded
     * assets, mentions and preview. It also restores the layout transition that
     * addAndUploadAttachment turned off.
     */
    private fun clearComposer() {
        binding.edtChat.setText("")
        binding.cardLink.visibility = View.GONE
        messageAttachmentAdapter?.getItems()?.clear()
        messageAttachmentAdapter?.notifyDataSetChanged()
        binding.rvAttachments.visibility = View.GONE
        selectedFiles.clear()
        pendingAttachments.clear()
        mentionsFragment?.clearMentions()
        attachments = null
        binding.llSendMessage.layoutTransition = LayoutTransition()
    }

    /**
     * Runs after each page while a pill tap is still seeking the last read message; it needs
     * lastReadMessageUuid to be set in that state. If the message is now loaded, it scrolls there
     * and hides the pill. Otherwise it scrolls to the oldest loaded item at the end of the list,
     * which reaches the top and pulls another page.
     */
    private fun scrollToUnreadMessage() {
        if (!unreadScrolled) {
            val index = indexOfMessage(lastReadMessageUuid!!, messageAdapter?.messageList!!)
            if (index >= 0) {
                binding.rvMessages.smoothScrollToPosition(index)
                unreadScrolled = true
                binding.unReadMessage.visibility = View.GONE
            } else {
                unreadScrolled = false
                binding.rvMessages.smoothScrollToPosition(messageAdapter?.messageList?.size!! - 1)
            }
        }
    }

    /**
     * Example: outside a thread, in a channel whose membersCanMessage is false, the composer hides
     * and the admin-only label shows. Inside a thread whose parent has replies off, repliesEnabled
     * is false, so the composer hides and the replies-disabled label shows.
     */
    private fun updateMessagingAvailability() {
        // Members may post when the channel allows it or while replying, unless replies are turned off
        if ((channel == null || (channel?.membersCanMessage ?: true) || isReplyMode) && repliesEnabled) {
            binding.llSendMessage.visibility = View.VISIBLE
            binding.rlNoPermission.visibility = View.GONE
            return
        }
        binding.llSendMessage.visibility = View.GONE
        binding.rlNoPermission.visibility = View.VISIBLE
        if (repliesEnabled) {
            binding.txtNoReplyPermission.text = resources.getString(R.string.admin_only_message_label)
        } else {
            binding.txtNoReplyPermission.text = resources.getString(R.string.replies_disabled)
        }
    }

    /**
     * Reports the opened channel and asks the view model for it; the answer reaches render as a
     * ChannelState. It runs on every onResume, after a permanent delete, and when a live message
     * turns on member messaging.
     */
    private fun fetchChannel() {
        CommunityEvents.onChannelOpened(entity?.uuid, channel?.uuid)
        viewModel.processEvent(MessageEvent.GetChannel(entity?.uuid, channel?.uuid))
    }

    /**
     * Pages a thread. The first page uses the current time as its cursor and shows the progress
     * dialog. Later pages use createdAt of the last reply already in the list. The limit defaults
     * to 100.
     */
    private fun fetchReplies(message: Message?, limit: Long? = 100L) {
        if (replyAdapter?.messageList.isNullOrEmpty()) {
            ProgressDialogHelper.show(requireActivity())
        }
        val before = if (!replyAdapter?.messageList.isNullOrEmpty()) {
            replyAdapter?.messageList?.get(replyAdapter?.messageList!!.size - 1)?.createdAt
        } else {
            Timestamp.now().toString()
        }
        viewModel.processEvent(
            MessageEvent.GetReplies(entity?.uuid, channel?.uuid, message?.uuid, before, limit)
        )
    }

    private fun fetchSuggestions() {
        viewModel.processEvent(
            MessageEvent.GetSuggestions(channel?.entityUuid, channel?.type, channel?.uuid)
        )
    }

    /**
     * Requests the page older than what is loaded. Index 0 is the newest item, so the cursor is
     * createdAt of the last real message after placeholders and date separators are skipped. An
     * empty string is sent when nothing is loaded. The placeholder is removed first so it can't be
     * taken as the last message.
     */
    private fun fetchMessages() {
        Log.d(readMessageTag, "fetchMessages: " + Timestamp.now())
        removeNewMessagePlaceholder()
        val loadedMessages = messageAdapter?.messageList
            ?.filter { !it.isPlaceholder }
            ?.filter { !it.isDateSeparator }
        val before = if (!messageAdapter?.messageList.isNullOrEmpty()) {
            loadedMessages?.let { it[it.size - 1] }?.createdAt
        } else {
            ""
        }
        viewModel.processEvent(MessageEvent.GetMessages(entity?.uuid, channel?.uuid, before))
    }

    /**
     * Treats the keyboard as closed once the hidden strip below the visible frame drops under 15%
     * of the root height. Example: root 2000px, visible bottom 1850 gives 150 < 300, so the flag
     * clears. The view and listener are kept so onDestroyView can remove the listener.
     */
    private fun observeKeyboard() {
        val rootView = (requireActivity().findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val keypadHeight = rootView.rootView.height - rect.bottom
            if (keypadHeight < rootView.rootView.height * 0.15 && keyboardOpen) {
                keyboardOpen = false
            }
        }
        keyboardRootView = rootView
        keyboardListener = listener
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * Returns -1 when no message has that uuid; callers treat -1 as "not loaded".
     */
    private fun indexOfMessage(uuid: String, messages: List<Message>): Int {
        return messages.indexOfFirst { it.uuid.equals(uuid) }
    }

    /**
     * Shows a page that has messages; the caller checks first, so the !! on the list holds.
     * wasEmpty is read before setItems, so only the very first page jumps to the newest item. Each
     * page gets date separators before it reaches the adapter.
     */
    private fun showMessages(state: MessagesState.Success) {
        messageAdapter?.hideLoader()
        isLoadingMore = false
        val wasEmpty = messageAdapter?.messageList?.filter { !it.isPlaceholder }.isNullOrEmpty()
        messageAdapter?.setItems(insertDateSeparators(state.response?.messages!!))
        if (wasEmpty) {
            binding.rvMessages.scrollToPosition(0)
        }
        onListUpdated()
        scrollToUnreadMessage()
    }

    /**
     * Wires the composer controls. Record needs RECORD_AUDIO, and without it the permission flow
     * starts recording once it is granted. Tapping the recording banner stops and uploads the
     * recording. The back callback is tied to viewLifecycleOwner, so it goes away with the view.
     */
    private fun setClickListeners() {
        binding.ibSend.setOnClickListener {
            sendMessage()
        }

        binding.edtChat.setOnClickListener {
            onEditClicked()
        }

        binding.ibRecord.setOnClickListener {
            if (!hasPermission(activity, "android.permission.RECORD_AUDIO")) return@setOnClickListener requestAudioPermission()
            clickable = false
            toggleRecording()
        }

        binding.rlAudioRecording.setOnClickListener {
            clickable = true
            toggleRecording()
        }
        binding.btnJumpToEnd.setOnClickListener {
            scrollToEnd()
        }
        binding.txtTitleParentMessage.setOnClickListener { hideReplies() }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backToChannel)
        // Attach first cancels any recording, so a picked file and a voice note can't be in
        // progress at once.
        binding.ibAttach.setOnClickListener {
            resetComposer()
            openChooseAttachmentDialog()
            binding.rvAttachments.visibility = View.VISIBLE
            AnalyticsHelper.trackAttachClicked()
        }
    }

    /**
     * A tap on the text field toggles the emoji popup again only while keyboardOpen says it was
     * opened for a reaction.
     */
    private fun onEditClicked() {
        if (keyboardOpen) {
            emojiPopup.toggle()
        }
    }

    /**
     * The layout is reversed, so position 0 is the newest message at the bottom.
     */
    private fun scrollToEnd() {
        binding.rvMessages.smoothScrollToPosition(0)
    }

    /**
     * Shows the unread pill once per fragment. The last read message's index counts the items
     * below it, date separators included. An index above 9 shows the nine-plus label, exactly 9
     * shows "9 unread", 0 to 8 hides the pill, and -1 (not loaded) shows nine-plus. Example: last
     * read at index 12 gives nine-plus. It returns before setting listeners when the list is
     * missing or the pill was already handled.
     */
    private fun setupUnreadPill(channel: Channel?) {
        var UnreadMessagesIndex = noUnreadIndex
        if (lastReadMessageUuid != null) {
            if (messageAdapter?.messageList != null && showUnreadPill) {
                UnreadMessagesIndex = indexOfMessage(lastReadMessageUuid!!, messageAdapter?.messageList!!)
                if (UnreadMessagesIndex > 8) {
                    if (UnreadMessagesIndex <= 9) {
                        binding.unReadMessage.visibility = View.VISIBLE
                        binding.tvReadMessage.text = "$UnreadMessagesIndex unread"
                    } else {
                        binding.unReadMessage.visibility = View.VISIBLE
                        binding.tvReadMessage.text = getString(R.string.nine_plus_unread_pill)
                    }
                } else if (UnreadMessagesIndex != -1) {
                    binding.unReadMessage.visibility = View.GONE
                } else {
                    binding.unReadMessage.visibility = View.VISIBLE
                    binding.tvReadMessage.text = getString(R.string.nine_plus_unread_pill)
                }
                showUnreadPill = false
            } else {
                return
            }
        } else {
            binding.unReadMessage.visibility = View.GONE
        }
        // The tap listener keeps the index from setup time. An index strictly between 0 and the
        // last position is scrolled to directly. Anything else scrolls to the oldest loaded item
        // and sets unreadScrolled to false, so scrollToUnreadMessage keeps looking after each
        // later page.
        binding.unReadMessage.setOnClickListener {
            binding.unReadMessage.visibility = View.GONE
            if (lastReadMessageUuid != null && UnreadMessagesIndex > 0 &&
                UnreadMessagesIndex < messageAdapter?.messageList?.size!! - 1
            ) {
                binding.rvMessages.smoothScrollToPosition(UnreadMessagesIndex)
                unreadScrolled = true
                return@setOnClickListener
            }
            binding.rvMessages.smoothScrollToPosition(messageAdapter?.messageList?.size!! - 1)
            unreadScrolled = false
        }
        binding.unReadPillClose.setOnClickListener {
            binding.unReadMessage.visibility = View.GONE
        }
    }

    /**
     * Shows a page of replies and works out whether more are left. Example: a parent with
     * replyCount 250 and 100 replies loaded leaves allRepliesLoaded false, so the indicator reads
     * "View older replies". An empty page marks the thread fully loaded.
     */
    private fun handleMessagesState(success: RepliesState.Success) {

        binding.unReadMessage.visibility = View.GONE
        binding.btnJumpToEnd.visibility = View.GONE
        repliesLoading = false

        // A notification's target reply is flagged as highlighted before the adapter gets the
        // list, so it is drawn highlighted from the start.
        if (!success.response?.messages.isNullOrEmpty()) {
            if (!nudgeDateKey.isNullOrEmpty()) {
                success.response?.messages!!.find {
                    it.uuid.equals(nudgeDateKey)
                }?.isHighlighted = true
            }

            replyAdapter?.setItems(success.response?.messages!!)
            success.response?.parentMessage?.replyCount?.let { unreadCount = it }
        }

        if (!success.response?.messages.isNullOrEmpty()) {
            if ((success.response?.parentMessage?.replyCount ?: 0) <= (replyAdapter?.messageList?.size ?: 0)) {
                allRepliesLoaded = true
            }
        } else {
            allRepliesLoaded = true
        }
        updateRepliesIndicator()

        // The scroll to the notification's target happens once: the key is emptied first, and the
        // scroll is posted so the rows are laid out before their positions are read.
        if (!nudgeDateKey.isNullOrEmpty()) {
            replyAdapter?.let {
                val index = it.messageList.indexOfFirst { b -> b.uuid.equals(nudgeDateKey) }
                nudgeDateKey = ""
                if (index >= 0) {
                    binding.rvReplies.post { scrollToIndex(index) }
                }
            }
        }
        ProgressDialogHelper.dismiss()
    }

    /**
     * Adds a separator after the last message of each date run and one after the final message.
     * Each separator is a bare Message carrying createdAt of the message before it. Example: [A
     * day1, B day1, C day2] becomes [A, B, sep(B), C, sep(C)]. With the reversed layout, each
     * separator sits above its date group on screen.
     */
    private fun insertDateSeparators(messages: List<Message>): List<Message> {
        val result = mutableListOf<Message>()
        for (i in messages.indices) {
            val msg = messages[i]

            val dateKey = getDateKey(msg)

            if (i > 0) {
                if (dateKey != getDateKey(messages[i - 1])) {
                    result.add(Message(createdAt = messages[i - 1].createdAt))
                }
            }
            result.add(msg)

            if (i == messages.size - 1) {
                result.add(Message(createdAt = msg.createdAt))
            }
        }
        return result
    }

    /**
     * Scrolls the replies ScrollView to a reply. The target is the list's height plus the row's y
     * plus 100px, and the first two indexes scroll fully down. The row at that index must already
     * be laid out, which the posted call from handleMessagesState waits for.
     */
    private fun scrollToIndex(index: Int) {
        val height = binding.rvReplies.height + binding.rvReplies.getChildAt(index).y
        val scrollView = binding.scrollReplies
        if (index < 2) {
            scrollView.fullScroll(View.FOCUS_DOWN)
        } else {
            scrollView.smoothScrollTo(0, height.toInt() + 100)
        }
    }

    /**
     * Hidden when the count is zero. Otherwise it reads "View older replies" while pages remain
     * and the formatted count once all replies are in, and tapping it asks for the next page.
     */
    private fun updateRepliesIndicator() {
        if (unreadCount == 0) {
            binding.txtRepliesCount.visibility = View.GONE
            return
        }

        binding.txtRepliesCount.visibility = View.VISIBLE
        binding.txtRepliesCount.text = if (!allRepliesLoaded)
            "View older replies" else formatRepliesCount(unreadCount)

        binding.txtRepliesCount?.setOnClickListener {
            onRepliesClicked()
        }
    }

    /**
     * Does nothing once the thread is fully loaded; otherwise it loads the next 100 replies older
     * than the last one shown.
     */
    private fun onRepliesClicked() {
        if (allRepliesLoaded) return
        ProgressDialogHelper.show(requireActivity())
        fetchReplies(replyToMessage, 100L)
    }

    /**
     * Registers the launcher that openDocumentPicker uses. A file whose uri matches a chip already
     * in the composer is refused, and so is an unknown type. The uri goes along with the path so
     * the next pick can be matched against it. Any exception is printed and the pick is dropped.
     */
    private fun setResultLauncherForDocs() {
        cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                try {
                    val data = result.data!!.data
                    Log.d(readMessageTag, "setResultLauncherForDocs: $data")
                    val alreadyAdded = messageAttachmentAdapter?.getItems()?.find {
                        it.uri == data.toString()
                    }
                    if (alreadyAdded != null) {
                        showToast(requireActivity(), "File already added")
                        return@registerForActivityResult
                    }
                    val path = MediaHelper.getPathFromUri(requireActivity(), data!!)
                    if (!AssetHelper.isKnownType(path)) {
                        showToast(requireActivity(), "File type not supported")
                        return@registerForActivityResult
                    }
                    Log.d(readMessageTag, "onViewCreated: $path")
                    Log.d(readMessageTag, "onViewCreated: $path")
                    addAndUploadAttachment(path, data.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Records the text length before and after each edit. A shorter result counts as a deletion
     * for mention handling, and link previews are rechecked only when the length actually changed.
     * Mention work is skipped while MentionsFragment asks for text changes to be ignored.
     */
    private fun setupTextWatcher() {
        var beforeLength = 0
        var afterLength = 0
        Log.e("TotalUnreadMessages", channel.toString())
        binding.edtChat.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                beforeLength = s?.length ?: 0
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                afterLength = s?.length ?: 0
            }

            override fun afterTextChanged(s: Editable?) {
                updateSendButtonState()
                if (!MentionsFragment.isIgnoreTextChange()) {
                    handleMentions(afterLength < beforeLength)
                }
                if (afterLength != beforeLength) {
                    handleLinkPreviews()
                }
            }
        })
    }

    /**
     * The word at the cursor that starts with "@" is the mention being typed; a deletion lets a
     * picked mention go as a whole.
     */
    private fun handleMentions(deleted: Boolean) {
        // Does nothing until render has created the mentions fragment after the channel loads.
        val mentions = mentionsFragment ?: return
        val cursor = binding.edtChat.selectionStart
        if (deleted) mentions.onTextDeleted(cursor)
        val text = binding.edtChat.text.toString()
        // Looks back from the cursor for the nearest "@". Example: "hi @jo" with the cursor at 6
        // gives start 3 and the query "@jo". With "hi @jo x" and the cursor at 8, the span
        // contains a space, so the mention ends and the list hides.
        val start = if (cursor > 0) text.lastIndexOf('@', cursor - 1) else -1
        if (start >= 0 && cursor <= text.length && !text.substring(start, cursor).contains(' ')) {
            mentions.mentionStart = start
            mentions.mentionInProgress = true
            mentions.onTextChanged(text.substring(start, cursor))
        } else {
            mentions.mentionInProgress = false
            mentions.onTextChanged("")
            binding.frameMentions.visibility = View.GONE
        }
    }

    /**
     * Only the first URL matters. A request is skipped when the current preview already has that
     * URL, and text with no URL drops both the card and the preview.
     */
    private fun handleLinkPreviews() {
        val urls = extractUrls(binding.edtChat.text.toString())
        Log.d(readMessageTag, "handleLinkPreviews: $urls")
        if (!urls.isNullOrEmpty()) {
            val linkPreview = attachments?.find { it.url.equals(urls[0]) }
            if (linkPreview == null) {
                viewModel.processEvent(MessageEvent.GetLinkPreview(LinkPreviewRequest(urls)))
            }
        } else {
            binding.cardLink.visibility = View.GONE
            attachments = null
        }
    }

    /**
     * Builds the main list with a fresh adapter each time it runs: in onViewCreated, and again
     * when the channel loads with nothing yet shown. reverseLayout with stackFromEnd puts index 0
     * at the bottom, so scroll direction 1 leads to the newest messages and -1 to the oldest.
     */
    private fun setupMessageList() {

        val layoutManager = WrapContentLinearLayoutManager(
            requireActivity(),
            RecyclerView.VERTICAL, false
        )
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true

        binding.rvMessages.layoutManager = layoutManager
        messageAdapter = MessageAdapter(
            requireActivity() as AppCompatActivity,
            this,
            arrayListOf(),
            memberMessage,
            lastReadMessageUuid
        )
        binding.rvMessages.adapter = messageAdapter

        binding.rvMessages.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The jump button shows whenever the list can still scroll toward the newest
                // message.
                if (!recyclerView.canScrollVertically(1)) {
                    binding.btnJumpToEnd.visibility = View.GONE
                } else {
                    binding.btnJumpToEnd.visibility = View.VISIBLE
                }
                // At the top (oldest end), a last item with no uuid is passed to markDeleted
                // first, then the next older page is requested.
                if (!recyclerView.canScrollVertically(-1)) {
                    if (!messageAdapter?.messageList.isNullOrEmpty()) {
                        if (messageAdapter!!.messageList.last().uuid.isNullOrEmpty()) {
                            messageAdapter?.markDeleted(messageAdapter!!.messageList.size - 1, MessageDeleted())
                        }
                    }
                    loadMoreMessages()
                }
            }
        })
    }

    /**
     * Any earlier timer is cancelled first, so only one countdown runs. Its finish takes the same
     * stop path as a tap, so the voice note is uploaded.
     */
    private fun startCountdown() {
        cancelCountdown()
        // Recordings stop automatically after five minutes
        countdownTimer = object : CountDownTimer(300000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                clickable = true
                toggleRecording()
            }
        }.start()
    }

    /**
     * Each thread gets a new adapter, so replies from a thread opened earlier never carry over.
     */
    private fun setupReplyList() {

        val layoutManager = WrapContentLinearLayoutManager(
            requireActivity(),
            RecyclerView.VERTICAL, false
        )
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true

        binding.rvReplies.layoutManager = layoutManager
        replyAdapter = MessageAdapter(
            requireActivity() as AppCompatActivity,
            this,
            arrayListOf(),
            memberMessage,
            lastReadMessageUuid
        )
        binding.rvReplies.adapter = replyAdapter

        binding.scrollReplies.setOnScrollChangeListener { v, x, y, oldX, oldY ->

        }
    }

    /**
     * Ticks every second for the player's full duration. The label shows the position in seconds,
     * and the seek bar gets milliseconds, matching the max that playAudio sets. A released player
     * stops the timer on its next tick; the player must exist when the timer starts.
     */
    private fun startProgressTimer(duration: AppCompatTextView, seekbar: AppCompatSeekBar) {
        stopProgressTimer()
        Log.d(readMessageTag, "Countdown timer started: ")

        progressTimer = object : CountDownTimer(mediaPlayer!!.duration.toLong(), 1000L) {
            override fun onFinish() {
                stopProgressTimer()
            }

            override fun onTick(millisUntilFinished: Long) {
                if (mediaPlayer == null) {
                    stopProgressTimer()
                    return
                }
                val current = mediaPlayer!!.currentPosition
                duration.text = formatDuration(current / 1000).toString()
                seekbar.progress = current
            }
        }.start()
    }

    /**
     * Shown only from showEmptyState when the channel has no messages; nothing happens without a
     * channel.
     */
    private fun showChannelOnboarding() {
        if (channel != null) {
            val fragment = ChannelOnboardingFragment.newInstance(channel!!)
            childFragmentManager.beginTransaction()
                .replace(R.id.frame_channels_onboarding, fragment!!)
                .commit()
        }
    }

    private fun cancelCountdown() {
        countdownTimer?.cancel()
        countdownTimer = null
    }

    /**
     * Sends only after four checks: network, socket, no upload still STARTED, and some text or an
     * uploaded asset. Message text comes from the mentions fragment rather than straight from the
     * field. The parent uuid is sent only in reply mode.
     */
    private fun sendMessage() {
        if (!isNetworkAvailable(requireActivity())) {
            showToast(requireActivity(), "Please connect to working internet connection.")
            return
        }
        if (!isSocketConnected) {
            showToast(requireActivity(), "Trying to connect, Please wait...")
            return
        }
        if (!messageAttachmentAdapter?.getItems().isNullOrEmpty()) {
            val uploading = messageAttachmentAdapter?.getItems()?.find { it.status == MessageStatus.STARTED }
            if (uploading != null) {
                showLongToast(requireActivity(), "Uploading under process. Please wait...")
                return
            }
        }
        if (binding.edtChat.text.toString().length == 0 && pendingAttachments.isEmpty()) {
            return
        }
        // Runs before Tracker.sendMessage so that a typed URL without an accepted preview still
        // goes out as a bare link entry.
        attachLinkPreview()
        Tracker.sendMessage(
            mentionsFragment?.getSendMessage(),
            channel?.uuid,
            if (isReplyMode) replyToMessage?.uuid else null,
            pendingAttachments,
            mentionsFragment?.getMentionMembers(),
            attachments
        )
        val assetType = if (pendingAttachments.size > 0) AssetHelper.getMediaType(pendingAttachments[0].type) else null
        // The word count is read from the field before clearComposer empties it; swapping these
        // calls would always report zero words.
        AnalyticsHelper.trackMessageSent(
            channel,
            assetType,
            replyToMessage?.uuid,
            getWordCount(binding.edtChat.text.toString()),
            mentionsFragment?.getMentionMembers()?.size ?: 0
        )
        clearComposer()
        // 500ms later the notification nudge may be added below the message just sent.
        scheduleScrollToBottom()
    }

    /**
     * Replaces any earlier mentions fragment; the !! needs channel to be set, which holds because
     * render calls this only after a channel has loaded.
     */
    private fun showMentions() {
        mentionsFragment = MentionsFragment.newInstance(entity, channel!!)
        childFragmentManager.beginTransaction()
            .replace(R.id.frame_mentions, mentionsFragment!!)
            .commit()
    }

    private fun stopProgressTimer() {
        Log.d(readMessageTag, "Countdown timer stopped: ")
        progressTimer?.cancel()
        progressTimer = null
    }

    /**
     * Any playing audio stops first. When starting, the recording UI switches only in
     * onRecordingStarted, and the five-minute countdown starts there too. A null recording path
     * records nothing, although the "start" event is still tracked.
     */
    private fun toggleRecording() {
        stopAudio()
        if (!clickable) {
            val path = MediaHelper.getRecordingPath(requireContext())
            recordingPath = path
            if (path != null) {
                AudioRecorder.startRecording(
                    requireActivity() as AppCompatActivity,
                    path,
                    object : AudioRecorder.RecordingListener {
                        override fun onRecordingStarted() {
                            binding.rvAttachments.visibility = View.VISIBLE
                            binding.rlAudioRecording.visibility = View.VISIBLE
                            binding.llSendInner.visibility = View.GONE
                            binding.ibSend.visibility = View.GONE
                            startCountdown()
                        }
                    })
            }
            AnalyticsHelper.trackVoiceNote("start")
        } else {
            // When stopping, the countdown is cancelled so it can't stop the recording a second
            // time, then the file is uploaded like any other attachment.
            AnalyticsHelper.trackVoiceNote("stop")
            cancelCountdown()
            AudioRecorder.stopRecording()
            binding.rlAudioRecording.visibility = View.GONE
            binding.llSendInner.visibility = View.VISIBLE
            binding.ibSend.visibility = View.VISIBLE
            binding.rvAttachments.visibility = View.VISIBLE
            addAndUploadAttachment(recordingPath)
        }
    }

    /**
     * Opens the dialog listing every suggestion; render shows only the first one inline.
     */
    private fun showSuggestions(list: List<String>?) {
        SuggestionsDialog.newInstance(list as ArrayList<String>?)
            .show(childFragmentManager, "tag_sheet_transaction_fragment")
    }

    /**
     * Uploads one file as multipart parts named "files". The MIME type is "image/", "audio/" or
     * "application/" followed by AssetHelper's extension for the path. Upload progress is posted
     * to the UI thread for the matching chip. A video also sends its thumbnail as a second part. A
     * null or empty path sends no request.
     */
    private fun uploadFile(filePath: String?) {
        Log.d(readMessageTag, "filePath: $filePath")
        val files = arrayListOf<MultipartBody.Part>()
        if (filePath != null && !TextUtils.isEmpty(filePath)) {
            val file = File(filePath)
            val prefix = if (AssetHelper.isImage(filePath)) {
                "image/"
            } else if (AssetHelper.isAudio(filePath)) {
                "audio/"
            } else {
                "application/"
            }
            val mimeType = prefix + AssetHelper.getExtension(filePath)
            val fileBody = ProgressRequestBody(file, mimeType) { progress ->
                Log.d(readMessageTag, "onProgressUpdate: $progress")
                activity?.runOnUiThread { messageAttachmentAdapter?.updateProgress(filePath, progress) }
            }
            files.add(MultipartBody.Part.createFormData("files", AssetHelper.getFileName(filePath), fileBody))
            if (AssetHelper.isVideo(AssetHelper.getExtension(filePath))) {
                val thumbnailPath = getVideoThumbnail(requireActivity() as AppCompatActivity, pathToUri(filePath))
                Log.d(readMessageTag, "updateMessageMedia: $thumbnailPath")
                val thumbnailBody = File(thumbnailPath).asRequestBody(mimeType.toMediaTypeOrNull())
                files.add(MultipartBody.Part.createFormData("files", AssetHelper.getFileName(thumbnailPath), thumbnailBody))
            }
        }
        if (files.isNotEmpty()) {
            ApiClient.getClient(false).create(ApiService::class.java).uploadFiles(files)
                .enqueue(object : Callback<AssetResponse> {
                    // Keeps the local path on the server asset so the composer and playback can
                    // still find the file on the device.
                    private fun addAsset(asset: Asset) {
                        asset.localPath = filePath
                        pendingAttachments.add(asset)
                    }

                    // A failed request removes the file's chip, so sendMessage is not left waiting
                    // on a STARTED upload.
                    override fun onFailure(call: Call<AssetResponse>, t: Throwable) {
                        Log.d(getTAG(), "onFailure: " + t.message)
                        if (filePath != null) {
                            messageAttachmentAdapter?.removeItem(filePath)
                        }
                    }

                    override fun onResponse(call: Call<AssetResponse>, response: Response<AssetResponse>) {
                        Log.d(getTAG(), "onResponse: $pendingAttachments")
                        ProgressDialogHelper.dismiss()
                        if (!response.body()?.assets.isNullOrEmpty()) {
                            val firstAsset = response.body()?.assets?.get(0)
                            if (firstAsset != null) {
                                Log.d(logTag(this), "onResponse: Asset adding:")
                                val assets = response.body()?.assets
                                // A video upload returns the video and its thumbnail image
                                if (AssetHelper.isVideo(filePath) && (assets?.size ?: 0) >= 2) {
                                    // For a video, the video asset takes the image asset's URL as
                                    // its thumbnail and gets a duration read from the local file.
                                    // If no image came back, the first asset is used unchanged.
                                    val imageAsset = assets?.find { it.type == "image" }
                                    if (imageAsset != null) {
                                        val videoAsset = assets?.find { it.type == "video" }
                                        videoAsset?.thumbnailUrl = imageAsset.url
                                        videoAsset?.duration =
                                            getMediaDuration(requireActivity() as AppCompatActivity, filePath)
                                        if (videoAsset != null) {
                                            addAsset(videoAsset)
                                        }
                                    } else {
                                        addAsset(assets!![0])
                                    }
                                } else {
                                    addAsset(assets!![0])
                                }
                                Log.d(getTAG(), "Asset size: " + pendingAttachments.size)
                                // Marking the chip FINISHED lets sendMessage pass its upload
                                // check; refreshing the send button shows it even with an empty
                                // text field.
                                messageAttachmentAdapter?.updateUploadStatus(filePath, MessageStatus.FINISHED)
                                updateSendButtonState()
                            }
                        } else if (filePath != null) {
                            messageAttachmentAdapter?.removeItem(filePath)
                        }
                        // The upload is tracked after every response, including ones that returned
                        // no assets.
                        AnalyticsHelper.trackAttachmentUploaded(
                            channel,
                            replyToMessage?.uuid,
                            File(filePath).length(),
                            AssetHelper.getFileTypeName(filePath)
                        )
                    }
                })
        }
    }

    /**
     * isLoadingMore is cleared in showMessages or by a failed page. allMessagesLoaded is set once a
     * page comes back empty, which ends further requests.
     */
    private fun loadMoreMessages() {
        if (!isLoadingMore && !allMessagesLoaded) {
            Log.d(readMessageTag, "onScrollStateChanged: TOP")
            isLoadingMore = true
            messageAdapter?.showLoader()
            // fetchMessages runs on the main thread here. The analytics dates are read from the
            // list as it stands just after the request, not from the page that comes back.
            CoroutineScope(Dispatchers.Main).launch {
                fetchMessages()
                var firstMessageDate: String? = null
                try {
                    firstMessageDate = if (!messageAdapter?.messageList.isNullOrEmpty()) {
                        messageAdapter?.messageList?.get(1)?.createdAt
                    } else {
                        Timestamp.now().toString()
                    }
                } catch (e: Exception) {
                    // the list may hold fewer than two items
                }
                val lastMessageDate = if (!messageAdapter?.messageList.isNullOrEmpty()) {
                    messageAdapter?.messageList?.get(messageAdapter?.messageList!!.size - 1)?.createdAt
                } else {
                    Timestamp.now().toString()
                }
                AnalyticsHelper.trackLoadMoreMessages(
                    channel,
                    firstMessageDate = firstMessageDate,
                    lastMessageDate = lastMessageDate
                )
            }
        }
    }

    /**
     * The parent message is shown above the thread in its own fragment; onSocketReactionEvent
     * later reaches into its binding to redraw the parent's reactions.
     */
    private fun showParentMessage(message: Message?) {
        parentMessageFragment = MessageItemFragment.newInstance(message)
        childFragmentManager.beginTransaction()
            .replace(R.id.frame_parent_message, parentMessageFragment!!)
            .commit()
    }

    /**
     * Keeps at most one placeholder by removing any old one first, then appends it at the end of
     * the list, the oldest position and top of the screen. It is added when a page comes back
     * empty.
     */
    private fun addNewMessagePlaceholder() {
        removeNewMessagePlaceholder()
        val message = Message(uuid = UUID.randomUUID().toString(), isPlaceholder = true)
        if (messageAdapter?.messageList.isNullOrEmpty()) {
            messageAdapter?.addItem(message)
        } else {
            // The size is read before inserting, so it is the new item's index and the right one
            // to report.
            val size = messageAdapter?.messageList?.size!!
            messageAdapter?.messageList?.add(size, message)
            messageAdapter?.notifyItemInserted(size)
        }
        if (messageAdapter?.messageList?.size == 1) {
            showEmptyState()
        }
    }

    /**
     * The action is set twice; the last one, ACTION_OPEN_DOCUMENT, is what gets launched, for any
     * MIME type. A launcher that was never registered throws on !!, and the catch just prints it.
     */
    private fun openDocumentPicker() {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.action = Intent.ACTION_GET_CONTENT
            intent.action = Intent.ACTION_OPEN_DOCUMENT
            cameraLauncher!!.launch(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Compares the new message's date key with the newest item at index 0. When they differ, a
     * bare separator carrying the new message's createdAt is added, just before
     * onSocketMessageEvent adds the message itself. An empty list gets no separator.
     */
    private fun addDateSeparatorIfNeeded(message: Message) {
        if (messageAdapter?.messageList.isNullOrEmpty()) return
        val dateKey = getDateKey(message)
        val lastDateKey = getDateKey(messageAdapter?.messageList!![0])
        // Only add if the date group has changed
        if (messageAdapter?.messageList!!.size > 0 && dateKey != lastDateKey) {
            messageAdapter?.addItem(Message(createdAt = message.createdAt))
        }
    }

    /**
     * Leaves an accepted preview alone; otherwise it builds a one-entry list holding only the
     * first typed URL.
     */
    private fun attachLinkPreview() {
        if (attachments.isNullOrEmpty()) {
            val urls = extractUrls(binding.edtChat.text.toString())
            if (!urls.isNullOrEmpty()) {
                val linkPreview = LinkPreview(url = urls[0])
                attachments = ArrayList()
                attachments!!.add(linkPreview)
            }
        }
    }

    private fun onListUpdated() {}

    /**
     * Leaves the screen alone in reply mode. An empty main list shows the empty state and channel
     * onboarding; any item, even the placeholder, shows the list. The loading shimmer is hidden in
     * both cases.
     */
    private fun showEmptyState() {
        if (isReplyMode) return
        if ((binding.rvMessages.adapter as MessageAdapter).messageList.isNullOrEmpty()) {
            binding.shimmerLayout?.root?.visibility = View.GONE
            binding.llEmptyState.visibility = View.VISIBLE
            showChannelOnboarding()
        } else {
            binding.shimmerLayout?.root?.visibility = View.GONE
            binding.llEmptyState.visibility = View.GONE
            binding.rvMessages.visibility = View.VISIBLE
        }
    }

    /**
     * Resets the row that finished: seek bar to zero, label back to the file's full duration, play
     * icon. The player is released, so the next tap on any row creates a new one.
     */
    private fun completeAudio(audioPath: String, ibPlayPause: AppCompatImageButton) {
        Log.d(readMessageTag, "completed: ")

        stopAudio()
        audioSeekBar?.progress = 0
        audioDurationText?.text =
            formatDuration(getMediaDuration(requireActivity() as AppCompatActivity, audioPath).toInt()).toString()
        ibPlayPause.setImageResource(R.drawable.ic_n_play)
    }

    /**
     * Flags itself done first so it runs once. A notification naming a root message fetches that
     * thread for a stub message holding only the uuid. It also keeps the target reply's uuid and
     * sets readOnly, so render opens the thread when the replies arrive.
     */
    private fun handleArguments() {
        notificationEnabled = true
        val bundle = arguments?.getBundle("NOTIFICATION_EXTRAS")
        if (bundle != null) {
            if (!bundle.getString("rootMessageUuid").isNullOrEmpty()) {
                readOnly = true
                val message = Message()
                message.uuid = bundle.getString("rootMessageUuid")
                nudgeDateKey = bundle.getString("messageUuid")
                fetchReplies(message)
            }
        }
    }

    /**
     * Waits 500ms, then checks isAdded again, since the fragment can be detached during the delay.
     */
    private fun scheduleScrollToBottom() {
        if (isAdded && !requireActivity().isFinishing) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAdded) checkNotification()
            }, 500L)
        }
    }

    /**
     * On API 33 and later, without the notification permission, adds a nudge item at most once per
     * day. Today's date as "yyyy.MM.dd" is compared with the stored value, which reads as "null"
     * before any was stored. The date is saved and the list jumps to the newest item.
     */
    private fun checkNotification() {
        val dateString = SimpleDateFormat("yyyy.MM.dd").format(Date())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !hasPermission(activity, "android.permission.POST_NOTIFICATIONS")
        ) {
            // The notification nudge is shown at most once a day
            if (!dateString.equals(
                    NudgePreferences.getPreferenceString(activity, NudgePreferences.nudgeDateKey, "null")
                )
            ) {
                messageAdapter?.addItem(Message(isNotificationNudge = true))
                NudgePreferences.putPreferenceString(requireContext(), NudgePreferences.nudgeDateKey, dateString)
                binding.rvMessages.scrollToPosition(0)
            }
        }
    }

    /**
     * Public so the adapters can stop playback; with no player it only logs.
     */
    fun stopAudio() {
        Log.d(readMessageTag, "cleared: ")

        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Each sub-state is handled on its own and null ones are skipped. A return inside the link
     * preview branch ends the whole call, so the channel, messages and replies states in the same
     * view state are not handled on that pass.
     */
    override fun render(viewState: MessageViewState) {
        val suggestionsState = viewState.suggestionsState
        if (suggestionsState != null) {
            when (suggestionsState) {
                is SuggestionsState.Success -> {
                    // Only the first suggestion is shown inline; tapping it copies it into the
                    // field, and the more card lists all of them.
                    if (!suggestionsState.suggestions?.list.isNullOrEmpty()) {
                        canShowSuggestions = false
                        binding.scrollMessageSuggestions.visibility = View.VISIBLE
                        binding.txtMessageSuggestion.text = suggestionsState.suggestions?.list?.get(0)
                        binding.txtMessageSuggestion.setOnClickListener {
                            binding.edtChat.setText(binding.txtMessageSuggestion.text)
                            binding.scrollMessageSuggestions.visibility = View.GONE
                        }
                        binding.cardMoreSuggestions.setOnClickListener {
                            showSuggestions(suggestionsState.suggestions?.list)
                        }
                    }
                    onListUpdated()
                }
                is SuggestionsState.Error -> {}
                is SuggestionsState.Loading -> {}
            }
        }

        val linkPreviewState = viewState.linkPreviewState
        if (linkPreviewState != null) {
            when (linkPreviewState) {
                is LinkPreviewState.Success -> {
                    val links = linkPreviewState.links
                    if (links != null && !links.isEmpty()) {
                        // The preview is kept only if the first link succeeded and still matches
                        // the first URL in the text. It also needs a title and at least one image.
                        // Any other result hides the card and clears the preview, which drops
                        // answers that came back after the text changed.
                        if (links[0]?.success ?: false) {
                            val urls = extractUrls(binding.edtChat.text.toString())
                            if (urls.isNullOrEmpty()) {
                                binding.cardLink.visibility = View.GONE
                                attachments = null
                                return
                            }
                            if (links[0]?.url?.equals(urls[0]) == false) {
                                binding.cardLink.visibility = View.GONE
                                attachments = null
                                return
                            }
                            if (links[0]?.title.isNullOrEmpty()) {
                                binding.cardLink.visibility = View.GONE
                                attachments = null
                                return
                            }
                            if (links[0]?.images.isNullOrEmpty()) {
                                binding.cardLink.visibility = View.GONE
                                attachments = null
                                return
                            }
                            // The whole response list becomes the preview sent with the message,
                            // while only its first entry is drawn.
                            attachments = links
                            val link: LinkPreview = links[0]
                            binding.cardLink.visibility = View.VISIBLE
                            if (!link.images.isNullOrEmpty()) {
                                MediaHelper.loadImage(binding.ivLinkCover, link.images?.get(0))
                            }
                            if (!link.favicons.isNullOrEmpty()) {
                                MediaHelper.loadImage(binding.ivSiteIcon, link.favicons?.get(0))
                            }
                            binding.txtSiteName.text = link.siteName
                            binding.txtSiteTitle.text = link.title
                            binding.txtSiteDescription.text = link.description
                            if (link.description.isNullOrEmpty()) {
                                binding.txtSiteDescription.visibility = View.GONE
                            } else {
                                binding.txtSiteDescription.visibility = View.VISIBLE
                            }
                            binding.cardLink.setOnClickListener {
                                val url = link.url
                                if (url != null) {
                                    openUrl(requireActivity(), url)
                                }
                            }
                        } else {
                            attachments = null
                            binding.cardLink.visibility = View.GONE
                        }
                    } else {
                        attachments = null
                        binding.cardLink.visibility = View.GONE
                    }
                }
                is LinkPreviewState.Error -> {
                    binding.cardLink.visibility = View.GONE
                    attachments = null
                }
                is LinkPreviewState.Loading -> {}
            }
        }

        val channelState = viewState.channelState
        if (channelState != null) {
            when (channelState) {
                is ChannelState.Success -> {
                    ProgressDialogHelper.dismiss()
                    val loadedChannel = channelState.channel
                    if (loadedChannel != null) {
                        channel = loadedChannel
                        val loadedMessages = messageAdapter?.messageList
                            ?.filter { !it.isPlaceholder }
                            ?.filter { !it.isDateSeparator }
                        if (loadedMessages.isNullOrEmpty()) {
                            showMentions()
                            fetchMessages()
                            fetchSuggestions()
                            // The last read uuid is set before setupMessageList, so the new
                            // adapter gets it. The page requested just above arrives later through
                            // render and lands in that new adapter.
                            lastReadMessageUuid = channelState.channel?.lastReadMessage?.uuid
                            setupMessageList()
                        }
                    }
                }
                is ChannelState.Error -> {
                    ProgressDialogHelper.dismiss()
                    binding.shimmerLayout?.root?.visibility = View.GONE
                }
                is ChannelState.Loading -> {}
            }
        }

        val messagesState = viewState.messagesState
        if (messagesState != null) {
            when (messagesState) {
                is MessagesState.Success -> {
                    ProgressDialogHelper.dismiss()
                    binding.progressBar.visibility = View.GONE
                    messageAdapter?.hideLoader()
                    // An empty page means the end of the history: paging stops and the placeholder
                    // goes in.
                    if (!messagesState.response?.messages.isNullOrEmpty()) {
                        showMessages(messagesState)
                    } else {
                        allMessagesLoaded = true
                        addNewMessagePlaceholder()
                    }
                    showEmptyState()
                    if (!notificationEnabled) {
                        handleArguments()
                    }
                    // Short first loads are topped up. Example: a page of 10 with total 10 asks
                    // once more, and the empty page that follows sets allMessagesLoaded, which
                    // stops further requests.
                    if ((messagesState.response?.messages?.size ?: 0) < 15) {
                        if ((messagesState.response?.total ?: 0) < 15 && !allMessagesLoaded) {
                            println("loadMoreMessages")
                            loadMoreMessages()
                        }
                    }
                    // Keeps a reference to the adapter's list after each page; then the unread
                    // pill is evaluated, which happens once.
                    messages = messageAdapter?.messageList!!
                    setupUnreadPill(channel)
                }
                is MessagesState.Error -> {
                    // Clearing isLoadingMore after a failed page lets the next scroll to the top
                    // try again.
                    ProgressDialogHelper.dismiss()
                    messageAdapter?.hideLoader()
                    isLoadingMore = false
                }
                is MessagesState.Loading -> {}
            }
        }

        val repliesState = viewState.repliesState
        if (repliesState != null) {
            when (repliesState) {
                is RepliesState.Success -> {
                    // A thread opened from a notification is entered here, with the fetched
                    // parent. readOnly is still true during the call, so openReplyMode doesn't
                    // fetch again, and it is cleared after.
                    if (readOnly) {
                        openReplyMode(repliesState.response?.parentMessage, "notification")
                        readOnly = false
                    }
                    handleMessagesState(repliesState)
                }
                is RepliesState.Error -> {
                    ProgressDialogHelper.dismiss()
                }
                is RepliesState.Loading -> {}
            }
        }
    }

    /**
     * Removes the reaction with the same uuid. A null list is replaced with an empty one first,
     * and an unknown uuid gives -1, so nothing is removed.
     */
    fun removeReaction(message: Message, reaction: Reaction) {
        if (message.reactions.isNullOrEmpty()) {
            message.reactions = ArrayList()
        }
        val index = message.reactions?.indexOfFirst { it.uuid.equals(reaction.uuid) }
        if ((index ?: 0) >= 0) {
            message.reactions?.removeAt(index!!)
        }
    }

    /**
     * Analytics get the hex part of the HTML code ("&#x1f600;" becomes "1f600") and the shortcode
     * without colons.
     */
    fun trackReactionEvent(unicode: String?, messageUuid: String?, source: String, action: String) {
        val shortCode = EmojiUtils.getShortCode(unicode)
        val htmlCode = EmojiUtils.getHtmlCode(unicode)
        val hexCode = htmlCode?.replace("&#x", "")?.replace(";", "")
        AnalyticsHelper.trackReaction(
            channel,
            hexCode,
            replyToMessage?.uuid,
            messageUuid,
            shortCode.replace(":", ""),
            source,
            action
        )
    }

    fun trackReplyEvent(label: String?) {
        AnalyticsHelper.trackRepliesOpened(channel, replyToMessage?.uuid, label)
    }

    /**
     * Attaches a fresh attachment adapter; the composer's send check, upload progress and audio
     * reset all go through it.
     */
    fun setupAttachmentAdapter() {

        messageAttachmentAdapter = MessageAttachmentAdapter(
            requireActivity() as AppCompatActivity,
            arrayListOf(),
            this
        )
        binding.rvAttachments.adapter = messageAttachmentAdapter
    }

    /**
     * Hides send and the field's outline when there is neither text nor an attachment chip;
     * otherwise it shows both. It runs after each edit and after each finished upload.
     */
    fun updateSendButtonState() {
        if (messageAttachmentAdapter?.getItems().isNullOrEmpty() && binding.edtChat.text.isNullOrEmpty()) {
            binding.llSendMessage.layoutTransition = LayoutTransition()
            binding.ibSend.visibility = View.GONE
            binding.cardEdt.strokeWidth = dpToPx(0f).toInt()
            return
        }
        binding.cardEdt.strokeWidth = dpToPx(1f).toInt()
        binding.ibSend.visibility = View.VISIBLE
    }

    /**
     * Remembers the target message and opens the popup; keyboardOpen lets a tap on the text field
     * toggle it again.
     */
    fun openEmojiPicker(activity: AppCompatActivity, message: Message) {
        reactionMessage = message
        emojiPopup.toggle()
        keyboardOpen = true
    }

    /**
     * Redraws a message's reaction row from its grouped reactions. Groups are drawn sorted by
     * emoji name, so a "more" chip sorts in among them, and the "add" chip is always last.
     */
    fun setReactions(message: Message?, flowLayout: FlowLayout) {
        if (message == null) return
        flowLayout.removeAllViews()
        val groupedReactions = groupReactions(message.reactions)
        var visibleReactions = HashMap<String, ArrayList<Reaction>>()
        ArrayList<Reaction>()
        // Collapsed messages show at most ten reactions and a "more" chip
        if (!message.isReactionsExpanded && groupedReactions.size > 10) {
            var count = 0
            for ((key, value) in groupedReactions) {
                if (count >= 10) break
                visibleReactions[key] = value
                count++
            }
            // The more chip's count is the number of hidden groups. Example: 14 groups with 11
            // shown (10 plus "more") gives 14 - 11 + 1 = 4.
            val moreReactions = ArrayList<Reaction>()
            moreReactions.add(Reaction(emojiName = "more"))
            visibleReactions["more"] = moreReactions
        } else {
            visibleReactions = groupedReactions
        }
        for ((emojiName, reactions) in visibleReactions.toSortedMap()) {
            flowLayout.addView(
                createReactionView(
                    requireActivity() as AppCompatActivity,
                    emojiName,
                    message,
                    reactions,
                    flowLayout,
                    groupedReactions.size - visibleReactions.size + 1
                )
            )
        }
        flowLayout.addView(
            createReactionView(requireActivity() as AppCompatActivity, "add", message, ArrayList(), flowLayout)
        )
    }

    /**
     * Switches the screen to a thread. Replies stay allowed unless the parent has them turned off
     * and its author's role is not 1. repliesEnabled is set before updateMessagingAvailability so
     * the composer shows the right state.
     */
    fun openReplyMode(message: Message?, label: String?) {
        var canReply = true
        isReplyMode = true
        backToChannel.isEnabled = true
        this.replyToMessage = message
        if (message != null) {
            if (replyToMessage?.isRepliesEnabled == false) {
                if ((replyToMessage?.author?.role ?: 0) != 1) {
                    canReply = false
                }
            }
        }
        repliesEnabled = canReply
        updateMessagingAvailability()
        setupReplyList()
        allRepliesLoaded = false
        repliesLoading = false
        binding.scrollReplies.visibility = View.VISIBLE
        binding.rvMessages.visibility = View.GONE
        binding.txtRepliesCount.visibility = View.GONE
        showParentMessage(message)
        ProgressDialogHelper.show(requireActivity())
        // Skipped for a notification thread, whose replies are already being fetched by
        // handleArguments.
        if (!readOnly) {
            fetchReplies(message)
        }
        hideSoftInput(requireActivity(), binding.edtChat)
        mentionsFragment?.clearMentions()
        binding.edtChat.setText("")
        trackReplyEvent(label)
        binding.edtChat.hint = "Send a reply"
    }

    /**
     * With no player, the row starts playing. The same row as the last one pauses when playing and
     * resumes otherwise; resuming restarts the progress timer from the current position. A
     * different row stops the old clip and plays the new one.
     */
    fun handleAudioPlayPause(
        position: Int,
        ibPlayPause: AppCompatImageButton,
        txtDuration: AppCompatTextView,
        audioSeekBar: AppCompatSeekBar,
        audioPath: String
    ) {
        if (mediaPlayer == null) {
            playAudio(position, ibPlayPause, txtDuration, audioSeekBar, audioPath)
        } else if (audioCount == position) {
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                Log.d(readMessageTag, "handleAudioPlayPause: ")
                mediaPlayer?.pause()
                ibPlayPause.setImageResource(R.drawable.ic_n_play)
                stopProgressTimer()
                return
            }
            mediaPlayer?.start()
            ibPlayPause.setImageResource(R.drawable.ic_n_pause)
            startProgressTimer(txtDuration, audioSeekBar)
        } else {
            playAudio(position, ibPlayPause, txtDuration, audioSeekBar, audioPath)
        }
    }

    fun requestAudioPermission() {
        checkAudioPermission()
    }

    /**
     * Only an image path is uploaded; any other content from the cropper gets an "Invalid Image"
     * toast.
     */
    fun handleCroppedImage(cropResult: CropImageView.CropResult) {
        val uri = cropResult.uriContent
        if (uri != null) {
            Log.d(readMessageTag, "onActivityResult: $uri")
            val path = MediaHelper.getPathFromUri(requireActivity(), uri)
            Log.d(readMessageTag, "handleCroppedImage: $path")
            if (!AssetHelper.isImage(path)) {
                showLongToast(requireActivity(), "Invalid Image")
            } else {
                Log.d(readMessageTag, "onActivityResult: $path")
                addAndUploadAttachment(path)
            }
        }
    }

    /**
     * Builds the emoji popup on the root layout and the text field. Picking an emoji sends it as a
     * reaction to reactionMessage rather than typing it. The popup then closes, the field is
     * emptied and the keyboard hides.
     */
    fun setUpEmoji() {
        emojiPopup = EmojiPopup.Builder.fromRootView(binding.llView)
            .setOnEmojiClickListener(object : OnEmojiClickListener {
                override fun onEmojiClick(emoji: EmojiImageView, imageView: Emoji) {
                    Log.d(logTag(this), "onEmojiClick: " + imageView.unicode)
                    if (!imageView.unicode.isNullOrEmpty()) {
                        Tracker.sendReaction(
                            EmojiUtils.getShortCode(imageView.unicode),
                            channel?.uuid,
                            reactionMessage?.uuid,
                            EmojiUtils.getHtmlCode(imageView.unicode)
                        )
                        emojiPopup.dismiss()
                        binding.edtChat.setText("")
                        hideKeyboard(requireActivity() as AppCompatActivity)
                        Log.d(logTag(this), "onEmojiClick: " + toEmojiCode(imageView.unicode))
                        trackReactionEvent(imageView.unicode, reactionMessage?.uuid, "emoji_picker", "added")
                    }
                }
            })
            .build(binding.edtChat)
    }

    fun getTAG(): String {
        return readMessageTag
    }

    /**
     * Adds the chip before the upload starts so progress and status updates can find it by path.
     * The layout transition is turned off while the chip appears, and clearComposer restores it.
     * The upload starts on the IO dispatcher after 300ms.
     */
    fun addAndUploadAttachment(path: String?, uri: String? = null) {
        Log.d(readMessageTag, "addAndUploadAttachment: ")
        binding.llSendMessage.layoutTransition = null
        attachmentSheet?.dismiss()
        messageAttachmentAdapter?.addAttachment(Attachment(absolutePath = path, uri = uri))
        binding.rvAttachments?.smoothScrollToPosition(messageAttachmentAdapter?.itemCount ?: 0)
        CoroutineScope(Dispatchers.IO).launch {
            delay(300L)
            uploadFile(path)
        }
    }

    /**
     * Appends the reaction, first replacing a null or empty list with a new one.
     */
    fun addReaction(message: Message, reaction: Reaction) {
        if (message.reactions.isNullOrEmpty()) {
            message.reactions = ArrayList()
        }
        message.reactions?.add(reaction)
    }

    /**
     * Handles the gallery and camera request codes. A uri whose text contains "video" is uploaded
     * straight away. Anything else goes to the cropper: gallery picks crop the picked uri, camera
     * shots crop the capture uri, and both write to the camera image uri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MediaHelper.getGalleryRequestCode() ||
                requestCode == MediaHelper.getCameraRequestCode()
            ) {
                if ((data?.data).toString().contains("video")) {
                    val path = MediaHelper.getPathFromUri(requireActivity(), data?.data!!)
                    Log.d(readMessageTag, "onViewCreated: $path")
                    addAndUploadAttachment(path, (data?.data).toString())
                    return
                }
                val outputUri = MediaHelper.getCameraImageUri(requireContext())!!
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == MediaHelper.getGalleryRequestCode()) {
                        cropImageLauncher.launch(CropImageContractOptions(data?.data, CropImageOptions(customOutputUri = outputUri)))
                    } else {
                        cropImageLauncher.launch(CropImageContractOptions(MediaHelper.getCaptureUri(), CropImageOptions(customOutputUri = outputUri)))
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBlockUnBlockUserEvent(blockedUser: BlockedUserEvent) {
        blockedUser.user
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit, so it is assigned before anything else in the fragment can touch
        // it.
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_message, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    /**
     * The EventBus registration made in onViewCreated is undone only here, so it outlasts a
     * recreated view; onViewCreated checks isRegistered to avoid registering twice.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        setChatScreenVisible(false)
    }

    /**
     * Stops playback, the recording countdown and the recorder, and removes the keyboard listener,
     * so none of them reaches the destroyed view's binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopAudio()
        cancelCountdown()
        AudioRecorder.stopRecording()
        keyboardListener?.let { keyboardRootView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        keyboardRootView = null
        keyboardListener = null
        setChatScreenVisible(false)
    }

    override fun onPause() {
        super.onPause()
        isFragmentVisible = false
    }

    /**
     * Updates the replies flag on the matching main-list message. If that message is the open
     * thread's parent, the composer follows the new value. Outside reply mode, repliesEnabled is
     * forced back to true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReplyToggled(replyToggled: ReplyToggled) {
        if (replyToggled.messageUuid.isNullOrEmpty()) return
        messageAdapter?.let { adapter ->
            val index = adapter.messageList.indexOfFirst { it.uuid.equals(replyToggled.messageUuid) }
            if (index >= 0) {
                replyToggled.enabled?.let {
                    adapter.setRepliesEnabled(index, it)
                    if (replyToggled.messageUuid.equals(replyToMessage?.uuid)) repliesEnabled = it
                }
            }
        }
        if (!isReplyMode) {
            repliesEnabled = true
        }
        updateMessagingAvailability()
    }

    override fun onResume() {
        super.onResume()
        Log.d(readMessageTag, "onResume: ")
        isFragmentVisible = true
        // The channel is fetched again on every resume. The nudge item changes to enabled if the
        // permission was granted while the screen was away.
        fetchChannel()
        checkNotificationNudge()
    }

    /**
     * A permanent delete refetches the channel and removes the item from the main list only. A
     * soft delete marks the message deleted in both the thread and the main list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketDeleteEvent(messageDeleted: MessageDeleted) {
        if (messageDeleted.messageUuid.isNullOrEmpty()) return

        if (messageDeleted.isPermanent) {
            fetchChannel()
            val index = messageAdapter?.messageList?.indexOfFirst { it.uuid.equals(messageDeleted.messageUuid) } ?: -1
            if (index >= 0) {
                messageAdapter?.removeItem(index)
            }
            return
        }
        showEmptyState()
        if (isReplyMode) {
            replyAdapter?.let { adapter ->
                val index = adapter.messageList.indexOfFirst { it.uuid.equals(messageDeleted.messageUuid) }
                if (index >= 0) {
                    adapter.markDeleted(index, messageDeleted)
                }
            }
        }
        messageAdapter?.let { adapter ->
            val index = adapter.messageList.indexOfFirst { it.uuid.equals(messageDeleted.messageUuid) }
            if (index >= 0) {
                adapter.markDeleted(index, messageDeleted)
            }
        }
    }

    /**
     * CONNECTED clears the drop state and shows "Connected" only after a drop while visible.
     * DISCONNECTED blocks sending and warns once per drop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketEvent(socketEventsEnum: SocketEventsEnum) {
        when (socketEventsEnum) {
            SocketEventsEnum.CONNECTED -> {
                isSocketConnected = true
                socketConnectedOnce = true
                if (isFragmentVisible && wasDisconnected) {
                    showToast(requireActivity(), "Connected")
                }
                wasDisconnected = false
            }
            SocketEventsEnum.DISCONNECTED -> {
                isSocketConnected = false
                if (wasDisconnected) return
                wasDisconnected = true
                if (isFragmentVisible) {
                    showToast(requireActivity(), "Trying to connect")
                }
            }
            else -> {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketLinkUpdated(linkPreview: LinkPreviewUpdate) {
        if (linkPreview.messageUuid.isNullOrEmpty()) return
        showEmptyState()
        if (isReplyMode) {
            replyAdapter?.let { adapter ->
                val index = adapter.messageList.indexOfFirst { it.uuid.equals(linkPreview.messageUuid) }
                if (index >= 0) {
                    adapter.updateLinkPreview(index, linkPreview)
                }
            }
        }
        messageAdapter?.let { adapter ->
            val index = adapter.messageList.indexOfFirst { it.uuid.equals(linkPreview.messageUuid) }
            if (index >= 0) {
                adapter.updateLinkPreview(index, linkPreview)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketMessageEvent(messageModel: Message) {
        Log.d(
            readMessageTag,
            "onSocketMessageEvent: " + messageModel.author?.uuid + " : " + AppSession.getUserId()
        )
        if (messageModel.uuid.isNullOrEmpty()) return
        // Messages for any other channel are ignored. A message whose metadata allows member
        // messaging opens the composer and refetches the channel.
        if (!channel?.uuid.equals(messageModel.channel?.uuid)) return

        if (messageModel.metadata?.channelSettings?.membersCanMessage ?: false) {
            channel?.membersCanMessage = true
            fetchChannel()
        }
        // A reply to the open thread raises the count, is added to the reply list, and scrolls
        // into view when the current user wrote it.
        if (isReplyMode) {
            if (messageModel.parentUuid.equals(replyToMessage?.uuid)) {
                unreadCount++
                updateRepliesIndicator()
                Log.d("MessageAdapter", "onSocketMessageEvent: ")
                (binding.rvReplies.adapter as MessageAdapter).addItem(messageModel)
                Log.d(
                    readMessageTag,
                    "onSocketMessageEvent: " + messageModel.author?.uuid + " : " + AppSession.getUserId()
                )
                if (messageModel.author?.uuid?.equals(AppSession.getUserId()) ?: false) {
                    binding.scrollReplies.post {
                        binding.scrollReplies.fullScroll(View.FOCUS_DOWN)
                        binding.edtChat.requestFocus()
                    }
                }
            }
        }
        // In the main list, a reply whose parent is loaded only updates that parent's reply
        // author. Other replies are dropped, and top-level messages get a date separator when
        // needed before they are added.
        messageAdapter?.let { adapter ->
            val index = adapter.messageList.indexOfFirst {
                it.uuid != null && it.uuid.equals(messageModel.parentUuid)
            }
            if (index >= 0) {
                adapter.updateReplyAuthor(index, messageModel.author)
                return
            }
            if (!messageModel.parentUuid.isNullOrEmpty()) return
            addDateSeparatorIfNeeded(messageModel)
            adapter.addItem(messageModel)
            if (adapter.messageList.size == 1) {
                showEmptyState()
            }
            // The sender's own message brings the list to the newest item; other people's messages
            // leave the scroll position alone.
            if (messageModel.author?.uuid?.equals(AppSession.getUserId()) ?: false) {
                binding.rvMessages.scrollToPosition(0)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketReactionEvent(reaction: Reaction) {
        if (reaction.messageUuid.isNullOrEmpty()) return
        showEmptyState()
        if (isReplyMode) {
            replyAdapter?.let { adapter ->
                val index = adapter.messageList.indexOfFirst { it.uuid.equals(reaction.messageUuid) }
                if (index >= 0) {
                    adapter.updateReaction(index, reaction)
                }
            }
        }
        messageAdapter?.let { adapter ->
            val index = adapter.messageList.indexOfFirst { it.uuid.equals(reaction.messageUuid) }
            if (index >= 0) {
                adapter.updateReaction(index, reaction)
            }
            // The thread's parent is drawn by its own fragment, so its reaction row is redrawn
            // here from replyToMessage.
            parentMessageFragment?.binding?.flowReactions?.let {
                setReactions(replyToMessage, it)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserBlockUnBlock(blockUnBlockUser: BlockUnBlockUser) {
        if (blockUnBlockUser.message?.uuid.isNullOrEmpty()) return
        // In a thread the reply list is searched; otherwise the main list is. A message that isn't
        // loaded is ignored.
        val adapter = (if (isReplyMode && replyAdapter != null) replyAdapter else messageAdapter) ?: return
        val index = adapter.messageList.indexOfFirst { it.uuid.equals(blockUnBlockUser.message?.uuid) }
        if (index < 0) return
        adapter.updateBlockedStatus(index, blockUnBlockUser.isBlocked)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setChatScreenVisible(true)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // The arguments are read before setupMessageList, because the adapter takes the
        // blocked-user list when it is built.
        entity = arguments?.getParcelable("ENTITY")
        channel = arguments?.getParcelable("CHANNEL")
        memberMessage = arguments?.getParcelable("BLOCKED_USER_LIST")
        val header = view.findViewById<TextView>(R.id.txt_channel)
        header.text = channel?.name
        header.setOnClickListener {
            startActivity(Intent(requireActivity(), ChannelDetailsActivity::class.java).putExtra("CHANNEL", channel))
        }

        // The text watcher set up here uses the emoji popup and mentions but reaches the
        // attachment adapter only through null checks, so it works before setupAttachmentAdapter
        // runs last.
        setupMessageList()
        setClickListeners()
        setUpEmoji()
        setupTextWatcher()
        updateMessagingAvailability()
        observeKeyboard()
        setResultLauncherForDocs()
        setupAttachmentAdapter()
        Log.d(readMessageTag, "onViewCreated: ")
    }

    fun showMessageOptions(message: Message) {
        MessageOptionsSheet.newInstance(message)
            .show(childFragmentManager, "tag_sheet_transaction_fragment")
    }

    /**
     * Stops any recording and resets clickable, so the next tap on record starts a new recording.
     */
    fun resetComposer() {
        AudioRecorder.stopRecording()
        binding.ibRecord.visibility = View.VISIBLE
        binding.rlAudioRecording.visibility = View.GONE
        clickable = false
    }

    /**
     * Opens the attachment sheet and keeps it so addAndUploadAttachment can close it once a file
     * is picked.
     */
    fun openChooseAttachmentDialog() {
        Log.d(readMessageTag, "openChooseAttachmentDialog: ")
        attachmentSheet = AttachmentSheet.newInstance()
        attachmentSheet?.show(childFragmentManager, "tag_sheet_transaction_fragment")
    }

    fun openAudioPicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*"
        attachmentLauncher.launch(intent)
    }

    fun pickDocument() {
        openDocumentPicker()
    }

    /**
     * Resets the row that played before (seek bar, icon and, when resetPrevious is set, its
     * duration label read from the attachment item at audioCount). It then binds the new row's
     * controls and replaces the player.
     */
    fun playAudio(
        position: Int,
        ibPlayPause: AppCompatImageButton,
        txtDuration: AppCompatTextView,
        audioSeekBar: AppCompatSeekBar,
        audioPath: String,
        resetPrevious: Boolean = true
    ) {
        try {
            Log.d(readMessageTag, "playAudio: $position")

            this.audioSeekBar?.progress = 0
            audioPlayButton?.setImageResource(R.drawable.ic_n_play)
            if (audioCount >= 0 && resetPrevious) {
                audioDurationText?.text = formatDuration(
                    getMediaDuration(
                        requireActivity() as AppCompatActivity,
                        messageAttachmentAdapter?.getItems()?.get(audioCount)?.absolutePath
                    ).toInt()
                ).toString()
            }
            this.audioSeekBar = audioSeekBar
            audioPlayButton = ibPlayPause
            audioDurationText = txtDuration

            // The player is released before the new one is made, so the playing check below finds
            // no player and playback goes on to the new file.
            stopAudio()
            audioCount = position
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                stopAudio()
                audioSeekBar.progress = 0
                playbackStopped = true
                ibPlayPause.setImageResource(R.drawable.ic_n_play)
                Log.d(readMessageTag, "already playing stopped: ")
            }
            if (!playbackStopped) {
                if (mediaPlayer == null) {
                    Log.d(readMessageTag, "new instance: ")
                    mediaPlayer = MediaPlayer()
                }
                // prepare is synchronous, so duration is known right after it for the seek bar's
                // max. The completion listener resets this row when playback ends.
                mediaPlayer!!.setDataSource(audioPath)
                ibPlayPause.setImageResource(R.drawable.ic_n_pause)
                mediaPlayer!!.prepare()
                mediaPlayer!!.isLooping = false
                audioSeekBar.max = mediaPlayer!!.duration
                mediaPlayer!!.start()
                mediaPlayer!!.setOnCompletionListener {
                    completeAudio(audioPath, ibPlayPause)
                }
                startProgressTimer(txtDuration, audioSeekBar)
            }
            playbackStopped = false
        } catch (e: Exception) {
            // On any failure the player is released and the row goes back to the play icon, so the
            // next tap starts clean.
            e.printStackTrace()
            mediaPlayer?.release()
            mediaPlayer = null
            ibPlayPause.setImageResource(R.drawable.ic_n_play)
        }
    }

    /**
     * Once the notification permission is granted, the nudge item in the list is marked enabled
     * and redrawn in place.
     */
    fun checkNotificationNudge() {
        if (hasPermission(activity, "android.permission.POST_NOTIFICATIONS")) {
            Log.d(readMessageTag, "checkAndUpdateNotificationNudgeItem: ")
            val index = messageAdapter?.messageList?.indexOfFirst { it.isNotificationNudge }
            if ((index ?: -1) >= 0) {
                val nudge = messageAdapter?.messageList?.get(index!!)
                nudge?.isNotificationEnabled = true
                messageAdapter?.messageList?.set(index!!, nudge!!)
                messageAdapter?.notifyItemChanged(index!!)
            }
        }
    }

    /**
     * A grant starts recording through CommunityEvents.onAudioPermissionGranted. A permanent
     * denial shows a toast and opens the app settings.
     */
    fun checkAudioPermission() {
        PermissionHelper.requestFromActivity(
            requireActivity(),
            arrayOf("android.permission.RECORD_AUDIO")
        ) {
            CommunityEvents.onAudioPermissionGranted {
                clickable = false
                toggleRecording()
            }
        }.onDenied { e ->
            if (!e.permanentlyDenied.isNullOrEmpty()) {
                showLongToast(requireActivity(), "Kindly provide microphone permission")
                openAppSettings(requireActivity())
            }
        }
    }

    /**
     * API 33 and later ask only for the read-media permission; older versions also ask for
     * WRITE_EXTERNAL_STORAGE. A grant opens the audio or document picker. Any denial shows a
     * toast, and a permanent one also opens the app settings.
     */
    fun requestStoragePermission(isAudio: Boolean) {
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.requestFromFragment(this, arrayOf(Permissions.getReadMediaPermission())) {
                if (isAudio) openAudioPicker() else openDocumentPicker()
            }
        } else {
            PermissionHelper.requestFromFragment(
                this,
                arrayOf(Permissions.getReadMediaPermission(), "android.permission.WRITE_EXTERNAL_STORAGE")
            ) {
                if (isAudio) openAudioPicker() else openDocumentPicker()
            }
        }).onDenied { e ->
            Toast.makeText(
                requireActivity(),
                "Kindly provide storage permission",
                Toast.LENGTH_SHORT
            ).show()
            if (!e.permanentlyDenied.isNullOrEmpty()) {
                openAppSettings(requireActivity())
            }
        }
    }

    fun hideReplies() {
        // The closed thread is tracked before unreadCount is reset, so the event gets the count.
        // The rest undoes openReplyMode: back callback off, composer state restored, reply adapter
        // dropped and the main list shown.
        AnalyticsHelper.trackRepliesClosed(channel, replyToMessage?.uuid, unreadCount)
        unreadCount = 0
        repliesEnabled = true
        hideSoftInput(requireActivity(), binding.edtChat)
        isReplyMode = false
        backToChannel.isEnabled = false
        updateMessagingAvailability()
        replyAdapter = null
        binding.rvReplies.adapter = null
        binding.txtRepliesCount.visibility = View.GONE
        replyToMessage = null
        binding.scrollReplies.visibility = View.GONE
        binding.rvMessages.visibility = View.VISIBLE
        mentionsFragment?.clearMentions()
        binding.edtChat.setText("")
        binding.edtChat.hint = "Message"
    }
}
