/*
 * Hosts the message screen for the signed-in user. When the view is created it shows a progress
 * dialog and dispatches Init, and render then reacts to the view model's state. A selected channel
 * starts tracking and dispatches SetChannel with the user's email. A successful channel list
 * places a MessageFragment for the first channel into frame_container. The fragment also listens
 * for MessagePage events on EventBus, then unregisters and stops tracking in onDestroy.
 */
package app.channels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.R
import app.content.AppSession
import app.content.ProgressDialogHelper
import base.BaseFragment
import base.ChannelEvent
import base.ChannelsEvent
import base.MessageViewModel
import base.MessageViewModelFactory
import base.RecentFilesViewState
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import databinding.FragmentChannelsListBinding
import fragments.MessageFragment
import models.BlockedUserList
import models.Community
import models.MessagePage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import socket.Tracker

class ChannelListFragment : BaseFragment<RecentFilesViewState, MessageViewModelFactory, MessageViewModel>() {
    /**
     * Assigned in onCreateView. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentChannelsListBinding

    /**
     * The MessageFragment last placed in frame_container. It stays null until a non-empty channel
     * list arrives.
     */
    var currentFragment: MessageFragment? = null
        private set

    /**
     * Read from arguments in onViewCreated and passed unchanged to MessageFragment.newInstance.
     */
    private var notificationExtras: Bundle? = null

    /**
     * Set by ChannelEvent.Selected. If channels arrive before any selection, MessageFragment
     * receives null.
     */
    private var channel: BlockedUserList? = null
    private val TAG = "ChannelListActivity"
    /**
     * Reset to empty on each resume. onSocketMessageEvent compares incoming channel uuids against
     * it.
     */
    private var lastMessageText = ""

    override val viewModel: MessageViewModel by viewModels()

    override fun render(viewState: RecentFilesViewState) {
        // A null event leaves that part untouched. The channel and channels events are handled
        // independently within one render call.
        viewState.channelEvent?.let { event ->
            when (event) {
                is ChannelEvent.Selected -> {
                    channel = event.value
                    Tracker.startTracking()

                    // Without a stored email nothing is dispatched, even though tracking has
                    // already started.
                    AppSession.getUserEmail()?.let {
                        viewModel.dispatch(MessageViewModelFactory.SetChannel(it))
                    }
                }
                is ChannelEvent.Cleared -> {
                }
                is ChannelEvent.Loading -> {
                }
            }
        }

        viewState.channelsEvent?.let { event ->
            when (event) {
                is ChannelsEvent.Success -> {
                    ProgressDialogHelper.dismiss()

                    // A null or empty list still dismisses the dialog but places no fragment.
                    event.response?.channels?.let {
                        if (it.isNotEmpty()) {
                            // Only the user's email is set, everything else keeps its default
                            val community = Community(email = AppSession.getUserEmail())

                            currentFragment = MessageFragment.newInstance(community, it[0], channel, notificationExtras)

                            val transaction = childFragmentManager.beginTransaction()
                            // replace removes any earlier MessageFragment, so each Success swaps
                            // in a new one for the first channel.
                            transaction.replace(R.id.frame_container, currentFragment!!).commit()
                        }
                    }
                }
                is ChannelsEvent.Loading -> {
                }
                is ChannelsEvent.Failure -> {
                    // Failure only dismisses the dialog.
                    ProgressDialogHelper.dismiss()
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            group: ViewGroup? ,
            savedInstanceState: Bundle?
    ): View {
        // binding is assigned before super.onCreateView runs. The base class's return value is
        // ignored, and binding.root is returned instead.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_channels_list, group, false)
        super.onCreateView(inflater, group, savedInstanceState)

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistering here rather than in onDestroyView means events keep arriving while the
        // view is gone but the fragment still exists.
        EventBus.getDefault().unregister(this)
        Tracker.stopTracking()
    }

    override fun onResume() {
        super.onResume()

        lastMessageText = ""
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketMessageEvent(messageMainResponse: MessagePage) {
        // Only messages with non-empty text, no title and a channel uuid different from
        // lastMessageText get past these checks.
        if (messageMainResponse.message == null || messageMainResponse.message?.text.isNullOrEmpty()) return
        if (!messageMainResponse.message?.title.isNullOrEmpty()) return
        if (messageMainResponse.channel?.uuid?.equals(lastMessageText) == true) return
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EmojiManager.install(GoogleEmojiProvider())

        // Get extras from arguments
        notificationExtras = arguments?.getBundle("NOTIFICATION_EXTRAS")

        // The isRegistered check avoids registering twice when the view is recreated while the
        // fragment and its registration survive.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        val activity = requireActivity()
        // render dismisses this dialog on ChannelsEvent Success or Failure.
        ProgressDialogHelper.show(activity)
        viewModel.dispatch(MessageViewModelFactory.Init)
    }

    companion object {
        fun newInstance(bundle: Bundle?): ChannelListFragment {
            val fragment = ChannelListFragment()
            val arguments = Bundle()
            // The extras bundle, which may be null, is nested under NOTIFICATION_EXTRAS so that
            // onViewCreated can read it back.
            arguments.putBundle("NOTIFICATION_EXTRAS", bundle)
            fragment.arguments = arguments
            return fragment
        }
    }
}
