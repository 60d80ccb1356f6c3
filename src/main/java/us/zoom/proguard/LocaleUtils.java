/*
 * Returns the JVM's current default locale, read fresh on each call.
 */
package us.zoom.proguard;

import java.util.Locale;

public final class LocaleUtils {
    private LocaleUtils() {
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
