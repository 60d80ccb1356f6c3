/*
 * Keeps one SdkDelegate in a static field; each register replaces the last.
 */
package us.zoom.proguard;

public final class SdkDelegateRegistry {
    private static SdkDelegate delegate;

    private SdkDelegateRegistry() {
    }

    public static void register(SdkDelegate sdkDelegate) {
        delegate = sdkDelegate;
    }
}
