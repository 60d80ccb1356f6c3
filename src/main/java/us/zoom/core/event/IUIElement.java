package us.zoom.core.event;

/** A screen that queued event actions run against. */
public interface IUIElement {
}
