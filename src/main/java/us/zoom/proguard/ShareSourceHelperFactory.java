/*
 * Hands out a new, empty anonymous ZoomSDKShareSourceHelper on each call, and the class itself
 * cannot be instantiated.
 */
package us.zoom.proguard;

import us.zoom.sdk.ZoomSDKShareSourceHelper;

public final class ShareSourceHelperFactory {
    private ShareSourceHelperFactory() {
    }

    public static ZoomSDKShareSourceHelper create() {
        return new ZoomSDKShareSourceHelper() {
        };
    }
}
