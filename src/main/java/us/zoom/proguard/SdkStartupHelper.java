/*
 * Initializes the Mainboard through a single shared instance.
 */
package us.zoom.proguard;

import com.belrozo.videobox.mainboard.Mainboard;

/** Starts the engine that VideoBoxApplication.initializeForSDK loaded. */
public final class SdkStartupHelper {
    private static final SdkStartupHelper instance = new SdkStartupHelper();

    public static SdkStartupHelper getInstance() {
        return instance;
    }

    public void start() {
        Mainboard mainboard = Mainboard.getMainboard();
        // Skipped when there is no mainboard yet or it is already initialized, so repeat calls do
        // nothing.
        if (mainboard != null && !mainboard.isInitialized()) {
            mainboard.initialize();
        }
    }
}
