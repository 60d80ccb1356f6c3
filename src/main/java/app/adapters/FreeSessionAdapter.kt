/*
 * Shows suggested message strings inside a SuggestionsDialog. Tapping one closes the dialog, puts
 * the text into the MessageFragment chat input and hides the suggestion strip. The adapter reads
 * the list it was given directly on each bind.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import databinding.FreeSessionItemBinding
import fragments.MessageFragment
import fragments.SuggestionsDialog

class FreeSessionAdapter(private val activity: AppCompatActivity
                              , private val messageFragment: MessageFragment
                              , private val dialogFragment: SuggestionsDialog
                              , private val freeSessionList: ArrayList<String>) : RecyclerView.Adapter<FreeSessionAdapter.SessionViewHolder>() {
    private val TAG = "AnyFeedLiveUpcomingAdapter"

    class SessionViewHolder(val binding: FreeSessionItemBinding) : RecyclerView.ViewHolder(binding.root) {

    }

    private fun onFreeSessionClick(adapter: FreeSessionAdapter, item: String, view: View?) {
        // The dialog is dismissed first, then the fragment binding is written. If that binding is
        // null, the !! throws a NullPointerException after the dialog has already closed.
        adapter.dialogFragment.dismiss()

        // setText replaces whatever the user had typed, rather than appending to it.
        adapter.messageFragment.binding?.edtChat!!.setText(item)
        adapter.messageFragment.binding?.scrollMessageSuggestions!!.visibility = View.GONE
    }

    // The method we override, to decide what to
    // do with our viewholder when it is
    // time to Bind the data to the views.
    override fun onBindViewHolder(holder: SessionViewHolder,
                                  position: Int) {
        val item = freeSessionList[position]

        holder.binding.sessionText.text = item

        // The listener is set on the text view, not on itemView, so only taps on the text trigger
        // it.
        holder.binding.sessionText.setOnClickListener { view: View? ->
            onFreeSessionClick(this, item, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): SessionViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val binding = FreeSessionItemBinding
            .inflate(
                LayoutInflater
                    .from(activity)
                , parent
                , false)

        return SessionViewHolder(binding)
    }

    // Method to get the number of items present.
    override fun getItemCount(): Int {
        return freeSessionList.size
    }
}
