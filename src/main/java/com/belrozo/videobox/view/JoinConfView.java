/*
 * Shows an error from joining a meeting in a plain dialog with a single OK button.
 */
package com.belrozo.videobox.view;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import us.zoom.uicommon.activity.ZMActivity;

/** Joining a meeting: its error message. */
public class JoinConfView {
    public static class ErrorMessageDialog extends DialogFragment {
        public static void show(ZMActivity activity, String message) {
            // The message travels in the arguments, not a field, so a dialog that the fragment
            // manager recreates, for example after a rotation, still has it.
            ErrorMessageDialog dialog = new ErrorMessageDialog();
            Bundle args = new Bundle();
            args.putString("message", message);
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), ErrorMessageDialog.class.getName());
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null click listener still closes the dialog on OK; requireArguments throws if the
            // dialog was created without going through show.
            return new AlertDialog.Builder(requireContext()).setMessage(requireArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, null).create();
        }
    }
}
