/*
 * Stand-in for the meeting SDK's native app engine (outside code that can't be had here): the sink
 * through which the engine tells the SDK facade that its sign-in token expired or that the meeting
 * instance went away; each Notify_* call reaches the registered listeners.
 */
package com.belrozo.videobox.ptapp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PTAppAPI4SDKSinkUI {
    private static final PTAppAPI4SDKSinkUI instance = new PTAppAPI4SDKSinkUI();
    private final List<IPTAppAPI4SDKSinkUIListener> listeners = new CopyOnWriteArrayList<>();

    public interface IPTAppAPI4SDKSinkUIListener {
        void Notify_AuthTokenExpiredNotification();

        void Notify_VideoConfInstanceDestroyed();
    }

    public static PTAppAPI4SDKSinkUI getInstance() {
        return instance;
    }

    public void addListener(IPTAppAPI4SDKSinkUIListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void Notify_AuthTokenExpiredNotification() {
        for (IPTAppAPI4SDKSinkUIListener l : listeners) {
            l.Notify_AuthTokenExpiredNotification();
        }
    }

    public void Notify_VideoConfInstanceDestroyed() {
        for (IPTAppAPI4SDKSinkUIListener l : listeners) {
            l.Notify_VideoConfInstanceDestroyed();
        }
    }
}
