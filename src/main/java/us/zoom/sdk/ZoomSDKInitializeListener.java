package us.zoom.sdk;

/** Hears the result of ZoomSDK.initialize: errorCode 0 is success, internalErrorCode the engine's. */
public interface ZoomSDKInitializeListener {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);

    void onZoomAuthIdentityExpired();
}
