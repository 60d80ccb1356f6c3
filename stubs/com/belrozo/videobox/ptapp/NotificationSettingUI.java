/*
 * Stand-in for the meeting SDK's native messenger engine (outside code that can't be had here):
 * the hub that hands the engine's notification-setting callbacks to every registered listener.
 */
package com.belrozo.videobox.ptapp;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingUI {
    public interface INotificationSettingUIListener {
        void OnMUCSettingUpdated(List<String> sessionIds);

        void OnUnreadBadgeSettingUpdated();

        void OnChannelsUnreadBadgeSettingUpdated(List<String> sessionIds);
    }

    public static class SimpleNotificationSettingUIListener implements INotificationSettingUIListener {
        @Override
        public void OnMUCSettingUpdated(List<String> sessionIds) {
        }

        @Override
        public void OnUnreadBadgeSettingUpdated() {
        }

        @Override
        public void OnChannelsUnreadBadgeSettingUpdated(List<String> sessionIds) {
        }
    }

    private static final NotificationSettingUI instance = new NotificationSettingUI();
    private final List<INotificationSettingUIListener> listeners = new ArrayList<>();

    public static NotificationSettingUI getInstance() {
        return instance;
    }

    public void addListener(INotificationSettingUIListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(INotificationSettingUIListener listener) {
        listeners.remove(listener);
    }

    /** The engine's callback after a group chat's notification setting changed. */
    public void OnMUCSettingUpdated(List<String> sessionIds) {
        for (INotificationSettingUIListener listener : new ArrayList<>(listeners)) {
            listener.OnMUCSettingUpdated(sessionIds);
        }
    }
}
