package us.zoom.sdk;

/** A service of the SDK, handed out by ZoomSDK once the host app is authenticated. */
public interface ZoomUIService {
}
