package us.zoom.business.buddy;

/** What more is known of a contact than the messenger holds. */
public interface IBuddyExtendInfo {
}
