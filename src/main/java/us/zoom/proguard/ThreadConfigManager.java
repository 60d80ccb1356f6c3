package us.zoom.proguard;

/**
 * The chat's thread settings: replies are grouped in threads under their message, and the
 * thread's first message is labelled "me"/"you" from the reader's side.
 */
public final class ThreadConfigManager {
    private static final ThreadConfigManager instance = new ThreadConfigManager();
    private final boolean enabled = true;
    private final boolean meLabelEnabled = true;

    public static ThreadConfigManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isMeLabelEnabled() {
        return meLabelEnabled;
    }
}
