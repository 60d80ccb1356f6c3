package us.zoom.core.event;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the event actions of one screen: at once while the screen is resumed, else when it next is,
 * in the order they came. A named action replaces a queued one of the same name.
 */
public class EventTaskManager {
    private final IUIElement element;
    private final List<Map.Entry<String, EventAction>> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EventTaskManager(IUIElement element) {
        this.element = element;
    }

    public void push(EventAction action) {
        push(action.getName(), action);
    }

    public void push(String name, EventAction action) {
        if (isResumed()) {
            action.run(element);
            return;
        }
        if (name != null) {
            pending.removeIf(queued -> name.equals(queued.getKey()));
        }
        pending.add(new AbstractMap.SimpleEntry<>(name, action));
    }

    /** Runs the event after the events of the current pass. */
    public void pushLater(String name, EventAction action) {
        handler.post(() -> push(name, action));
    }

    /** Runs what was queued while the screen was not resumed. */
    public void onResumed() {
        List<Map.Entry<String, EventAction>> actions = new ArrayList<>(pending);
        pending.clear();
        for (Map.Entry<String, EventAction> queued : actions) {
            queued.getValue().run(element);
        }
    }

    private boolean isResumed() {
        return !(element instanceof Fragment) || ((Fragment) element).isResumed();
    }
}
