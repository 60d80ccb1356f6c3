/*
 * Passes a whiteboard link on to ZmActionUtils.openUrl, which starts a VIEW intent for it.
 */
package us.zoom.proguard;

import android.content.Context;

/** Opens a whiteboard's link. */
public final class WhiteboardUtils {
    private WhiteboardUtils() {
    }

    public static void openLink(Context context, String link) {
        ZmActionUtils.openUrl(context, link);
    }
}
