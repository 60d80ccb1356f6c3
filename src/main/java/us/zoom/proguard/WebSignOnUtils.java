/*
 * Counts the user as signed on when MessengerProvider returns a messenger and that messenger
 * returns a self user.
 */
package us.zoom.proguard;

import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

public final class WebSignOnUtils {
    private WebSignOnUtils() {
    }

    /** Signed in to the messenger. */
    public static boolean isSignedOn() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger != null && messenger.getMyself() != null;
    }
}
