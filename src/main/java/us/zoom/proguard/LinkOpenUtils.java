/*
 * Opens a URL in whatever app handles a view intent, started from a fragment still attached to an
 * activity; a missing handler is reported, not thrown.
 */
package us.zoom.proguard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/** Opens a web page in the browser. */
public final class LinkOpenUtils {
    private LinkOpenUtils() {
    }

    public static void openUrl(Fragment fragment, String url, String title) {
        // A detached fragment cannot start activities, so it and an empty URL end the call
        // quietly.
        if (fragment == null || fragment.getActivity() == null || StringUtils.isEmptyOrNull(url)) {
            return;
        }
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ExceptionReporter.report(e);
        }
    }
}
