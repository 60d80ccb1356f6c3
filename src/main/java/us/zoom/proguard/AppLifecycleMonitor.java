/*
 * Tracks whether any activity of the registered application is started, as a process-wide
 * singleton set as that application's lifecycle callbacks. onActivityStarted and onActivityStopped
 * add activities to a set and remove them, and isInForeground is true while the set is non-empty;
 * the other callbacks do nothing. register moves the callbacks to a new application and drops the
 * old registration first.
 */
package us.zoom.proguard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/** Follows the host's activities to know whether the app is in the foreground. */
public final class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleMonitor instance = new AppLifecycleMonitor();
    private Application registered;
    /**
     * A set rather than a counter means a repeated start, or a stop for an activity never seen,
     * cannot throw the answer off.
     */
    private final Set<Activity> startedActivities = new HashSet<>();

    public static AppLifecycleMonitor getInstance() {
        return instance;
    }

    public void register(Application application) {
        // Registering the same application again does nothing, so callbacks never arrive twice.
        if (registered != application) {
            // unregister ignores null, so the first register goes straight on; for a real switch
            // it also empties the set, and isInForeground stays false until an activity of the new
            // application starts.
            unregister(registered);
            application.registerActivityLifecycleCallbacks(this);
            registered = application;
        }
    }

    public void unregister(Application application) {
        if (application != null && application == registered) {
            application.unregisterActivityLifecycleCallbacks(this);
            registered = null;
            startedActivities.clear();
        }
    }

    public boolean isInForeground() {
        return !startedActivities.isEmpty();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities.remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
