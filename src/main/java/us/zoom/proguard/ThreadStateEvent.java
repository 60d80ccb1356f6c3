package us.zoom.proguard;

/** Posted when a thread screen hands over to the full chat (0) or changes state otherwise. */
public class ThreadStateEvent {
    public final int state;

    public ThreadStateEvent(int state) {
        this.state = state;
    }
}
