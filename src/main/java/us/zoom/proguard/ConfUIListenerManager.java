/*
 * Keeps registered listeners in one list and the command types each asked for in a parallel list,
 * where index i of one belongs to index i of the other. Each sender first picks the matching
 * listeners under the class lock, then calls them outside it. A listener may therefore register or
 * remove listeners while handling an event.
 */
package us.zoom.proguard;

import androidx.fragment.app.Fragment;

import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The meeting's UI-event hub: the engine's events go to each registered listener that asked for their command type. */
public final class ConfUIListenerManager {
    private static final List<ConfUIProxy<?>> listeners = new ArrayList<>();
    private static final List<Set<ZmConfUICmdType>> types = new ArrayList<>();

    private ConfUIListenerManager() {
    }

    public static synchronized void addListener(Fragment owner, ZmUISessionType sessionType, ConfUIProxy<?> listener,
            HashSet<ZmConfUICmdType> commandTypes) {
        // Both lists grow together. The same listener may be added more than once, each time with
        // its own type set.
        listeners.add(listener);
        types.add(commandTypes);
    }

    public static synchronized void removeListener(Fragment owner, ZmUISessionType sessionType, ConfUIProxy<?> listener,
            HashSet<ZmConfUICmdType> commandTypes, boolean all) {
        // Removes only the first match, or every match when all is true. A listener that was never
        // added leaves both lists unchanged. Removing at the same index in both lists keeps them
        // aligned.
        int index = listeners.indexOf(listener);
        while (index >= 0) {
            listeners.remove(index);
            types.remove(index);
            index = all ? listeners.indexOf(listener) : -1;
        }
    }

    private static synchronized List<ConfUIProxy<?>> listenersFor(ZmConfUICmdType type) {
        List<ConfUIProxy<?>> result = new ArrayList<>();
        for (int i = 0; i < listeners.size(); i++) {
            // A null type set subscribes the listener to every command type.
            if (types.get(i) == null || types.get(i).contains(type)) {
                result.add(listeners.get(i));
            }
        }
        return result;
    }

    /** The engine posts a UI command. */
    public static <D> void sendCommand(ZmConfUICmdType type, D data) {
        // Iterates a fresh copy, so registration changes made during delivery do not affect this
        // round.
        for (ConfUIProxy<?> listener : listenersFor(type)) {
            listener.handleUICommand(new ConfUICommand<>(type, data));
        }
    }

    /** The engine tells of users joining (0) or leaving (1). */
    public static void sendUserEvents(int eventType, List<ConfUserEvent> users) {
        for (ConfUIProxy<?> listener : listenersFor(ZmConfUICmdType.USER_EVENTS)) {
            // Each subscribed listener receives the same event type and user list.
            listener.onUserEvents(1, false, eventType, users);
        }
    }

    public static void sendUserStatusChanged(int status, long userId) {
        for (ConfUIProxy<?> listener : listenersFor(ZmConfUICmdType.USER_STATUS_CHANGED)) {
            // Only listeners subscribed to USER_STATUS_CHANGED, or to all types, are told.
            listener.onUserStatusChanged(1, status, userId, 0);
        }
    }
}
