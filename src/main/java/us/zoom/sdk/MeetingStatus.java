/*
 * Lists the meeting states, of which only the idle one is defined.
 */
package us.zoom.sdk;

public enum MeetingStatus {
    MEETING_STATUS_IDLE
}
