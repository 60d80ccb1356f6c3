package us.zoom.proguard;

import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

public final class ContactUtil {
    private ContactUtil() {
    }

    /** A chat the signed-in messenger holds. */
    public static boolean isSessionSupported(String sessionId) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger != null && messenger.getSessionById(sessionId) != null;
    }
}
