package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.fragment.MMSelectRecentSessionAndBuddyFragment;

public final class FragmentDialogHelper {
    private FragmentDialogHelper() {
    }

    /** Shows the picker as a dialog; its result goes to the screen that built it. */
    public static void show(FragmentManager fragmentManager, String tag,
                            MMSelectRecentSessionAndBuddyFragment.SelectRecentSessionBuilder builder) {
        builder.build().show(fragmentManager, tag);
    }
}
