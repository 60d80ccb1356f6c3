/*
 * Runs the callback at once when no phone call is active. Otherwise it asks the user, and on Join
 * it hangs up every call before running the callback.
 */
package us.zoom.proguard;

import android.content.Context;

import com.belrozo.videobox.sip.server.CmmSIPCallManager;

/** Before a meeting is joined: a phone call in progress is left first (the user confirms). */
public final class ExistingCallChecker {
    private ExistingCallChecker() {
    }

    public interface Callback {
        void onProceed();
    }

    public static void check(Context context, Callback callback) {
        if (!CmmSIPCallManager.getInstance().hasActiveCall()) {
            // The callback is called synchronously, before check returns.
            callback.onProceed();
            return;
        }
        // Cancel only closes the dialog, so the callback is never run for that check.
        new android.app.AlertDialog.Builder(context)
                .setMessage(us.zoom.videomeetings.R.string.zm_msg_end_call_to_join_meeting)
                .setPositiveButton(us.zoom.videomeetings.R.string.zm_btn_join_meeting, (d, w) -> {
                    CmmSIPCallManager.getInstance().hangupAllCalls();
                    callback.onProceed();
                })
                .setNegativeButton(us.zoom.videomeetings.R.string.zm_btn_cancel, null)
                .show();
    }
}
