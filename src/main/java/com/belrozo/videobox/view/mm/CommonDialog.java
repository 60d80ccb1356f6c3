package com.belrozo.videobox.view.mm;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/** The SDK's dialog with a title, an icon and up to two buttons. */
public class CommonDialog extends AppCompatDialog {
    public interface ActionListener {
        void onAction(CommonDialog dialog, int which);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
