package us.zoom.proguard;

/** Posted when the list of a chat's threads has to be loaded again. */
public class ThreadListChangedEvent {
}
