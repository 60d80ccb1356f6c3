package us.zoom.proguard;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.List;

/** A screen's listener for meeting UI events, holding its screen weakly; each hook answers whether it handled the event. */
public abstract class ConfUIProxy<T> {
    protected WeakReference<T> mRef;

    public ConfUIProxy(T target) {
        mRef = new WeakReference<>(target);
    }

    public void setTarget(T target) {
        mRef = new WeakReference<>(target);
    }

    public boolean onChatMessagesReceived(int sessionType, boolean isGroupSession, List<ConfChatMessage> messages) {
        return false;
    }

    public boolean onUserEvents(int providerType, boolean isLargeEvent, int eventType, List<ConfUserEvent> users) {
        return false;
    }

    public <D> boolean handleUICommand(@NonNull ConfUICommand<D> command) {
        return false;
    }

    public boolean onUserStatusChanged(int providerType, int status, long userId, int zoomId) {
        return false;
    }
}
