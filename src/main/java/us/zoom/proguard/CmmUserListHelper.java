/*
 * Returns the meeting's user list, which the meeting manager builds on first use and then keeps.
 */
package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUserList;

/** The meeting's user list. */
public final class CmmUserListHelper {
    private CmmUserListHelper() {
    }

    public static CmmUserList getUserList() {
        return ConfMeetingManager.getInstance().getMasterUserList();
    }
}
