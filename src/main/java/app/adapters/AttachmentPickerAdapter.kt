/*
 * Shows a grid of attachment thumbnails that the user can tick to pick up to five items. Selection
 * state is kept on each Attachment's isSelected flag, so the same list the caller passed in and
 * reads back through getItems reflects what was picked. Each click recounts the selected items to
 * enforce the limit and to show or hide the button on the owning AttachmentSheet.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.content.ImageLoader
import databinding.AttachmentPickerItemBinding
import fragments.AttachmentSheet
import models.Attachment
import utils.showToast
import app.resources.R_drawable

class AttachmentPickerAdapter(
    private val activity: AppCompatActivity,
    private val items: List<Attachment>,
    private val chooseAttachmentDialogFragment: AttachmentSheet
) :
    RecyclerView.Adapter<AttachmentPickerAdapter.AttachmentPickerViewHolder>() {

    /**
     * Each bind sets the tick image in both branches, so a recycled holder never keeps the
     * previous item's tick.
     */
    override fun onBindViewHolder(holder: AttachmentPickerViewHolder, position: Int) {
        try {
            val item: Attachment = items[position]
            ImageLoader.loadImageWithFallback(holder.binding.mediaImg, item.absolutePath)


            if (item.isSelected) {
                holder.binding.tickImg.setImageResource(R_drawable.ic_n_tick)
            } else {
                holder.binding.tickImg.setImageResource(R_drawable.shape_circle)
            }
            // The listener captures this bind's position, which stays valid because this adapter
            // never inserts or removes rows.
            holder.binding.mediaImg.setOnClickListener {
                onItemClicked(
                    item, position, it
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Toggles the selection of an item (at most 5 may be
     * selected at once) and shows the sheet's button
     * while any item is selected.
     */
    private fun onItemClicked(item: Attachment, position: Int, it: View) {
        val selectedItemsSize = items.count { item1: Attachment -> item1.isSelected }
        // Example: with five items already ticked, clicking an unticked one only shows the toast,
        // while clicking a ticked one unticks it and leaves four.
        if (!item.isSelected && selectedItemsSize >= 5) {
            showToast(
                activity,
                "Maxmimum 5 images can be selected at a time."
            )
        } else {
            item.isSelected = !item.isSelected
            notifyItemChanged(position)
        }
        // Counted again after the toggle so the button reflects the new state, for example hiding
        // it when the last ticked item is unticked.
        val count = items.count { item1: Attachment -> item1.isSelected }
        val btnText = chooseAttachmentDialogFragment.binding.btnText
        if (count>0){
            btnText.visibility = View.VISIBLE
        }else{
            btnText.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentPickerViewHolder {
        val view = AttachmentPickerItemBinding.inflate(LayoutInflater.from(activity), parent, false)

        return AttachmentPickerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns the same list the adapter mutates, so callers see the current isSelected flags.
     */
    fun getItems() :  List<Attachment> {
       return items
    }

    class AttachmentPickerViewHolder(val binding: AttachmentPickerItemBinding) :
        RecyclerView.ViewHolder(binding.root) {}
}
