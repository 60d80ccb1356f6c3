/*
 * Shows a chat's name, its members and a mute switch. The show methods build the arguments with
 * ChatInfoFragment.arguments and start this activity for a result. onCreate adds a
 * ChatInfoFragment that carries those arguments. The fragment reads the group or contact from the
 * messenger and fills the member grid only for groups. It writes each change of the mute switch
 * straight to the notification settings.
 */
package com.belrozo.videobox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.mm.NotificationSettingMgr;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.mm.MMBuddyItem;
import com.belrozo.videobox.view.mm.MMChatBuddiesGridView;

import java.util.ArrayList;
import java.util.List;

import us.zoom.proguard.BuddyDisplayUtils;
import us.zoom.proguard.MessengerProvider;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/** A chat's details: its name, its members, and whether its notifications are muted. */
public class MMChatInfoActivity extends ZMActivity {
    static final String ARG_SESSION_ID = "sessionId";
    static final String ARG_IS_GROUP = "isGroup";
    static final String ARG_CONTACT = "contact";

    /**
     * Nothing happens when the fragment is detached. Groups pass no contact, so their title comes
     * from the group itself.
     */
    public static void showGroupInfo(Fragment fragment, String groupId, int requestCode) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), MMChatInfoActivity.class);
        intent.putExtras(ChatInfoFragment.arguments(groupId, true, null));
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The contact's JID serves as the session ID, while the meta info is passed along for the
     * title's display name.
     */
    public static void showBuddyInfo(ZMActivity activity, ZmBuddyMetaInfo buddy, String buddyJid, int requestCode) {
        Intent intent = new Intent(activity, MMChatInfoActivity.class);
        intent.putExtras(ChatInfoFragment.arguments(buddyJid, false, buddy));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment already added, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            ChatInfoFragment fragment = new ChatInfoFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    /** The details themselves: in this activity on phones, as a dialog on tablets (ChatInfoHelper). */
    public static class ChatInfoFragment extends DialogFragment {
        /**
         * The activity and dialog callers both build their arguments here, so every host reads the
         * same keys. For a group the contact is null.
         */
        public static Bundle arguments(String sessionId, boolean isGroup, ZmBuddyMetaInfo contact) {
            Bundle args = new Bundle();
            args.putString(ARG_SESSION_ID, sessionId);
            args.putBoolean(ARG_IS_GROUP, isGroup);
            args.putSerializable(ARG_CONTACT, contact);
            return args;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.zm_mm_chat_info, container, false);
            Bundle args = requireArguments();
            String sessionId = args.getString(ARG_SESSION_ID);
            boolean isGroup = args.getBoolean(ARG_IS_GROUP);
            ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
            TextView title = root.findViewById(R.id.txtChatName);
            MMChatBuddiesGridView members = root.findViewById(R.id.gridMembers);
            CompoundButton mute = root.findViewById(R.id.chkMuteChat);
            List<MMBuddyItem> buddies = new ArrayList<>();
            List<String> owners = new ArrayList<>();
            // For a group, the title and members come from the group, and an unknown group gives
            // an empty title and no members. Owners and admins are collected by JID even when no
            // record exists for them, so the owner list can name members who are missing from the
            // grid.
            if (messenger != null && isGroup) {
                ZoomGroup group = messenger.getGroupById(sessionId);
                title.setText(group == null ? "" : group.getGroupName());
                for (String jid : group == null ? new ArrayList<String>() : group.getMemberJids()) {
                    ZoomBuddy buddy = messenger.getBuddyWithJID(jid);
                    if (buddy != null) {
                        buddies.add(new MMBuddyItem(buddy));
                    }
                    if (group.isGroupOwnerOrAdmin(jid)) {
                        owners.add(jid);
                    }
                }
            } else if (messenger != null) {
                // A 1:1 chat gets no member grid; its title is the contact's display name.
                ZoomBuddy buddy = messenger.getBuddyWithJID(sessionId);
                title.setText(BuddyDisplayUtils.getDisplayName(buddy, (ZmBuddyMetaInfo) args.getSerializable(ARG_CONTACT)));
            }
            members.setBuddies(buddies, owners);
            // An empty list hides the grid, as in a 1:1 chat, with no messenger, or for a group
            // whose members have no known records.
            members.setVisibility(buddies.isEmpty() ? View.GONE : View.VISIBLE);
            // Without settings the switch starts unchecked, and toggling it then changes nothing
            // but the switch itself.
            NotificationSettingMgr settings = messenger == null ? null : messenger.getNotificationSettingMgr();
            mute.setChecked(settings != null && settings.isMutedSession(sessionId));
            mute.setOnCheckedChangeListener((b, checked) -> {
                if (settings != null) {
                    settings.applyMuteSession(sessionId, checked);
                }
            });
            root.findViewById(R.id.btnBack).setOnClickListener(v -> {
                // Shown as a dialog, the fragment dismisses itself; embedded in this activity, it
                // closes the activity instead.
                if (getShowsDialog()) {
                    dismiss();
                } else {
                    requireActivity().finish();
                }
            });
            return root;
        }
    }
}
