/*
 * Lists the suggestion strings passed to newInstance in a vertical RecyclerView. The adapter
 * receives the activity, the parent MessageFragment and this dialog along with the list.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.FreeSessionAdapter
import com.sebt.courses.R

/** All the channel's suggested messages; picking one puts it in the composer. */
class SuggestionsDialog : DialogFragment() {

    companion object {
        fun newInstance(suggestions: ArrayList<String>?): SuggestionsDialog {
            val dialog = SuggestionsDialog()
            // A null list is stored as null, and onViewCreated turns a missing list into an empty
            // one.
            dialog.arguments = Bundle().apply { putStringArrayList("SUGGESTIONS", suggestions) }
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_suggestions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rv_suggestions)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = FreeSessionAdapter(
            requireActivity() as AppCompatActivity,
            requireParentFragment() as MessageFragment,
            this,
            arguments?.getStringArrayList("SUGGESTIONS") ?: arrayListOf()
        )
    }
}
