package us.zoom.core.interfaces;

/** A listener that a ListenerList holds. */
public interface IListener {
}
