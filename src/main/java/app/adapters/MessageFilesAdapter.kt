/*
 * Lists one message's attached assets and picks an image, video or generic-file layout for each
 * row from the asset type. Taps on the image, the video thumbnail or the generic-file layout all
 * open the asset through AssetHelper.openAsset. That call also gets the full file list and the
 * fragment's current reply target. Tapping elsewhere on the row puts the message into reply mode.
 * The play/pause button hands audio playback to the fragment, together with this row's controls.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.content.AssetHelper
import app.content.ImageLoader
import app.content.CommunityTextUtils
import fragments.MessageFragment

import models.Asset
import models.Message
import utils.formatDuration

import databinding.FileItemBinding2

import java.util.ArrayList

class MessageFilesAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    private val messageModel: Message,
    private val filesList: ArrayList<Asset>
) : RecyclerView.Adapter<MessageFilesAdapter.FileViewHolder>() {

    private val tag = "FreeSessionAdapter"
    private var selectedPosition = RecyclerView.NO_POSITION

    private fun onItemPrimaryClick(file: Asset, v: View) {
        openFile(activity, messageFragment, file)
    }

    private fun onItemSecondaryClick(file: Asset, v: View) {
        openFile(activity, messageFragment, file)
    }

    private fun onItemTertiaryClick(file: Asset, v: View) {
        openFile(activity, messageFragment, file)
    }

    private fun onReplyClick(v: View) {
        // Reply mode always targets the whole message, not the tapped asset.
        messageFragment?.openReplyMode(messageModel, "reply_list")
    }

    private fun onPlayPauseClick(file: Asset, position: Int, holder: FileViewHolder, v: View) {
        // An asset without a url ignores play/pause taps.
        val audioUrl = file.url ?: return

        // Passes this row's button, duration text and seek bar so the fragment can update the
        // row's controls while it plays audio.
        messageFragment.handleAudioPlayPause(
            position,
            holder.binding.ibPlayPause,
            holder.binding.txtAudioDuration,
            holder.binding.audioSeekbar,
            audioUrl
        )
    }

    private fun openFile(
        activity: AppCompatActivity,
        messageFragment: MessageFragment,
        file: Asset
    ) {
        // Passes the whole filesList so openAsset sees the other attachments of the message, not
        // only the tapped one, and tags the source as "message".
        AssetHelper.openAsset(
            activity,
            messageFragment,
            file,
            messageModel,
            filesList,
            "message",
            messageFragment.replyToMessage
        )
    }

    override fun getItemCount(): Int {
        return filesList.size
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val file = filesList[position]

        // Handle different file types
        when {
            AssetHelper.isImage(file.type) -> {
                // Each branch sets the visibility of the image, video and generic layouts, because
                // a recycled holder may come from a row of another type.
                holder.binding.imageLayout.visibility = View.VISIBLE
                holder.binding.genericFileLayout.visibility = View.GONE
                holder.binding.videoLayout.visibility = View.GONE
                holder.binding.extraLayout.visibility = View.GONE
                ImageLoader.loadImageWithFallback(holder.binding.imageView, file.url)
            }

            AssetHelper.isVideo(file.type) -> {
                holder.binding.imageLayout.visibility = View.GONE
                holder.binding.genericFileLayout.visibility = View.GONE
                holder.binding.extraLayout.visibility = View.GONE
                holder.binding.videoLayout.visibility = View.VISIBLE
                ImageLoader.loadImageWithFallback(holder.binding.videoThumbnail, file.thumbnailUrl)
                // A null duration is shown as formatDuration(0). A non-null value is truncated by
                // toInt, so 12.9 becomes 12.
                holder.binding.videoDuration.text =
                    formatDuration((file.duration ?: 0).toInt())
            }

            else -> {
                holder.binding.imageLayout.visibility = View.GONE
                holder.binding.genericFileLayout.visibility = View.VISIBLE
                holder.binding.videoLayout.visibility = View.GONE
                holder.binding.fileNameText.text = file.name
                holder.binding.fileIcon.setImageResource(AssetHelper.getChannelIcon(file.type))
            }
        }

        // Configure size info if available
        if (!file.size.isNullOrEmpty()) {
            holder.binding.sizeText.visibility = View.VISIBLE
            holder.binding.sizeText.text = CommunityTextUtils.formatFileSize(file.size!!.toLong())
        } else {
            holder.binding.sizeText.visibility = View.GONE
        }

        // Set up click listeners
        holder.binding.genericFileLayout.setOnClickListener { v -> onItemPrimaryClick(file, v) }
        holder.binding.imageView.setOnClickListener { v -> onItemSecondaryClick(file, v) }
        holder.binding.videoThumbnail.setOnClickListener { v -> onItemTertiaryClick(file, v) }
        holder.itemView.setOnClickListener { v -> onReplyClick(v) }
        // The lambda captures the position and holder from this bind, and passes them to the
        // fragment on each tap.
        holder.binding.ibPlayPause.setOnClickListener{v-> onPlayPauseClick(file, position, holder, v)}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val binding = FileItemBinding2.inflate(LayoutInflater.from(activity), parent, false)
        return FileViewHolder(binding)
    }

    class FileViewHolder(val binding: FileItemBinding2) : RecyclerView.ViewHolder(binding.root)
}
