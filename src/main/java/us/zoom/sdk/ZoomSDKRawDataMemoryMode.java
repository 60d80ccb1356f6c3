package us.zoom.sdk;

/** Where raw audio, video and share data are handed to the host: on the stack or in heap memory. */
public enum ZoomSDKRawDataMemoryMode {
    ZoomSDKRawDataMemoryModeStack,
    ZoomSDKRawDataMemoryModeHeap
}
