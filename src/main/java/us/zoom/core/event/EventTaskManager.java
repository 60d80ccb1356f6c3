package us.zoom.core.event;

import android.os.Handler;
import android.os.Looper;

/** Runs deferred event actions against their UI element on the main thread; push runs next, pushLater after. */
public class EventTaskManager {
    private final IUIElement element;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EventTaskManager(IUIElement element) {
        this.element = element;
    }

    public void push(EventAction action) {
        handler.post(() -> action.run(element));
    }

    public void push(String name, EventAction action) {
        handler.removeCallbacksAndMessages(name);
        handler.postAtTime(() -> action.run(element), name, android.os.SystemClock.uptimeMillis());
    }

    public void pushLater(String name, EventAction action) {
        handler.removeCallbacksAndMessages(name);
        handler.postAtTime(() -> action.run(element), name, android.os.SystemClock.uptimeMillis() + 100);
    }
}
