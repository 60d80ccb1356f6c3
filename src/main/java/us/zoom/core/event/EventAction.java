package us.zoom.core.event;

/** Work deferred until a UI element can take it; a name lets a later push replace an earlier one. */
public abstract class EventAction {
    private final String name;

    public EventAction() {
        this(null);
    }

    public EventAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void run(IUIElement target);
}
