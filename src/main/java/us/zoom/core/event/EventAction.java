package us.zoom.core.event;

/** A UI event queued for a screen part; it runs against the part once the part is active. */
public abstract class EventAction {
    private final String name;

    public EventAction() {
        this(null);
    }

    /** A named action replaces a queued one of the same name. */
    public EventAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void run(IUIElement target);
}
