package com.belrozo.videobox.util;

import android.app.NotificationManager;
import android.content.Context;

/** The notifications the SDK posts for new chat messages, one per chat (tagged by its id). */
public final class NotificationMgr {
    private NotificationMgr() {
    }

    public static void cancelSessionNotification(Context context, String sessionId) {
        if (context == null || sessionId == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(sessionId, 0);
        }
    }
}
