/*
 * Shows an indeterminate ProgressDialog as a DialogFragment under a fixed tag. show skips showing
 * when findInstance already finds a fragment under that tag.
 */
package us.zoom.proguard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import us.zoom.uicommon.activity.ZMActivity;

/** A waiting spinner over the screen. */
public class ZmLoadingDialog extends DialogFragment {
    /**
     * The class's full name serves as the tag, and show and findInstance must use the same value
     * to find each other's fragment.
     */
    private static final String TAG = ZmLoadingDialog.class.getName();

    public static void show(ZMActivity activity) {
        if (activity != null && findInstance(activity) == null) {
            new ZmLoadingDialog().show(activity.getSupportFragmentManager(), TAG);
        }
    }

    public static ZmLoadingDialog findInstance(ZMActivity activity) {
        // This returns null when no fragment carries the tag.
        return (ZmLoadingDialog) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setIndeterminate(true);
        return dialog;
    }
}
