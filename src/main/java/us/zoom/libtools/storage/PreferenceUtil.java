/*
 * Reads and writes boolean and string values in one private SharedPreferences file named by NAME,
 * opened from the application's global context on each call, so every caller shares the same store
 * by key.
 */
package us.zoom.libtools.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrozo.videobox.VideoBoxApplication;

/** The meeting SDK's own preferences, in the host app's shared preferences. */
public final class PreferenceUtil {
    private static final String NAME = "videobox_sdk";

    private PreferenceUtil() {
    }

    private static SharedPreferences prefs() {
        return VideoBoxApplication.getGlobalContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveBooleanValue(String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // straight after sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean readBooleanValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void saveStringValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * defValue comes back only when the key is absent; a key stored with another type makes
     * getString throw ClassCastException.
     */
    public static String readStringValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }
}
