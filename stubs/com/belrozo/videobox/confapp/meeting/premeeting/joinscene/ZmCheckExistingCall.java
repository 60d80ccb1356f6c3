/*
 * Stand-in for the meeting SDK's conference engine (outside code that can't be had here):
 * joining a meeting by its number. The stand-in has no meetings to join; it keeps the numbers
 * asked for, in order.
 */
package com.belrozo.videobox.confapp.meeting.premeeting.joinscene;

import java.util.ArrayList;
import java.util.List;

import us.zoom.uicommon.activity.ZMActivity;

public class ZmCheckExistingCall {
    private static final List<Long> joined = new ArrayList<>();

    public ZmCheckExistingCall(ZMActivity activity, long meetingNo) {
        joined.add(meetingNo);
    }
}
