package us.zoom.proguard;

/** Whether the proxy settings prompt shows as soon as the engine asks for it. */
public final class ProxyDialogSettings {
    private static final ProxyDialogSettings instance = new ProxyDialogSettings();
    private boolean showImmediatelyIfNeeded;

    public static ProxyDialogSettings getInstance() {
        return instance;
    }

    public void setShowImmediatelyIfNeeded(boolean showImmediately) {
        showImmediatelyIfNeeded = showImmediately;
    }
}
