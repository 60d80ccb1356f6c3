/*
 * Lists Asset files in a RecyclerView, each row showing a name, a formatted size and either an
 * image preview or a type icon. Tapping a row passes the activity, the tapped asset and the whole
 * list to AssetHelper.openAsset with "channel_details" as its source. getFiles returns the backing
 * list itself rather than a copy, so changes made through it appear on later binds once the
 * adapter is notified.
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
import models.Asset
import databinding.FileItemBinding

class FileAdapter(private val activity: AppCompatActivity
                             , private val filesList: ArrayList<Asset>) :
        RecyclerView.Adapter<FileAdapter.FileViewHolder>() {
    private val TAG = "FreeSessionAdapter"

    fun getFiles(): ArrayList<Asset> {
        return filesList
    }

    class FileViewHolder(val binding: FileItemBinding) : RecyclerView.ViewHolder(binding.root) {

    }

    private fun openFileDetails(adapter: FileAdapter, item: Asset, view: View?) {
        AssetHelper.openAsset(adapter.activity, null
            , item, null, adapter.filesList, "channel_details")
    }

    // The method we override, to decide what to
    // do with our viewholder when it is
    // time to Bind the data to the views.
    override fun onBindViewHolder(holder: FileViewHolder,
                                  position: Int) {
        val item = filesList[position]

        // Both views are set on every bind because holders are recycled. If one were left unset, a
        // row could show a stale preview or icon from an earlier item.
        if (AssetHelper.isImage(item.type)) {
            holder.binding.fileIcon.visibility = View.GONE
            holder.binding.filePreview.visibility = View.VISIBLE

            ImageLoader.loadImageWithFallback(holder.binding.filePreview, item.url)
        } else {
            holder.binding.fileIcon.visibility = View.VISIBLE
            holder.binding.filePreview.visibility = View.GONE

            holder.binding.fileIcon.setImageResource(AssetHelper.getChannelIcon(item.type))
        }

        // size is a string. A null or non-numeric value such as "abc" falls back to 0 and is shown
        // as a zero size.
        holder.binding.fileSize.text = CommunityTextUtils.formatFileSize(item.size?.toLongOrNull() ?: 0)
        holder.binding.fileName.text = item.name

        // The listener captures this row's item and replaces any listener left from an earlier
        // binding of the recycled view.
        holder.itemView.setOnClickListener { view: View? ->
            openFileDetails(this, item, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): FileViewHolder {

        // attachToRoot is false because RecyclerView attaches the row itself.
        return FileViewHolder(FileItemBinding
            .inflate(
                LayoutInflater
                    .from(activity)
                , parent
                , false))
    }

    // Method to get the number of items present.
    override fun getItemCount(): Int {
        return filesList.size
    }
}
