/*
 * Runs a message's text through the messenger's data-loss-prevention check, then drives what
 * follows. A policy event builder is created, and the user either confirms in the warning dialog
 * or is stopped by the block dialog. The outcome is stamped on the event and logged by reportEvent
 * or reportCancel.
 */
package us.zoom.proguard;

import android.content.Context;
import android.content.DialogInterface;

import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import us.zoom.core.helper.ZMLog;
import us.zoom.uicommon.activity.ZMActivity;

/** The account's data-loss-prevention policies applied to a message before it is sent. */
public final class DlpPolicyUtils {
    private static final String TAG = "DlpPolicyUtils";

    private DlpPolicyUtils() {
    }

    public static IMProtos.DlpPolicyCheckResult checkPolicy(String content) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        // The result is null when no messenger is available, so callers must treat null as no
        // check result.
        return messenger == null ? null : messenger.dlpCheckPolicy(content);
    }

    public static IMProtos.DlpPolicyEvent.Builder createEvent(Context context, String policyId, String content,
                                                              String keyword, String sessionId, boolean isGroup) {
        // Only the policy and session ids go on the event here; the message id is added later by
        // reportEvent.
        return new IMProtos.DlpPolicyEvent.Builder().setPolicyID(policyId).setSessionID(sessionId);
    }

    public static void reportEvent(IMProtos.DlpPolicyEvent.Builder event, String messageId) {
        event.setMessageID(messageId);
        ZMLog.i(TAG, "dlp event " + event.getUserActionType() + " " + messageId);
    }

    public static void reportCancel(IMProtos.DlpPolicyEvent.Builder event) {
        // Marks the event with action type 3 before logging.
        event.setUserActionType(3);
        ZMLog.i(TAG, "dlp send cancelled");
    }

    public static void showWarnDialog(ZMActivity activity, String policyName, DialogInterface.OnClickListener onSend,
                                      DialogInterface.OnClickListener onCancel) {
        // Not cancelable: back or a tap outside won't close it, so the user must press OK (onSend)
        // or Cancel (onCancel).
        new AlertDialogHelper.Builder(activity).setTitle(policyName).setCancelable(false)
                .setPositiveButton(android.R.string.ok, onSend)
                .setNegativeButton(android.R.string.cancel, onCancel).create().show();
    }

    public static void showBlockDialog(ZMActivity activity, IMProtos.DlpPolicyEvent.Builder event, String policyName) {
        new AlertDialogHelper.Builder(activity).setTitle(policyName)
                .setPositiveButton(android.R.string.ok, null).create().show();
    }
}
