package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.VideoBoxApplication;

/** Tells that a permission was refused for good, so it must be granted in the settings. */
public final class PermissionDeniedDialog {
    private PermissionDeniedDialog() {
    }

    public static void showDialog(FragmentManager fm, String permission) {
        TextDialogFragment.show(fm, PermissionDeniedDialog.class.getName(), null,
                VideoBoxApplication.getNonNullInstance().getString(us.zoom.videomeetings.R.string.zm_msg_permission_denied, permission));
    }
}
