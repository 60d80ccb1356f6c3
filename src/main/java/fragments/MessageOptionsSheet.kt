package fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sebt.courses.R
import models.Message
import utils.showToast

/** A message's options on long press: react, reply in thread, copy. */
class MessageOptionsSheet : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(message: Message): MessageOptionsSheet {
            val sheet = MessageOptionsSheet()
            sheet.arguments = Bundle().apply { putParcelable("MESSAGE", message) }
            return sheet
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_message_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message = arguments?.getParcelable<Message>("MESSAGE") ?: return
        val messageFragment = requireParentFragment() as MessageFragment
        view.findViewById<View>(R.id.txt_option_react).setOnClickListener {
            dismiss()
            messageFragment.openEmojiPicker(requireActivity() as AppCompatActivity, message)
        }
        val reply = view.findViewById<View>(R.id.txt_option_reply)
        reply.visibility = if (message.parentUuid == null && !messageFragment.isReplyMode) View.VISIBLE else View.GONE
        reply.setOnClickListener {
            dismiss()
            messageFragment.openReplyMode(message, "message_options")
        }
        view.findViewById<View>(R.id.txt_option_copy).setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("message", message.text ?: ""))
            showToast(requireActivity(), "Copied")
            dismiss()
        }
    }
}
