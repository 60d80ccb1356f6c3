/*
 * Shows a non-cancelable progress dialog from a shared layout on an activity and tears it down
 * through dismiss. show creates the dialog only when none is held. It first drops a dialog owned
 * by a different activity, so the held dialog always belongs to the latest caller. Because the
 * dialog cannot be cancelled by the user, callers must call dismiss to close it and to free the
 * held activity.
 */
package app.content

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import app.resources.ColorIds
import app.resources.LayoutIds
import app.resources.ViewIds

/**
 * Holds at most one dialog. show() does nothing while one is held for the same activity, so
 * repeated calls never stack dialogs.
 */
object ProgressDialogHelper {

    private var progressDialog: Dialog? = null

    /**
     * Any exception from dismissing is ignored, and the field is still cleared, so a later show
     * builds a fresh dialog.
     */
    fun dismiss() {
        progressDialog?.let {
            try {
                if (it.isShowing)
                    it.dismiss()

            } catch (ex: Exception) {

            }
            progressDialog = null
        }
    }

    fun show(activity: Activity, fullScreen: Boolean? = false) {
        // A finishing activity gets no dialog, and any dialog already held is left as it is.
        if (activity.isFinishing)
            return


        // The identity check relies on setOwnerActivity below; a dialog from another activity is
        // closed before a new one is made.
        if (progressDialog != null && progressDialog?.ownerActivity !== activity)
            dismiss()

        if (progressDialog == null) {
            progressDialog = Dialog(activity)
            progressDialog?.setOwnerActivity(activity)
            val inflate = LayoutInflater.from(activity)
                .inflate(LayoutIds.layout_progress_light, null)
            progressDialog?.let {
                it.setContentView(inflate)
                it.setCancelable(false)
                it.window!!.setBackgroundDrawable(
                    ColorDrawable(android.graphics.Color.TRANSPARENT)
                )
                it.show()

                val relativeLayout =
                    inflate.findViewById<View>(ViewIds.reload_progress_layout) as RelativeLayout
                // Full screen stretches the window to match the parent and gives the layout the
                // progress_background color; otherwise the layout's background is cleared, so only
                // the dialog content shows on a transparent window.
                if (fullScreen!!) {
                    it.window!!.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT
                    )
                    relativeLayout.setBackgroundResource(ColorIds.progress_background)
                    progressDialog!!.window!!.setBackgroundDrawable(
                        ColorDrawable(
                            android.graphics.Color.TRANSPARENT
                        )
                    )
                } else {
                    relativeLayout.setBackgroundResource(0)
                }
            }
        }
    }
}
