/*
 * Implements the SDK's pre-meeting service, keeping the ZoomSDK it was built with.
 */
package us.zoom.proguard;

import us.zoom.sdk.PreMeetingService;
import us.zoom.sdk.ZoomSDK;

public class PreMeetingServiceImpl implements PreMeetingService {
    private final ZoomSDK sdk;

    public PreMeetingServiceImpl(ZoomSDK sdk) {
        this.sdk = sdk;
    }
}
