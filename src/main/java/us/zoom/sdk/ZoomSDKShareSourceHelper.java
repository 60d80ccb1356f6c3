package us.zoom.sdk;

/** Shares content into a meeting; ZoomSDK hands it out without authentication. */
public interface ZoomSDKShareSourceHelper {
}
