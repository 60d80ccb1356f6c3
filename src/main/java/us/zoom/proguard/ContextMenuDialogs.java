/*
 * Shows a context menu as a dialog. The builder fills the fragment's fields, build hands back that
 * same fragment, and onCreateDialog turns those fields into an AlertDialog whose row clicks go to
 * the listener.
 */
package us.zoom.proguard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** A menu shown as a dialog: a title view over the adapter's rows. */
public class ContextMenuDialogs extends DialogFragment {
    private Context context;
    private View titleView;
    private ContextMenuAdapter<?> adapter;
    private ContextMenuClickListener listener;

    public static class ContextMenuBuilder {
        private final ContextMenuDialogs dialog = new ContextMenuDialogs();

        public ContextMenuBuilder(Context context) {
            dialog.context = context;
        }

        public ContextMenuBuilder setTitleView(View titleView) {
            dialog.titleView = titleView;
            return this;
        }

        /**
         * The adapter and listener are set together; a null listener leaves the rows clickable but
         * unanswered.
         */
        public ContextMenuBuilder setAdapter(ContextMenuAdapter<?> adapter, ContextMenuClickListener listener) {
            dialog.adapter = adapter;
            dialog.listener = listener;
            return this;
        }

        public ContextMenuDialogs build() {
            return dialog;
        }
    }

    public void show(FragmentManager fm) {
        show(fm, ContextMenuDialogs.class.getName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The context given to the builder is used first; the fragment's own context is the
        // fallback when none was given.
        AlertDialog.Builder builder = new AlertDialog.Builder(context != null ? context : requireContext());
        if (titleView != null) {
            builder.setCustomTitle(titleView);
        }
        if (adapter != null) {
            // A row click reports a null view and the row's position in the adapter, counted from
            // 0; the list dialog then closes.
            builder.setAdapter(adapter, (d, which) -> {
                if (listener != null) {
                    listener.onContextMenuClick(null, which);
                }
            });
        }
        return builder.create();
    }
}
