package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;

/** The meeting user this app is, in a meeting instance of the given kind. */
public final class CmmUserHelper {
    private CmmUserHelper() {
    }

    public static CmmUser getMyself(int confInstType) {
        return ConfMeetingManager.getInstance().getUserList(confInstType).getMyself();
    }
}
