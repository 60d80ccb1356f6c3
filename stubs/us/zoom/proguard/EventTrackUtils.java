/*
 * Stand-in for the meeting SDK's usage analytics (outside code): events are kept in memory only.
 */
package us.zoom.proguard;

import java.util.ArrayList;
import java.util.List;

public final class EventTrackUtils {
    private static final List<int[]> events = new ArrayList<>();

    private EventTrackUtils() {
    }

    public static synchronized void trackEvent(int category, int action, int location) {
        events.add(new int[] {category, action, location});
    }
}
