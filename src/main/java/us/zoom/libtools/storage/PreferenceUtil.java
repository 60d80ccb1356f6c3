package us.zoom.libtools.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrozo.videobox.VideoBoxApplication;

/** The SDK's own saved flags. */
public final class PreferenceUtil {
    private static final String PREFS = "videobox_prefs";

    private PreferenceUtil() {
    }

    private static SharedPreferences prefs() {
        return VideoBoxApplication.getNonNullInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean readBooleanValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void saveBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
