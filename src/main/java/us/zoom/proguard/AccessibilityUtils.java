/*
 * Tells whether a spoken-feedback service is running and makes a view speak a string resource; a
 * null context gives false and a null view does nothing.
 */
package us.zoom.proguard;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

/** Spoken-feedback helpers. */
public final class AccessibilityUtils {
    private AccessibilityUtils() {
    }

    public static boolean isSpokenFeedbackEnabled(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // An enabled service alone is not enough: touch exploration must also be on, as it is
        // while a screen reader runs.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public static void announceForAccessibility(View view, int textRes) {
        if (view != null) {
            view.announceForAccessibility(view.getContext().getString(textRes));
        }
    }
}
