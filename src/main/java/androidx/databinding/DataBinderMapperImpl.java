/*
 * Builds the data-binding class for an inflated layout. getDataBinder compares the layout id with
 * each known layout in turn and constructs the matching binding around the given view and
 * component. Each layout maps to exactly one binding class, and the first equal id wins. An id
 * with no entry ends in an exception instead of a null result, so callers get either a usable
 * binding or a failure.
 */
package androidx.databinding;

import android.view.View;

import com.sebt.courses.R;

import databinding.AttachmentItemBinding;
import databinding.ChatBindingImpl;
import databinding.FileItemBinding;
import databinding.FileItemBinding2;
import databinding.FragmentChannelsListBinding;
import databinding.FreeSessionItemBinding;
import databinding.LinkPreviewBinding;
import databinding.MentionsBinding;
import databinding.MessageActionsBinding;
import databinding.MessageItemBindingImpl;
import databinding.PlayAudioDialogBinding;
import databinding.RecentFilesFragmentBinding;

/**
 * Which binding class each data-binding layout gets (a data-binding build generates this map).
 */
public class DataBinderMapperImpl {

    /**
     * The component and view go unchanged into the binding's constructor. The id must be the
     * layout the view was inflated from, because nothing here compares the view's contents with
     * it.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_message) {
            // Names need not match: fragment_message gets ChatBindingImpl and item_message gets
            // MessageItemBindingImpl, so the pairing is read from this chain rather than from the
            // class names.
            return new ChatBindingImpl(component, view);
        } else if (layoutId == R.layout.item_message) {
            return new MessageItemBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_channels_list) {
            return new FragmentChannelsListBinding(component, view);
        } else if (layoutId == R.layout.fragment_mentions) {
            return new MentionsBinding(component, view);
        } else if (layoutId == R.layout.layout_link_loading) {
            return new LinkPreviewBinding(component, view);
        } else if (layoutId == R.layout.free_session_item) {
            return new FreeSessionItemBinding(component, view);
        } else if (layoutId == R.layout.dialog_play_audio) {
            return new PlayAudioDialogBinding(component, view);
        } else if (layoutId == R.layout.attachment_item) {
            return new AttachmentItemBinding(component, view);
        } else if (layoutId == R.layout.fragment_message_actions) {
            return new MessageActionsBinding(component, view);
        } else if (layoutId == R.layout.fragment_recent_files) {
            return new RecentFilesFragmentBinding(component, view);
        } else if (layoutId == R.layout.file_item) {
            return new FileItemBinding(component, view);
        } else if (layoutId == R.layout.file_item2) {
            return new FileItemBinding2(component, view);
        } else if (layoutId == R.layout.fragment_members) {
            return new databinding.MembersFragmentBinding(component, view);
        } else if (layoutId == R.layout.past_session_item) {
            return new databinding.PastSessionItemBinding(component, view);
        } else if (layoutId == R.layout.loader_item) {
            return new databinding.LoaderItemBinding(component, view);
        } else if (layoutId == R.layout.dialog_channel_member) {
            return new databinding.DialogChannelMemberBinding(component, view);
        } else if (layoutId == R.layout.members_item) {
            return new databinding.MembersItemBinding(component, view);
        } else if (layoutId == R.layout.participant_item) {
            return new databinding.ParticipantItemBinding(component, view);
        } else if (layoutId == R.layout.sheet_attachment) {
            return new databinding.AttachmentSheetBinding(component, view);
        } else if (layoutId == R.layout.attachment_picker_item) {
            return new databinding.AttachmentPickerItemBinding(component, view);
        } else if (layoutId == R.layout.label_item) {
            return new databinding.LabelItemBinding(component, view);
        } else if (layoutId == R.layout.reaction_item) {
            return new databinding.ReactionItemBinding(component, view);
        }
        // getResourceName only builds the message. If layoutId is not a resource id at all,
        // getResourceName throws Resources.NotFoundException first, and that exception reaches the
        // caller instead.
        throw new IllegalArgumentException("No binding for layout " + view.getResources().getResourceName(layoutId));
    }
}
