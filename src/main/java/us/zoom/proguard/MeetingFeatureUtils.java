package us.zoom.proguard;

/** The user's rights on meetings. */
public final class MeetingFeatureUtils {
    private MeetingFeatureUtils() {
    }

    /** A signed-in member of the account may start a meeting. */
    public static boolean canStartMeeting() {
        return MessengerProvider.getZoomMessenger() != null;
    }
}
