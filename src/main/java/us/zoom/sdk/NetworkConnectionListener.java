package us.zoom.sdk;

import us.zoom.core.interfaces.IListener;

/** Hears the engine's proxy and certificate prompts. */
public interface NetworkConnectionListener extends IListener {
    void onProxySettingNotification(ProxySettingHandler handler);

    void onSSLCertVerifyNotification(CertVerifyHandler handler);
}
