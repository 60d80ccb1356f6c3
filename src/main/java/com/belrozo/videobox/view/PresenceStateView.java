/*
 * Draws a contact's presence as a coloured dot, looked up afresh from the messenger on each
 * refresh. setState and setDarkMode only store their values, so refresh must be called after them
 * for the dot to change.
 */
package com.belrozo.videobox.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import us.zoom.proguard.MessengerProvider;

/** A contact's presence as a dot: green available, amber away, grey offline. */
public class PresenceStateView extends AppCompatImageView {
    private ZmBuddyMetaInfo state;
    private boolean darkMode;
    private int presence = -1;

    public PresenceStateView(Context context) {
        super(context);
    }

    public PresenceStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void setState(ZmBuddyMetaInfo state) {
        this.state = state;
    }

    /** The presence last shown (0 offline, 1 away, 2 available); -1 before any. */
    public int getPresence() {
        return presence;
    }

    public void refresh() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomBuddy buddy = messenger == null || state == null ? null : messenger.getBuddyWithJID(state.getJid());
        // A missing messenger, state or contact counts as offline, 0.
        presence = buddy == null ? 0 : buddy.getPresence();
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // Size and stroke width are in pixels, so the dot is 24 by 24 pixels whatever the screen
        // density.
        dot.setSize(24, 24);
        // 2 is green, 1 amber, and every other value, 0 included, grey.
        dot.setColor(presence == 2 ? Color.rgb(0x2e, 0xb8, 0x4b) : presence == 1 ? Color.rgb(0xf5, 0xa6, 0x23)
                : Color.GRAY);
        dot.setStroke(2, darkMode ? Color.WHITE : Color.DKGRAY);
        setImageDrawable(dot);
    }
}
