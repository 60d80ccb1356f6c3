/*
 * Wraps the AndroidX AlertDialog.Builder in a builder whose setters pass each value on and return
 * the wrapper, so calls chain as they would on the original. create hands back the built dialog as
 * a plain Dialog, which the caller then shows, as AlertUtils does.
 */
package us.zoom.proguard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Builds the SDK's alert dialogs. */
public final class AlertDialogHelper {
    private AlertDialogHelper() {
    }

    public static class Builder {
        /**
         * All state lives in this one builder, so each setter behaves as the underlying one does,
         * and a later call to the same setter replaces an earlier one.
         */
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageRes) {
            builder.setMessage(messageRes);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /**
         * A null listener still lets the button close the dialog when tapped; AlertUtils relies on
         * this for its OK button.
         */
        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textRes, listener);
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textRes, listener);
            return this;
        }

        public Dialog create() {
            return builder.create();
        }

        public Builder setTitle(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        /**
         * setCustomTitle puts the view in the title area, in place of any text set through
         * setTitle.
         */
        public Builder setTitleView(android.view.View titleView) {
            builder.setCustomTitle(titleView);
            return this;
        }

        /**
         * The adapter supplies the list rows; the listener gets the tapped position as its which
         * argument, and the tap closes the dialog.
         */
        public Builder setAdapter(android.widget.ListAdapter adapter, DialogInterface.OnClickListener listener) {
            builder.setAdapter(adapter, listener);
            return this;
        }
    }
}
