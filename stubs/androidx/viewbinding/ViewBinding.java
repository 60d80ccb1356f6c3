/*
 * Stand-in for androidx.viewbinding (not served here): the interface every generated view
 * binding implements, with the one member the bindings call.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
