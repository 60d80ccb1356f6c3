/*
 * Returns the signed-in messenger's notification settings manager, or null while MessengerProvider
 * has no messenger, so callers must check.
 */
package us.zoom.proguard;

import com.belrozo.videobox.ptapp.mm.NotificationSettingMgr;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

public final class NotificationSettingUtils {
    private NotificationSettingUtils() {
    }

    public static NotificationSettingMgr getMgr() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger == null ? null : messenger.getNotificationSettingMgr();
    }
}
