package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;

/** The meeting user this app is. */
public final class CmmSelfUserHelper {
    private CmmSelfUserHelper() {
    }

    public static CmmUser getMyself() {
        return CmmUserListHelper.getUserList().getMyself();
    }
}
