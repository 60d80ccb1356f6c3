package com.belrozo.videobox;

import android.content.Context;

import com.galridex.applicationlevel.ApplicationLevel;

/** The meeting SDK's view of the app it runs in. */
public final class VideoBoxApplication {
    private VideoBoxApplication() {
    }

    public static Context getNonNullInstance() {
        return ApplicationLevel.getInstance().getApplication();
    }
}
