package us.zoom.sdk;

/** What ZoomSDK.initialize needs: a JWT, or an app key and secret; the rest is optional. */
public class ZoomSDKInitParams {
    public String jwtToken;
    public String appKey;
    public String appSecret;
    /** The web domain, with or without its https:// scheme; null keeps the current one. */
    public String domain;
    public boolean enableLog;
    public int logSize;
    public boolean enableGenerateDump;
    public boolean autoRetryVerifyApp;
    public ZoomSDKRawDataMemoryMode audioRawDataMemoryMode = ZoomSDKRawDataMemoryMode.ZoomSDKRawDataMemoryModeStack;
    public ZoomSDKRawDataMemoryMode videoRawDataMemoryMode = ZoomSDKRawDataMemoryMode.ZoomSDKRawDataMemoryModeStack;
    public ZoomSDKRawDataMemoryMode shareRawDataMemoryMode = ZoomSDKRawDataMemoryMode.ZoomSDKRawDataMemoryModeStack;
    public AppLocal appLocal;
}
