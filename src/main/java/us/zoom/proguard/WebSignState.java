package us.zoom.proguard;

import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

/** Whether the user is signed on to the chat: the messenger is there and connected. */
public final class WebSignState {
    private WebSignState() {
    }

    public static boolean isSignedOn() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger != null && messenger.isConnectionGood();
    }
}
