package com.belrozo.videobox;

import android.content.Context;

import com.belrozo.videobox.mainboard.Mainboard;
import com.galridex.applicationlevel.ApplicationLevel;

/** The meeting SDK's view of the app it runs in. */
public final class VideoBoxApplication {
    private VideoBoxApplication() {
    }

    public static Context getNonNullInstance() {
        return ApplicationLevel.getInstance().getApplication();
    }

    private static Context sdkContext;

    /** The application context the host gave the SDK. */
    public static void setZoomSDKApplicationContext(Context context) {
        sdkContext = context;
    }

    /** The SDK's context: the host's, once it initialized the SDK, else the app's. */
    public static Context getGlobalContext() {
        return sdkContext != null ? sdkContext : getNonNullInstance();
    }

    /**
     * Loads the engine for the SDK. The engine stand-in writes no log files or dumps and has no
     * translations of its own, so the log, dump and language settings are not passed on.
     */
    public static void initializeForSDK(Context context, boolean enableLog, int logSize, int language,
                                        boolean enableGenerateDump) {
        Mainboard.load();
    }

    public static void unInitializeForSDK() {
        Mainboard.unload();
    }
}
