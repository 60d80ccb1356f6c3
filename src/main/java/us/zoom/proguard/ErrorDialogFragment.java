package us.zoom.proguard;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** Tells of an error, with an OK button. */
public class ErrorDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    public static ErrorDialogFragment newInstance(int messageResId) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString(ARG_TEXT) != null ? requireArguments().getString(ARG_TEXT)
                        : getText(requireArguments().getInt(ARG_MESSAGE)))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private static final String ARG_TEXT = "text";
    private static final String ARG_FINISH = "finishActivityOnDismiss";

    /** The error; with finishActivityOnDismiss the screen behind closes with it. */
    public static ErrorDialogFragment newInstance(int messageResId, boolean finishActivityOnDismiss) {
        ErrorDialogFragment fragment = newInstance(messageResId);
        fragment.requireArguments().putBoolean(ARG_FINISH, finishActivityOnDismiss);
        return fragment;
    }

    public static ErrorDialogFragment newInstance(String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDismiss(@androidx.annotation.NonNull android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getArguments() != null && getArguments().getBoolean(ARG_FINISH) && getActivity() != null) {
            getActivity().finish();
        }
    }
}
