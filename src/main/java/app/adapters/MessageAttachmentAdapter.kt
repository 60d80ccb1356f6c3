/*
 * Shows the attachments waiting in the message composer and keeps them in step with the owning
 * MessageFragment. Each row is laid out as an image, a video with thumbnail and duration, an audio
 * clip with a play button and duration, or a document with icon, name and size, chosen from the
 * file path. Upload progress reaches a row through updateProgress and updateUploadStatus, or
 * through the per-position callback each bind registers in the fragment's playbackListeners.
 * Removing a row also drops the matching pending Asset from the fragment and refreshes its send
 * button.
 */
package app.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.content.CommunityAnalytics
import app.content.AssetHelper
import app.content.ImageLoader
import app.content.CommunityTextUtils
import databinding.AttachmentItemBinding
import fragments.MessageFragment
import models.Asset
import models.Attachment
import models.MessageStatus
import utils.formatDuration
import utils.getMediaDuration
import java.io.File

class MessageAttachmentAdapter(
    private val activity: AppCompatActivity,
    private val items: ArrayList<Attachment>,
    private val messageFragment: MessageFragment
) :
    RecyclerView.Adapter<MessageAttachmentAdapter.AttachmentViewHolder>() {

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        try {
            val item = items[position]

            val fileSize = CommunityTextUtils.formatFileSize(File(item.absolutePath).length())
            val isImage = AssetHelper.isImage(item.absolutePath)

            val binding = holder.binding

            // The type checks run in order image, video, audio, then anything else as a document.
            // Each branch sets the visibility of the shared views because a recycled holder may
            // still show another type's layout.
            if (isImage) {
                binding.mediaLyt.visibility = View.VISIBLE
                binding.videoPlay.visibility = View.GONE
                binding.audioWaveLyt.visibility = View.GONE
                binding.durationTxt.visibility = View.GONE
                binding.documentWrapper.visibility = View.GONE
                ImageLoader.loadFile(binding.ivImage, File(item.absolutePath))
            } else if (AssetHelper.isVideo(item.absolutePath)) {

                binding.mediaLyt.visibility = View.VISIBLE
                binding.videoPlay.visibility = View.VISIBLE
                binding.audioWaveLyt.visibility = View.GONE
                binding.durationTxt.visibility = View.VISIBLE
                binding.documentWrapper.visibility = View.GONE

                // The resolved thumbnail is written back onto the item, so later binds reuse it.
                if (item.thumbnail.isNullOrEmpty()) {
                    val fileName = CommunityTextUtils.extractFileName(item.absolutePath)
                    val resolvePath = CommunityTextUtils.resolveDisplayName(activity, fileName)
                    item.thumbnail = resolvePath
                }

                ImageLoader.loadFile(binding.ivImage, File(item.thumbnail))
                val duration = getMediaDuration(activity, item.absolutePath).toInt()
                binding.durationTxt.text = formatDuration(duration).toString()
            } else if (AssetHelper.isAudio(item.absolutePath)) {

                binding.mediaLyt.visibility = View.GONE
                binding.videoPlay.visibility = View.GONE
                binding.documentWrapper.visibility = View.GONE
                binding.audioWaveLyt.visibility = View.VISIBLE
                val duration = getMediaDuration(activity, item.absolutePath).toInt()
                binding.txtAudioDuration.text = formatDuration(duration).toString()


            } else {
                binding.mediaLyt.visibility = View.GONE
                binding.documentWrapper.visibility = View.VISIBLE
                binding.videoPlay.visibility = View.GONE
                binding.audioWaveLyt.visibility = View.GONE
                binding.titleTxt.text = AssetHelper.getFileName(item.absolutePath)
                val channelIcon = AssetHelper.getChannelIcon(AssetHelper.getExtension(item.absolutePath))
                binding.iconImg.setImageResource(channelIcon)

                // fileSize is computed above for every row but only decides here whether the
                // document row shows its size.
                if (fileSize.isNullOrEmpty()) {
                    binding.sizeTxt.visibility = View.GONE
                } else {
                    binding.sizeTxt.visibility = View.VISIBLE
                    binding.sizeTxt.text = CommunityTextUtils.formatFileSize(File(item.absolutePath).length())
                }
            }

            binding.progressBar.progress = item.progress
            // The bar stays visible for every status other than FINISHED.
            binding.progressBar.visibility =
                if (item.status === MessageStatus.FINISHED) View.GONE else View.VISIBLE

            // Example: a call with 100 passes the check above 99, marks the item FINISHED, and the
            // rebind from notifyItemChanged then hides the bar.
            val callback: (Int) -> Unit = { progress: Int ->
                item.progress = progress
                binding.progressBar.progress = item.progress
                if (item.progress > 99) {
                    item.status = MessageStatus.FINISHED
                }
                notifyItemChanged(position)
            }

            // Keyed by position, so a later bind at the same position replaces the earlier
            // callback.
            messageFragment.playbackListeners.put(position, callback)

            // Consuming every touch keeps the user from dragging the seek bar; only the fragment's
            // playback code moves it.
            binding.audioSeekbar.setOnTouchListener(AttachmentSeekBarTouchListener())
            binding.ibPlayPause.setOnClickListener { //PLAY AUDIO ON SIMPLE CLICK
                onPlayClicked(item, position, holder, it)
            }
            binding.removeBtn.setOnClickListener { onRemoveClicked(item, it) }
            binding.addAttachmentBtn.setOnClickListener { onActionClicked(it) }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun onPlayClicked(
        item: Attachment,
        position: Int,
        holder: AttachmentViewHolder,
        view: View
    ) {
        // With a null path nothing is played and nothing is logged.
        item.absolutePath?.let {
            holder.binding.let { b ->
                messageFragment.handleAudioPlayPause(
                    position,
                    b.ibPlayPause,
                    b.txtAudioDuration,
                    b.audioSeekbar,
                    it
                )
                CommunityAnalytics.logPlaybackDuration(
                    getMediaDuration(activity, item.absolutePath).toInt()
                )
            }
        }
    }


    private fun onRemoveClicked(item: Attachment, it: View) {
        // Playback is stopped first for audio, before its row disappears.
        if (AssetHelper.isAudio(item.absolutePath)) {
            messageFragment.stopAudio()
            CommunityAnalytics.logPlaybackStop()
        }
        removeItem(item.absolutePath)
    }

    private fun onActionClicked(it: View) {
        messageFragment.resetComposer()
        messageFragment.openChooseAttachmentDialog()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val binding = AttachmentItemBinding.inflate(LayoutInflater.from(activity), parent, false)

        return AttachmentViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Pending assets whose localPath equals the path are dropped even when no row matches; the
     * send button is refreshed only when a row was removed.
     */
    fun removeItem(path: String?) {
        val idx = indexOf(path)
        messageFragment.pendingAttachments
            .removeAll { input: Asset -> input.localPath.equals(path) }
        if (idx >= 0) {
            items.removeAt(idx)
            notifyItemRemoved(idx)
            messageFragment.updateSendButtonState()
        }
    }

    fun updateProgress(path: String?, progress: Int) {
        val idx = indexOf(path)
        if (idx >= 0) {
            val item = items.get(idx)
            item.progress = progress
            // The item is passed as a payload, but onBindViewHolder here has no payload overload,
            // so the row is rebound in full.
            notifyItemChanged(idx, item)
        }
    }

    fun updateUploadStatus(path: String?, uploadStatus: MessageStatus) {
        val idx = indexOf(path)
        if (idx >= 0) {
            val item = items.get(idx)
            item.status = uploadStatus
            notifyItemChanged(idx, item)
        }
    }

    fun addAttachment(attachmentItem: Attachment) {
        Log.d("MessageFragment >>>", "addAttachment: ${attachmentItem.absolutePath}")
        items.add(attachmentItem)
        // New attachments always go to the end, so the inserted index is the last one.
        notifyItemInserted(items.size - 1)

    }

    fun getItems() = items

    fun indexOf(path: String?): Int {
        // Returns -1 when no path matches, and the first match when several items share a path.
        return items.indexOfFirst { input: Attachment -> input.absolutePath.equals(path) }
    }


    /**
     * Returning true marks every touch as handled, so the seek bar ignores user input.
     */
    private class AttachmentSeekBarTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    class AttachmentViewHolder(val binding: AttachmentItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
