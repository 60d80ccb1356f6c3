/*
 * Copies a message's emoji reactions into a list and gives the pager one page per reaction, each
 * listing who reacted by name. setMessageItem must run first, since the count, the lookups and the
 * pages all read that list; each refresh makes the pager rebuild every page.
 */
package us.zoom.proguard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.mm.MMMessageItem;

import java.util.ArrayList;
import java.util.List;

/** One page per emoji on a message, listing the members who reacted with it. */
public class ReactionEmojiPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Refilled in place by setMessageItem, never reassigned, so its indexes are the page
     * positions.
     */
    private final List<EmojiReaction> reactions = new ArrayList<>();

    public ReactionEmojiPagerAdapter(Context context, FragmentManager fragmentManager) {
        // Only the page on screen is resumed; the context is not kept.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setMessageItem(MMMessageItem messageItem) {
        // Cleared first so a null item or null reactions leaves zero pages.
        reactions.clear();
        if (messageItem != null && messageItem.getEmojiReactions() != null) {
            reactions.addAll(messageItem.getEmojiReactions());
        }
        notifyDataSetChanged();
    }

    /** The page of an emoji; the first page when the emoji is not on the message. */
    public int getEmojiPosition(String key) {
        for (int i = 0; i < reactions.size(); i++) {
            if (reactions.get(i).getEmoji().equals(key)) {
                return i;
            }
        }
        return 0;
    }

    public String getEmoji(int position) {
        return reactions.get(position).getEmoji();
    }

    @Override
    public int getCount() {
        return reactions.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged,
        // since pages are tied only to an index.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        ArrayList<String> names = new ArrayList<>();
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        for (String jid : reactions.get(position).getSenderJids()) {
            // Without a messenger the raw jid is listed in place of a name.
            names.add(messenger == null ? jid : BuddyDisplayUtils.getDisplayName(messenger.getBuddyWithJID(jid), null));
        }
        SendersFragment fragment = new SendersFragment();
        Bundle args = new Bundle();
        // The names travel in the arguments so a page recreated by the pager still has them.
        args.putStringArrayList("names", names);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the names from its arguments in a plain one-line list.
     */
    public static class SendersFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ListView list = new ListView(inflater.getContext());
            list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1,
                    requireArguments().getStringArrayList("names")));
            return list;
        }
    }
}
