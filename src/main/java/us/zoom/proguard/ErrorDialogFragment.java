/*
 * Shows an error message held in the fragment's arguments, either as a string or as a resource id,
 * with an OK button that can also finish the host activity.
 */
package us.zoom.proguard;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** An error message with an OK button; optionally the screen behind closes with it. */
public class ErrorDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE_RES = "messageRes";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_FINISH = "finishActivityOnDismiss";

    public static ErrorDialogFragment newInstance(int messageRes) {
        return newInstance(messageRes, false);
    }

    public static ErrorDialogFragment newInstance(int messageRes, boolean finishActivityOnDismiss) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        // The arguments go in a Bundle so the message and flag survive the fragment being
        // recreated.
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_RES, messageRes);
        args.putBoolean(ARG_FINISH, finishActivityOnDismiss);
        fragment.setArguments(args);
        return fragment;
    }

    public static ErrorDialogFragment newInstance(String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        // No finish flag is stored here, so this form never closes the activity.
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String message = args.getString(ARG_MESSAGE);
        // A string message wins; the resource id is read only when there is no string.
        if (message == null) {
            message = getString(args.getInt(ARG_MESSAGE_RES));
        }
        // A missing flag reads as false.
        boolean finish = args.getBoolean(ARG_FINISH);
        return new AlertDialog.Builder(requireContext()).setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The activity is looked up at click time, since the fragment may be detached
                    // by then.
                    if (finish && getActivity() != null) {
                        getActivity().finish();
                    }
                }).create();
    }
}
