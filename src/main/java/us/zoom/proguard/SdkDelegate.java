package us.zoom.proguard;

/** What the engine calls on the SDK's side; registered with SdkDelegateRegistry. */
public class SdkDelegate {
}
