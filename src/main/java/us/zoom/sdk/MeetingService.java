package us.zoom.sdk;

/** Starts and joins meetings; ZoomSDK hands it out once the host app is authenticated. */
public interface MeetingService {
    MeetingStatus getMeetingStatus();

    /** The engine's meeting instance went away. */
    void notifyVideoConfInstanceDestroyed();
}
