package us.zoom.core.event;

/** A screen part that queued UI events (EventAction) run against. */
public interface IUIElement {
}
