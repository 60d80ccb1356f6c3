/*
 * Shows a dismiss-only alert whose title and text travel in the fragment's arguments Bundle.
 */
package us.zoom.proguard;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** A titled text with an OK button: the dialogs that only tell something. */
public class TextDialogFragment extends DialogFragment {
    static void show(FragmentManager fm, String tag, String title, String text) {
        TextDialogFragment fragment = new TextDialogFragment();
        // The strings go in arguments rather than fields because the framework rebuilds the
        // fragment from its arguments after recreation, where fields would be lost.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        fragment.setArguments(args);
        fragment.show(fm, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The null listener on OK is enough, since AlertDialog dismisses itself when a button is
        // pressed.
        return new AlertDialog.Builder(requireContext()).setTitle(requireArguments().getString("title"))
                .setMessage(requireArguments().getString("text")).setPositiveButton(android.R.string.ok, null).create();
    }
}
