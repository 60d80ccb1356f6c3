package us.zoom.proguard;

/** A share a message asks for; only handed on by the rows. */
public class ShareRequest {
}
