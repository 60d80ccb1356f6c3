package us.zoom.sdk;

/** The language of the SDK's screens; the engine gets its ordinal. */
public enum AppLocal {
    LOCAL_DEFAULT
}
