package us.zoom.sdk;

/** The proxy that the engine asks the user's settings for. */
public interface ProxySettingHandler {
    String getProxyHost();

    int getProxyPort();
}
