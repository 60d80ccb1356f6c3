/*
 * A bottom sheet showing the sheet_share layout. Tapping its share entry sends the message's text
 * to an app picked through the system chooser, then closes the sheet.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sebt.courses.R
import models.Message

/** Sharing a message's text to another app. */
class ActionSheets : BottomSheetDialogFragment() {

    companion object {
        /**
         * The arguments go in a Bundle so the fragment can be recreated with them. Only MESSAGE is
         * read back, in onViewCreated.
         */
        fun newInstance(message: Message, isShare: Boolean, isWallet: Boolean): ActionSheets {
            val sheet = ActionSheets()
            sheet.arguments = Bundle().apply {
                putParcelable("MESSAGE", message)
                putBoolean("IS_SHARE", isShare)
                putBoolean("IS_WALLET", isWallet)
            }
            return sheet
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_share, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message = arguments?.getParcelable<Message>("MESSAGE")
        view.findViewById<View>(R.id.txt_share_message).setOnClickListener {
            val send = Intent(Intent.ACTION_SEND)
            send.type = "text/plain"
            // A missing argument or a null text shares an empty string instead of failing.
            send.putExtra(Intent.EXTRA_TEXT, message?.text ?: "")
            startActivity(Intent.createChooser(send, "Share message"))
            // The sheet is dismissed right after the chooser starts, so it is gone when the user
            // returns.
            dismiss()
        }
    }
}
