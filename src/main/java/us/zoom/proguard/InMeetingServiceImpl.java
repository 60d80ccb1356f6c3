/*
 * Implements the SDK's InMeetingService without declaring any members of its own.
 */
package us.zoom.proguard;

import us.zoom.sdk.InMeetingService;

public class InMeetingServiceImpl implements InMeetingService {
}
