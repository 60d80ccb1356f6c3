package com.belrozo.videobox.common.user;

import us.zoom.proguard.ThreadConfigManager;

public final class PTSettingHelper {
    private PTSettingHelper() {
    }

    /** 1: replies show in threads under their message; 0: replies show in the chat's stream. */
    public static int getCommentsDisplayMode() {
        return ThreadConfigManager.getInstance().isEnabled() ? 1 : 0;
    }
}
