/*
 * Holds a proxy host and port set by the app and hands them back through the SDK's proxy handler
 * getters; unset, they read null and 0.
 */
package us.zoom.proguard;

import us.zoom.sdk.ProxySettingHandler;

public class ProxySettingHandlerImpl implements ProxySettingHandler {
    private String proxyHost;
    private int proxyPort;

    public void setProxyHost(String host) {
        proxyHost = host;
    }

    public void setProxyPort(int port) {
        proxyPort = port;
    }

    @Override
    public String getProxyHost() {
        return proxyHost;
    }

    @Override
    public int getProxyPort() {
        return proxyPort;
    }
}
