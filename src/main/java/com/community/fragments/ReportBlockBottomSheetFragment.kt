/*
 * A bottom sheet that picks one of three confirmations from its arguments (unblock, block or
 * report) and, on confirm, sends the matching API call and shows the outcome in a toast.
 * newInstance stores every input in the arguments bundle, and onViewCreated reads them back and
 * wires the confirm button. done runs the call asynchronously and closes the sheet once any HTTP
 * response arrives.
 */
package com.community.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sebt.courses.R
import models.Channel
import models.Community
import models.Message
import network.ApiClient
import network.ApiService
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import utils.showToast

/** Asks to confirm blocking or unblocking a message's author, or reporting the message; then does it. */
class ReportBlockBottomSheetFragment : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(
            entityModel: Community?,
            channelModel: Channel?,
            messageModel: Message?,
            isProfileReport: Boolean,
            isBlockReport: Boolean,
            isUnblock: Boolean = false
        ): ReportBlockBottomSheetFragment {
            // Inputs go through the arguments bundle rather than fields, so they survive the
            // platform recreating the fragment.
            val sheet = ReportBlockBottomSheetFragment()
            sheet.arguments = Bundle().apply {
                putParcelable("ENTITY", entityModel)
                putParcelable("CHANNEL", channelModel)
                putParcelable("MESSAGE", messageModel)
                putBoolean("IS_PROFILE_REPORT", isProfileReport)
                putBoolean("IS_BLOCK_REPORT", isBlockReport)
                putBoolean("IS_UNBLOCK", isUnblock)
            }
            return sheet
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_report_block, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val channel = arguments?.getParcelable<Channel>("CHANNEL")
        val message = arguments?.getParcelable<Message>("MESSAGE")
        // Comparing with true treats missing arguments as false.
        val block = arguments?.getBoolean("IS_BLOCK_REPORT") == true
        val title = view.findViewById<TextView>(R.id.txt_report_title)
        val text = view.findViewById<TextView>(R.id.txt_report_message)
        val confirm = view.findViewById<TextView>(R.id.btn_report_confirm)
        val api = ApiClient.getClient(false).create(ApiService::class.java)
        // Unblock is checked first, so with both flags set the sheet offers unblocking. With
        // neither flag set it reports the message.
        if (arguments?.getBoolean("IS_UNBLOCK") == true) {
            title.setText(R.string.un_block_user_)
            text.setText(R.string.unblock_user_message)
            confirm.setText(R.string.yes_unblock_them)
            confirm.setOnClickListener {
                // Block and unblock send the channel uuid and the author's uuid. A missing channel
                // or message sends null for these values.
                done(api.unblockUser(channel?.uuid, message?.author?.uuid), getString(R.string.unblocked_success))
            }
        } else if (block) {
            title.setText(R.string.block_user_)
            text.setText(R.string.block_user_message)
            confirm.setText(R.string.yes_block_them)
            confirm.setOnClickListener {
                done(api.blockUser(channel?.uuid, message?.author?.uuid), getString(R.string.blocked_success))
            }
        } else {
            title.text = "Report"
            // A missing author leaves the name blank in the prompt.
            text.text = "Report this message from " + (message?.author?.name ?: "") + " to the channel's admins?"
            confirm.text = "Yes, report it"
            confirm.setOnClickListener {
                done(api.reportMessage(message?.uuid), "Reported. Thank you.")
            }
        }
    }

    /**
     * Retrofit runs the call in the background and delivers the callbacks on the main thread.
     * Their toasts use the activity taken here, at the time of the tap.
     */
    private fun done(call: Call<ResponseBody>, success: String) {
        val activity = requireActivity()
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Any HTTP response, successful or not, closes the sheet. Only 2xx codes show the
                // success text.
                showToast(activity, if (response.isSuccessful) success else "Please try again")
                // The state-loss variant avoids an exception when the response arrives after the
                // activity has saved its state.
                dismissAllowingStateLoss()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A network failure leaves the sheet open, so the user can confirm again.
                showToast(activity, "Please connect to working internet connection")
            }
        })
    }
}
