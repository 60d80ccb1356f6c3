/*
 * Builds small Bundles holding one or two string entries or one int entry, for passing as
 * arguments or results.
 */
package us.zoom.proguard;

import android.os.Bundle;

public final class BundleUtils {
    private BundleUtils() {
    }

    public static Bundle createBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static Bundle createWithStrings(String key1, String value1, String key2, String value2) {
        // The first pair goes through createBundle. If key2 equals key1, value2 replaces value1.
        Bundle bundle = createBundle(key1, value1);
        bundle.putString(key2, value2);
        return bundle;
    }

    public static Bundle createWithInt(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }
}
