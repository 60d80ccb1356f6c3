/*
 * Keeps listeners without duplicates, in the order they were added, with all four methods
 * synchronized on the same instance so that adds and removes from other threads wait for each
 * other.
 */
package us.zoom.core.data;

import java.util.ArrayList;
import java.util.List;

import us.zoom.core.interfaces.IListener;

/** Listeners of one kind, each held once, in the order added. */
public class ListenerList {
    private final List<IListener> listeners = new ArrayList<>();

    public synchronized void add(IListener listener) {
        // A null listener, or one already held, is ignored, so adding twice never calls it twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void remove(IListener listener) {
        listeners.remove(listener);
    }

    public synchronized IListener[] getAll() {
        // The array is a new snapshot, so a listener that removes itself while being called does
        // not disturb a loop over it.
        return listeners.toArray(new IListener[0]);
    }

    public synchronized int size() {
        return listeners.size();
    }
}
