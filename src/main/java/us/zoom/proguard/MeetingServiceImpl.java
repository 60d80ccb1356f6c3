/*
 * Answers the SDK's meeting service with a fixed idle status, so callers such as
 * MeetingStateUtil.isInMeeting see no meeting running; the destroy notice does nothing.
 */
package us.zoom.proguard;

import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;

public class MeetingServiceImpl implements MeetingService {
    private final ZoomSDK sdk;

    public MeetingServiceImpl(ZoomSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public MeetingStatus getMeetingStatus() {
        // The engine stand-in holds no meetings.
        return MeetingStatus.MEETING_STATUS_IDLE;
    }

    @Override
    public void notifyVideoConfInstanceDestroyed() {
    }
}
