/*
 * Shows the legal notice dialog under a tag built from a key, and find looks it up under that tag.
 * As a result, show adds nothing while a dialog with the same key is present.
 */
package us.zoom.proguard;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import us.zoom.videomeetings.R;

/** The meeting's legal notice as a dialog, kept under a key so that it can be found again. */
public final class LegalNoticeDialogHelper {
    private LegalNoticeDialogHelper() {
    }

    private static String tag(int key) {
        // Key 2 gives the tag LegalNoticeDialog2; each key has its own dialog.
        return "LegalNoticeDialog" + key;
    }

    public static void show(FragmentManager fm, int key, int titleId, int noticeId) {
        if (fm == null || find(fm, key) != null) {
            return;
        }
        NoticeDialog dialog = new NoticeDialog();
        Bundle args = new Bundle();
        // The notice id travels in the arguments so it survives recreation.
        args.putInt("noticeId", noticeId);
        dialog.setArguments(args);
        dialog.show(fm, tag(key));
    }

    public static Object find(FragmentManager fm, int key) {
        return fm == null ? null : fm.findFragmentByTag(tag(key));
    }

    public static class NoticeDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The notice id is formatted into the zm_legal_notice_conf string.
            return new AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.zm_legal_notice_conf, requireArguments().getInt("noticeId")))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
