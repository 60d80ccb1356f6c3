/*
 * Lists the recent files of one channel. When the view is created, it sends a Load request with
 * the channel's uuid to a view model shared with the activity. render receives
 * RecentFilesViewState values. On Success it dismisses the progress dialog, installs a FileAdapter
 * over the returned files and shows or hides the empty view. Error and Loading leave the screen as
 * it is.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import app.adapters.FileAdapter
import app.content.ProgressDialogHelper
import app.resources.LayoutIds
import base.BaseFragment
import base.MessageViewModel
import base.MessageViewModelFactory
import base.RecentFilesContent
import base.RecentFilesViewState
import databinding.RecentFilesFragmentBinding
import models.Asset
import models.Channel

/**
 * The view binding must be created in onCreateView before render or onViewCreated touch it.
 */
class RecentFilesFragment :
    BaseFragment<RecentFilesViewState, MessageViewModelFactory, MessageViewModel>() {
    lateinit var binding: RecentFilesFragmentBinding

    /**
     * activityViewModels scopes the instance to the hosting activity, so other fragments in that
     * activity share it, and it outlives this fragment.
     */
    override val viewModel: MessageViewModel by activityViewModels()

    override fun render(viewState: RecentFilesViewState) {
        when (val recentFiles = viewState.recentFiles) {
            is RecentFilesContent.Success -> {
                // The progress dialog is closed only on Success; the Error and Loading branches
                // leave it as it is.
                ProgressDialogHelper.dismiss()
                recentFiles.response.let {
                    // A null response or a null file list keeps whatever adapter was set before,
                    // and the empty-view check below then uses that adapter's files.
                    it?.files?.let { fileList ->
                        binding.recyclerView.adapter = FileAdapter(
                            requireActivity() as AppCompatActivity,
                            fileList as java.util.ArrayList<Asset>
                        )
                    }
                }
                // The empty view is hidden while the adapter holds files
                if (binding.recyclerView.adapter != null && ((binding.recyclerView.adapter as FileAdapter).getFiles()
                        ?.isNotEmpty() == true)
                ) binding.emptyView.visibility = View.GONE else binding.emptyView.visibility = View.VISIBLE
            }
            is RecentFilesContent.Error -> {

            }
            is RecentFilesContent.Loading -> {

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater, LayoutIds.fragment_recent_files, container, false
        )
        // The result of super.onCreateView is ignored; the binding's root is the view that is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing channel still sends Load, with a null uuid.
        val channel: Channel? = arguments?.getParcelable("CHANNEL")
        // This runs every time the view is created, so a fragment that comes back from the back
        // stack loads the files again.
        viewModel.dispatch(MessageViewModelFactory.Load(channel?.uuid))
    }

    companion object {
        /**
         * The channel is required here, and it is stored under the same key that onViewCreated
         * reads.
         */
        fun newInstance(channelModel: Channel): RecentFilesFragment {
            val fragment = RecentFilesFragment()

            val bundle = Bundle()
            bundle.putParcelable("CHANNEL", channelModel)

            fragment.arguments = bundle
            return fragment
        }
    }
}
