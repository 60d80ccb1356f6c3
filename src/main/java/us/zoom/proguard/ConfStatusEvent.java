package us.zoom.proguard;

/** A meeting status change: the engine's command number and its value. */
public class ConfStatusEvent {
    private final int command;
    private final long value;

    public ConfStatusEvent(int command, long value) {
        this.command = command;
        this.value = value;
    }

    public int getCommand() {
        return command;
    }

    public long getValue() {
        return value;
    }
}
