/*
 * Hands a message's local video file to ZmMimeTypeUtils.openFile with the given activity. A
 * message without a local path is ignored.
 */
package us.zoom.proguard;

import com.belrozo.videobox.view.mm.MMMessageItem;

import java.io.File;

import us.zoom.libtools.utils.ZmMimeTypeUtils;
import us.zoom.uicommon.activity.ZMActivity;

/** Plays a video message with the device's player. */
public final class VideoMessageViewer {
    private VideoMessageViewer() {
    }

    public static void show(ZMActivity activity, MMMessageItem item) {
        if (item.localFilePath != null) {
            ZmMimeTypeUtils.openFile(activity, new File(item.localFilePath));
        }
    }
}
