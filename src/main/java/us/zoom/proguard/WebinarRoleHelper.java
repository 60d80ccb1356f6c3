package us.zoom.proguard;

/** The user's role in a webinar. */
public final class WebinarRoleHelper {
    private WebinarRoleHelper() {
    }

    public static boolean isAttendee() {
        return ZoomQAHelper.getQAComponent().isWebinarAttendee();
    }
}
