package us.zoom.core.event;

/** Work a screen queues to run against itself once it can (when it is resumed). */
public abstract class EventAction {
    private final String name;

    public EventAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void run(IUIElement element);
}
