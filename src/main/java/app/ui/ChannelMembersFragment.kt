/*
 * Lists members in a vertical list backed by a message view model, and loads more when the list
 * reaches its bottom. State updates arrive through the onViewStateChanged override. The scroll
 * listener sets isLoading, shows a loader row and calls fetchMessages. A Success event removes the
 * loader and clears isLoading, which allows the next load. setupRecyclerView creates the adapter,
 * so any event that arrives earlier finds it null and its adapter calls do nothing.
 */
package app.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.PastSessionAdapter
import app.content.ProgressDialogHelper
import app.content.CommunityTextUtils
import app.resources.LayoutIds
import base.BaseFragment
import base.MessageViewModel
import base.MessageViewModelFactory
import base.RecentFilesViewState
import base.ViewEvent
import base.logTag
import databinding.MembersFragmentBinding
import models.Author
import models.Channel
import models.MemberDetails

class ChannelMembersFragment : BaseFragment<RecentFilesViewState, MessageViewModelFactory, MessageViewModel>() {

    /**
     * Returns the activity-scoped instance, so the base class and this fragment share one view
     * model.
     */
    override val viewModel: MessageViewModel
        get() = messageViewModel

    private val TAG = "MembersFragment"
    /**
     * activityViewModels gives every fragment of the same activity one shared instance, and that
     * instance outlives this fragment's view.
     */
    private val messageViewModel: MessageViewModel by activityViewModels()
    /**
     * Blocks a second fetch while one is in flight; onMessagesLoaded and a Failure event set it back to false.
     */
    private var isLoading = false
    private var isLastPage = false
    private var adapter: PastSessionAdapter? = null
    lateinit var binding: MembersFragmentBinding

    companion object {
        fun newInstance(channelModel: Channel): ChannelMembersFragment {
            val fragment = ChannelMembersFragment()
            val bundle = Bundle()
            bundle.putParcelable("CHANNEL", channelModel)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_members, container, false)
        // The return value of the super call is discarded; the fragment shows the root of the
        // binding inflated above.
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments is reached only after the null check, so it cannot throw here.
        val courseDetail = if (arguments != null) {
            requireArguments().getParcelable<Channel>("CHANNEL")
        } else {
            null
        }
        setupRecyclerView()
        fetchMessages()
    }

    /**
     * Success and Failure both dismiss the progress dialog, but only Success continues to
     * onMessagesLoaded, which removes the loader; Failure removes the loader of a load in flight.
     * Both reset isLoading. A null event is ignored.
     */
    override fun render(viewState: RecentFilesViewState) {
        val viewEvent = viewState.event
        if (viewEvent != null) {
            when (viewEvent) {
                is ViewEvent.Success -> {
                    ProgressDialogHelper.dismiss()
                    onMessagesLoaded(viewEvent)
                }
                is ViewEvent.Failure -> {
                    ProgressDialogHelper.dismiss()
                    if (isLoading) adapter?.removeLoader()
                    isLoading = false
                }
                is ViewEvent.Loading -> {}
            }
        }
    }

    private fun fetchMessages() {
        val channel = arguments?.getParcelable<Channel>("CHANNEL")
        Log.d(TAG, "fetchMessages: ${channel?.uuid}")
        viewModel.dispatch(MessageViewModelFactory.LoadMembers(channel?.uuid))
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(requireActivity())
        binding.rvMembers.layoutManager = layoutManager
        // The list starts empty, and the adapter is kept in a field so the loader row can be shown
        // and removed later.
        adapter = PastSessionAdapter(requireActivity() as AppCompatActivity, arrayListOf())
        binding.rvMembers.adapter = adapter
        binding.rvMembers.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // This check runs only when the scroll state changes, not on every scrolled pixel.
            // isLoading then stops a fling that ends at the bottom from starting more than one
            // request.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Load more once the list can no longer scroll down
                if (!recyclerView.canScrollVertically(1) && !isLoading && !isLastPage) {
                    Log.d(logTag(this), "onScrollStateChanged: TOP")
                    // The flag is set before the fetch, so later state changes in the same gesture
                    // see it and start no second request.
                    isLoading = true
                    adapter?.showLoader()
                    fetchMessages()
                }
            }
        })
    }

    private fun onMessagesLoaded(result: ViewEvent.Success) {
        // The loader row is removed before the flag is cleared, so the next time the list reaches
        // its bottom a fresh loader is shown.
        adapter?.removeLoader()
        result.members?.forEach { member ->
            adapter?.addMember(MemberDetails(Author(uuid = member.id, name = CommunityTextUtils.displayName(member), avatarUrl = member.avatarUrl,
                role = member.role, firstName = member.firstName)))
        }
        // The members endpoint answers with the whole list at once.
        isLastPage = true
        isLoading = false
    }
}
