/*
 * Stand-in for the meeting SDK's native engine bootstrap (outside code that can't be had here):
 * loaded when the host initializes the SDK, initialized when the SDK starts up, gone again after
 * the SDK is uninitialized.
 */
package com.belrozo.videobox.mainboard;

public class Mainboard {
    private static Mainboard mainboard;
    private boolean initialized;

    /** The loaded engine, or null before load and after unload. */
    public static synchronized Mainboard getMainboard() {
        return mainboard;
    }

    public static synchronized void load() {
        if (mainboard == null) {
            mainboard = new Mainboard();
        }
    }

    public static synchronized void unload() {
        mainboard = null;
    }

    public void initialize() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
