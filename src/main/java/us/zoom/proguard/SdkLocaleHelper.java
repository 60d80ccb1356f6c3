package us.zoom.proguard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import us.zoom.libtools.storage.PreferenceUtil;

/** The language of the SDK's screens: the one the host set, kept, else the device's. */
public final class SdkLocaleHelper {
    private static final String KEY_SDK_LOCALE = "sdk_locale";

    private SdkLocaleHelper() {
    }

    public static Locale getLocale(Context context) {
        String tag = PreferenceUtil.readStringValue(KEY_SDK_LOCALE, null);
        if (tag != null) {
            return Locale.forLanguageTag(tag);
        }
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** Keeps the locale and applies it to the context's resources; null goes back to the device's. */
    public static void setLocale(Context context, Locale locale) {
        PreferenceUtil.saveStringValue(KEY_SDK_LOCALE, locale == null ? null : locale.toLanguageTag());
        Locale applied = locale != null ? locale : Resources.getSystem().getConfiguration().getLocales().get(0);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(applied);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
