/*
 * Holds a group chat's meeting times as nullable boxed seconds plus two flags, all fixed at
 * construction; isValid decides whether the times need checking.
 */
package us.zoom.proguard;

/** A group chat's recurring meeting, times in seconds. */
public class PersistentMeetingInfo {
    private final Long startTime;
    private final Long endTime;
    private final boolean recurring;
    private final boolean noFixedTime;

    public PersistentMeetingInfo(Long startTime, Long endTime, boolean recurring, boolean noFixedTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.recurring = recurring;
        this.noFixedTime = noFixedTime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public boolean isNoFixedTime() {
        return noFixedTime;
    }

    /**
     * Either flag makes it valid alone; otherwise both times must be set and end after start, e.g.
     * 100 to 200 passes, 200 to 200 fails.
     */
    public boolean isValid() {
        return noFixedTime || recurring || (startTime != null && endTime != null && endTime > startTime);
    }
}
