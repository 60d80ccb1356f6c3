package com.galridex.applicationlevel;

import android.app.Application;

import com.sebt.courses.R;

import org.json.JSONObject;

import utils.UserSession;

/**
 * The app-wide state every screen reaches through getInstance(): the labels the organisation
 * overrides, the signed-in user's identity and the screenshot switches. It is made by the
 * manifest's Application, App; it is no Context itself, since its getUserId() returns the
 * backend's user id, which Context's hidden int getUserId() would clash with.
 */
public class ApplicationLevel {
    private static ApplicationLevel instance;
    private final Application application;
    private boolean blockScreenshotsApp;
    private boolean blockScreenshotsContent;
    private boolean analyticsEnabled;

    public static ApplicationLevel getInstance() {
        return instance;
    }

    private ApplicationLevel(Application application) {
        this.application = application;
    }

    public static class App extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            instance = new ApplicationLevel(this);
        }
    }

    public Application getApplication() {
        return application;
    }

    public UserSession getUserSession() {
        return UserSession.getInstance(application);
    }

    /** The organisation's own wording for a label (settings "labels"), else the app's string. */
    public String getLocalizedString(int resId, String key) {
        JSONObject labels = getUserSession().getSettings().optJSONObject("labels");
        if (labels != null && labels.has(key)) {
            return labels.optString(key);
        }
        return application.getString(resId);
    }

    public String getFormattedString(int resId, String key, Object... args) {
        return String.format(getLocalizedString(resId, key), args);
    }

    public String getOrgId() {
        return application.getString(R.string.org_id);
    }

    public String getUserId() {
        return getUserSession().getUserDetail("userId");
    }

    public String getAuthToken() {
        return getUserSession().getAuthToken();
    }

    public String getDomain() {
        return getUserSession().getString("domain");
    }

    public boolean isScreenshotBlocked() {
        return blockScreenshotsApp;
    }

    public boolean isSecureScreenEnabled() {
        return blockScreenshotsContent;
    }

    public void setBlockScreenshotsApp(boolean block) {
        blockScreenshotsApp = block;
    }

    public void setBlockScreenshotsContent(boolean block) {
        blockScreenshotsContent = block;
    }

    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }

    /** PayU's user-defined field 1: the buyer's user id. */
    public String getUdf1Value() {
        return getUserId();
    }

    /** PayU's user-defined field 3: the organisation the order belongs to. */
    public String getUdf3Value() {
        return getOrgId();
    }
}
