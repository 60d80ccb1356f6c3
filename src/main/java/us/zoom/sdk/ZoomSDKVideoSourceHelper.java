package us.zoom.sdk;

/** Feeds the host's own video into a meeting; ZoomSDK hands it out without authentication. */
public class ZoomSDKVideoSourceHelper {
}
