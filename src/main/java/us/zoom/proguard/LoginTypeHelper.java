package us.zoom.proguard;

import com.belrozo.videobox.ptapp.ZmPTApp;

/** The kind of the engine's kept sign-in: 100 account and password, 101 single sign-on. */
public final class LoginTypeHelper {
    private LoginTypeHelper() {
    }

    public static int getLoginType() {
        return ZmPTApp.getInstance().getLoginApp().getLoginType();
    }
}
