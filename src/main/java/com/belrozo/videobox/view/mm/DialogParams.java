/*
 * Mutable holder for the settings of a CommonDialog: context, button listener, callback dialog,
 * icon, title, positive and negative button resources, tag, cancelable flag and theme. The
 * constructor makes the dialog cancelable, and the theme starts as ZMDialog_Material_Transparent.
 * Resource ids default to 0 and object fields to null. No setter validates its input.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;

import us.zoom.videomeetings.R;

class DialogParams {
    private Context context;
    private CommonDialog.ActionListener buttonListener;
    private CommonDialog callback;
    private int titleResId;
    private int iconResId;
    private int positiveResId;
    private int negativeResId;
    private Object tag;
    private boolean cancelable;
    /**
     * This default theme is used unless setThemeResId replaces it.
     */
    private int themeResId = R.style.ZMDialog_Material_Transparent;

    DialogParams(Context context) {
        this.context = context;
        // Dialogs are cancelable unless setCancelable(false) is called after construction.
        this.cancelable = true;
    }


    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int resId) {
        titleResId = resId;
    }

    /**
     * Overwrites the icon, title, both button ids and the listener in one call. Any values set
     * earlier through the individual setters are replaced, so call those setters after this one if
     * they should win.
     */
    public void setButtons(int iconResId, int titleResId, int positiveResId, int negativeResId, CommonDialog.ActionListener buttonListener) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.positiveResId = positiveResId;
        this.negativeResId = negativeResId;
        this.buttonListener = buttonListener;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(CommonDialog callback) {
        this.callback = callback;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int resId) {
        iconResId = resId;
    }

    public Context getContext() {
        return context;
    }

    public void setNegativeResId(int resId) {
        negativeResId = resId;
    }

    public Object getTag() {
        return tag;
    }

    public void setThemeResId(int resId) {
        themeResId = resId;
    }

    public CommonDialog getCallback() {
        return callback;
    }

    public void setPositiveResId(int resId) {
        positiveResId = resId;
    }

    public CommonDialog.ActionListener getButtonListener() {
        return buttonListener;
    }

    public int getNegativeResId() {
        return negativeResId;
    }

    public int getThemeResId() {
        return themeResId;
    }

    public int getPositiveResId() {
        return positiveResId;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
