package us.zoom.proguard;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;

public final class BuddyDisplayUtils {
    private BuddyDisplayUtils() {
    }

    /** The name shown for a contact: the meta info's name if given, else the screen name, else the email. */
    public static String getDisplayName(ZoomBuddy buddy, ZmBuddyMetaInfo metaInfo) {
        if (metaInfo != null && !StringUtils.isEmptyOrNull(metaInfo.getScreenName())) {
            return metaInfo.getScreenName();
        }
        if (buddy == null) {
            return "";
        }
        return StringUtils.isEmptyOrNull(buddy.getScreenName()) ? buddy.getEmail() : buddy.getScreenName();
    }
}
