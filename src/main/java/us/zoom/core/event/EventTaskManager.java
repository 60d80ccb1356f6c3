package us.zoom.core.event;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the event actions of one screen: at once while the screen is resumed, else when it next is.
 * A named action replaces a queued one of the same name.
 */
public class EventTaskManager {
    private final IUIElement element;
    private final List<EventAction> pending = new ArrayList<>();
    private final Map<String, EventAction> named = new LinkedHashMap<>();

    public EventTaskManager(IUIElement element) {
        this.element = element;
    }

    public void push(EventAction action) {
        if (isResumed()) {
            action.run(element);
        } else {
            pending.add(action);
        }
    }

    public void pushNamed(String name, EventAction action) {
        if (isResumed()) {
            action.run(element);
        } else {
            named.put(name, action);
        }
    }

    /** Runs what was queued while the screen was not resumed. */
    public void onResumed() {
        List<EventAction> actions = new ArrayList<>(pending);
        actions.addAll(named.values());
        pending.clear();
        named.clear();
        for (EventAction action : actions) {
            action.run(element);
        }
    }

    private boolean isResumed() {
        return !(element instanceof Fragment) || ((Fragment) element).isResumed();
    }
}
