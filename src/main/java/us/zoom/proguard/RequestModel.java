package us.zoom.proguard;

/** A request a message carries (an app's form); only handed on by the rows. */
public class RequestModel {
}
