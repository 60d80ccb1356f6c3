/*
 * Re-exports nine layout resource ids from R under the same names. ChannelMembersFragment inflates
 * fragment_members through this class.
 */
package app.resources;

import com.sebt.courses.R;

/** Layout ids of the community screens. */
public final class LayoutIds {
    public static final int item_message = R.layout.item_message;
    public static final int item_image = R.layout.item_image;
    public static final int layout_progress_light = R.layout.layout_progress_light;
    public static final int fragment_mentions = R.layout.fragment_mentions;
    public static final int dialog_play_audio = R.layout.dialog_play_audio;
    public static final int fragment_message_actions = R.layout.fragment_message_actions;
    public static final int fragment_recent_files = R.layout.fragment_recent_files;
    public static final int fragment_members = R.layout.fragment_members;
    public static final int dialog_channel_member = R.layout.dialog_channel_member;

    /**
     * The constructor is private, so the class only holds constants and is never instantiated.
     */
    private LayoutIds() {
    }
}
