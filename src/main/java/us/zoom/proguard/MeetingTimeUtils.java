/*
 * Formats a start-to-end span in milliseconds as one localized string showing both dates and
 * times, through Android's DateUtils.
 */
package us.zoom.proguard;

import android.content.Context;
import android.text.format.DateUtils;

public final class MeetingTimeUtils {
    private MeetingTimeUtils() {
    }

    public static CharSequence formatTimeRange(Context context, long startMs, long endMs) {
        return DateUtils.formatDateRange(context, startMs, endMs,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }
}
