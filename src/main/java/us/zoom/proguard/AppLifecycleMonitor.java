package us.zoom.proguard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Follows the host's activities to know whether the app is in the foreground. */
public final class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleMonitor instance = new AppLifecycleMonitor();
    private Application registered;
    private int startedActivities;

    public static AppLifecycleMonitor getInstance() {
        return instance;
    }

    public void register(Application application) {
        if (registered != application) {
            unregister(registered);
            application.registerActivityLifecycleCallbacks(this);
            registered = application;
        }
    }

    public void unregister(Application application) {
        if (application != null && application == registered) {
            application.unregisterActivityLifecycleCallbacks(this);
            registered = null;
            startedActivities = 0;
        }
    }

    public boolean isInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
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
