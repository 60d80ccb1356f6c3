package us.zoom.proguard;

/** One user in a join or leave event. */
public class ConfUserEvent {
    private final long userId;

    public ConfUserEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
