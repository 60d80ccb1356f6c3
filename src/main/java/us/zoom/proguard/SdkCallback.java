package us.zoom.proguard;

/** The SDK's callbacks for the engine; registered with SdkCallbackRegistry. */
public class SdkCallback {
}
