/*
 * Keeps one SdkCallback in a static field; each register replaces the last.
 */
package us.zoom.proguard;

public final class SdkCallbackRegistry {
    private static SdkCallback callback;

    private SdkCallbackRegistry() {
    }

    public static void register(SdkCallback sdkCallback) {
        callback = sdkCallback;
    }
}
