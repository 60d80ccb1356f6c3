/*
 * Shows one contact's details and is opened with startActivityForResult from either a fragment or
 * an activity. Callers pack the contact and a from-chat flag into the intent through intentFor.
 * onCreate reads them back, looks the contact up by JID in the messenger, and fills the screen
 * from that record; the passed contact also goes into the display name. The chat button hands the
 * record to MMChatActivity.showBuddyChat.
 */
package com.belrozo.videobox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import us.zoom.proguard.BuddyDisplayUtils;
import us.zoom.proguard.MessengerProvider;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/** A contact's details: name, email, account state, and a button to chat with them. */
public class AddrBookItemDetailsActivity extends ZMActivity {
    private static final String EXTRA_CONTACT = "contact";
    private static final String EXTRA_FROM_ONE_TO_ONE = "isFromOneToOneChat";
    private static final String EXTRA_CALLER = "callerName";

    /**
     * Nothing happens without an attached activity or a contact. Only this path puts the caller
     * name into the intent.
     */
    public static void showFromFragment(Fragment fragment, String callerName, ZmBuddyMetaInfo contact,
                                        boolean isFromOneToOneChat, int requestCode) {
        if (fragment.getActivity() == null || contact == null) {
            return;
        }
        Intent intent = intentFor(fragment.getActivity(), contact, isFromOneToOneChat);
        intent.putExtra(EXTRA_CALLER, callerName);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void showFromActivity(ZMActivity activity, ZmBuddyMetaInfo contact, boolean isFromOneToOneChat,
                                        int requestCode) {
        if (activity == null || contact == null) {
            return;
        }
        activity.startActivityForResult(intentFor(activity, contact, isFromOneToOneChat), requestCode);
    }

    private static Intent intentFor(android.content.Context context, ZmBuddyMetaInfo contact, boolean fromOneToOne) {
        Intent intent = new Intent(context, AddrBookItemDetailsActivity.class);
        intent.putExtra(EXTRA_CONTACT, contact);
        intent.putExtra(EXTRA_FROM_ONE_TO_ONE, fromOneToOne);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zm_addrbook_item_details);
        ZmBuddyMetaInfo contact = (ZmBuddyMetaInfo) getIntent().getSerializableExtra(EXTRA_CONTACT);
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        // The record is null when the messenger is unavailable, the contact is missing, or no
        // record has that JID. In that case the lines below show an empty email and hide both the
        // status label and the chat button.
        ZoomBuddy buddy = messenger == null || contact == null ? null : messenger.getBuddyWithJID(contact.getJid());
        TextView name = findViewById(R.id.txtScreenName);
        TextView email = findViewById(R.id.txtEmail);
        TextView status = findViewById(R.id.txtAccountStatus);
        Button chat = findViewById(R.id.btnChat);
        name.setText(BuddyDisplayUtils.getDisplayName(buddy, contact));
        email.setText(buddy == null ? "" : buddy.getEmail());
        // The status label shows only for an account status of 1.
        status.setVisibility(buddy != null && buddy.getAccountStatus() == 1 ? View.VISIBLE : View.GONE);
        // From the 1:1 chat with this contact, going back is the way to the chat.
        boolean fromChat = getIntent().getBooleanExtra(EXTRA_FROM_ONE_TO_ONE, false);
        // The button is hidden when there is no record, when the screen was opened from the 1:1
        // chat, or when the contact can't be chatted with. The click handler below can therefore
        // only run with a non-null record.
        chat.setVisibility(buddy == null || fromChat || !buddy.isContactCanChat() ? View.GONE : View.VISIBLE);
        chat.setOnClickListener(v -> MMChatActivity.showBuddyChat(this, buddy, null, false, false));
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }
}
