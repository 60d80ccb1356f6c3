package us.zoom.proguard;

import com.belrozo.videobox.ptapp.ZmPTApp;

/** Whether a user is signed in to the engine. */
public final class LoginStateHelper {
    private LoginStateHelper() {
    }

    public static boolean isLoggedIn() {
        return ZmPTApp.getInstance().getLoginApp().isLoggedIn();
    }
}
