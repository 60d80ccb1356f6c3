package events;

import org.greenrobot.eventbus.EventBus;

/** The SDK's event bus: events posted here reach every subscriber of their type. */
public final class EventCenter {
    private static final EventCenter instance = new EventCenter();

    private EventCenter() {
    }

    public static EventCenter getInstance() {
        return instance;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
