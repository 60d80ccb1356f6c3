package fragments

import adapter.MessageAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import databinding.MessageItemBinding2
import models.Message

/** The parent message at the top of an open thread. */
class ParentMessageFragment : Fragment() {
    var binding: MessageItemBinding2? = null
        private set

    companion object {
        fun newInstance(message: Message?): ParentMessageFragment {
            val fragment = ParentMessageFragment()
            fragment.arguments = Bundle().apply { putParcelable("MESSAGE", message) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MessageItemBinding2.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message = arguments?.getParcelable<Message>("MESSAGE") ?: return
        val messageFragment = requireParentFragment() as MessageFragment
        val b = binding!!
        b.rlHeader.visibility = View.GONE
        b.llWelcomeMessage.visibility = View.GONE
        b.llWelcome.visibility = View.GONE
        b.newMessages.visibility = View.GONE
        MessageAdapter.bindMessage(requireActivity() as AppCompatActivity, messageFragment, b, message, null)
        b.txtReplies.visibility = View.GONE
    }
}
