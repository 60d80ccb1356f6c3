package us.zoom.proguard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import us.zoom.uicommon.activity.ZMActivity;

/** Titles of the SDK's dialogs. */
public final class DialogTitleHelper {
    private DialogTitleHelper() {
    }

    public static View createTitleView(Context context, String subtitle, String title) {
        TextView view = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad / 2);
        view.setTextSize(18);
        view.setText(subtitle == null ? title : title + "\n" + subtitle);
        return view;
    }

    public static void showDialog(ZMActivity activity, int titleRes, int messageRes, int buttonRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialogHelper.Builder(activity).setTitle(activity.getString(titleRes)).setMessage(messageRes)
                .setPositiveButton(buttonRes, null).create().show();
    }
}
