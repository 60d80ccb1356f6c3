/*
 * Opens a message's downloaded video through ZmMimeTypeUtils.openFile, using the activity of the
 * manager's first fragment. Nothing happens without a local path or any fragment.
 */
package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.view.mm.MMMessageItem;

import java.io.File;

import us.zoom.libtools.utils.ZmMimeTypeUtils;

/** Plays a video message on a large screen. */
public final class VideoMessageDialog {
    private VideoMessageDialog() {
    }

    public static void show(FragmentManager fm, MMMessageItem item) {
        if (item.localFilePath != null && fm.getFragments().size() > 0) {
            ZmMimeTypeUtils.openFile(fm.getFragments().get(0).requireActivity(), new File(item.localFilePath));
        }
    }
}
