/*
 * Stand-in for the meeting SDK's native app engine (outside code that can't be had here): the hub
 * through which the engine reports app-level events (authentication of the SDK app, sign-in and
 * sign-out results, proxy and certificate prompts) to the Java side. The engine calls the sink*
 * methods on the main thread; each hands the event to the listeners registered for it. Here SdkApp
 * and LoginApp report authentication and sign-in results; no proxy or certificate prompt arises,
 * and no disclaimer, age check, second factor or token refresh is asked for.
 */
package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.confapp.CustomizeInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PTUI {
    private static final PTUI instance = new PTUI();
    private final List<IPTUIListener> ptuiListeners = new CopyOnWriteArrayList<>();
    private final List<INotifyZAKListener> zakListeners = new CopyOnWriteArrayList<>();
    private final List<ISDKAuthListener> authListeners = new CopyOnWriteArrayList<>();
    private final List<ILoginDisclaimerShowListener> disclaimerListeners = new CopyOnWriteArrayList<>();

    public interface IPTUIListener {
        void onDataNetworkStatusChanged(boolean connected);

        void onPTAppCustomEvent(int wParam, long lParam);

        /** wParam 0: a sign-in result, 1: a sign-out result; lParam the engine's result code. */
        void onPTAppEvent(int wParam, long lParam);
    }

    public interface INotifyZAKListener {
        void notifyZAKRefreshFailed(int resultCode);
    }

    public interface ISDKAuthListener {
        void onSDKAuth(int err);
    }

    public interface ILoginDisclaimerShowListener {
        void onShowLoginDisclaimerDialog(CustomizeInfo customizeInfo);

        void onShowAgeGatingDialog();

        void onShowSignToJoinOption();

        void onMultiFactorAuthRequest();
    }

    public interface INetworkConnectionListener {
        void onProxySettingNotification(String host, int port);

        void onSSLCertVerifyNotification(VerifyCertEvent event);
    }

    public static PTUI getInstance() {
        return instance;
    }

    public void addPTUIListener(IPTUIListener listener) {
        if (!ptuiListeners.contains(listener)) {
            ptuiListeners.add(listener);
        }
    }

    public void addINotifyZAKListener(INotifyZAKListener listener) {
        if (!zakListeners.contains(listener)) {
            zakListeners.add(listener);
        }
    }

    public void addSDKAuthListener(ISDKAuthListener listener) {
        if (!authListeners.contains(listener)) {
            authListeners.add(listener);
        }
    }

    public void addLoginDisclaimerShowListener(ILoginDisclaimerShowListener listener) {
        if (!disclaimerListeners.contains(listener)) {
            disclaimerListeners.add(listener);
        }
    }

    public void removeLoginDisclaimerShowListener(ILoginDisclaimerShowListener listener) {
        disclaimerListeners.remove(listener);
    }

    /** No proxy or certificate prompt arises here, so the listener is never called. */
    public void setNetworkConnectionListener(INetworkConnectionListener listener) {
    }

    public void sinkSDKAuth(int err) {
        for (ISDKAuthListener l : authListeners) {
            l.onSDKAuth(err);
        }
    }

    public void sinkPTAppEvent(int event, long result) {
        for (IPTUIListener l : ptuiListeners) {
            l.onPTAppEvent(event, result);
        }
    }
}
