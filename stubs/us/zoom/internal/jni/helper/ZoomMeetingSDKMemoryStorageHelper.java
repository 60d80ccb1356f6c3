/*
 * Stand-in for the meeting SDK's native memory storage (outside code that can't be had here), where
 * the licence server's grants (such as the raw-data licence, key 6006) would be kept. The licence
 * server can't be had, so nothing is granted: no key can be read and there is no default licence.
 */
package us.zoom.internal.jni.helper;

public class ZoomMeetingSDKMemoryStorageHelper {
    private static final ZoomMeetingSDKMemoryStorageHelper instance = new ZoomMeetingSDKMemoryStorageHelper();

    public static ZoomMeetingSDKMemoryStorageHelper getInstance() {
        return instance;
    }

    /** Reads a stored flag into out[0]; false when the key holds nothing. */
    public boolean readBoolean(int key, boolean[] out) {
        return false;
    }

    public boolean hasDefaultRawDataLicense() {
        return false;
    }
}
