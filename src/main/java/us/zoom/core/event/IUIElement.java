package us.zoom.core.event;

/** A screen element that deferred meeting events run against. */
public interface IUIElement {
}
