/*
 * Opens the chat of a group or of a contact. Each show method puts a group ID or a contact's meta
 * info into the intent, and start adds the send intent and two flags. onCreate reads these back
 * and hands them to IMThreadsFragment. It prefers the group ID if both are present and finishes
 * when neither is.
 */
package com.belrozo.videobox;

import android.content.Intent;
import android.os.Bundle;

import com.belrozo.videobox.fragment.IMThreadsFragment;
import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;

import us.zoom.uicommon.activity.ZMActivity;

/** A chat opened in full: the chat screen of a contact or a group. */
public class MMChatActivity extends ZMActivity {
    private static final String EXTRA_GROUP_ID = "groupId";
    private static final String EXTRA_BUDDY = "buddy";
    private static final String EXTRA_SEND_INTENT = "sendIntent";
    private static final String EXTRA_SAVE_OPEN_TIME = "saveOpenTime";
    private static final String EXTRA_JUMP_TO_CHAT_THREAD = "jump_to_chat_thread";

    public static void showGroupChat(ZMActivity activity, String groupId, Intent sendIntent, boolean saveOpenTime,
                                     boolean jumpToChatThread) {
        if (activity == null || groupId == null) {
            return;
        }
        Intent intent = new Intent(activity, MMChatActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        start(activity, intent, sendIntent, saveOpenTime, jumpToChatThread);
    }

    public static void showBuddyChat(ZMActivity activity, ZoomBuddy buddy, Intent sendIntent, boolean saveOpenTime,
                                     boolean jumpToChatThread) {
        if (activity == null || buddy == null) {
            return;
        }
        Intent intent = new Intent(activity, MMChatActivity.class);
        // The contact travels as meta info built from the record, and onCreate takes the JID from
        // it.
        intent.putExtra(EXTRA_BUDDY, ZmBuddyMetaInfo.fromZoomBuddy(buddy));
        start(activity, intent, sendIntent, saveOpenTime, jumpToChatThread);
    }

    private static void start(ZMActivity activity, Intent intent, Intent sendIntent, boolean saveOpenTime,
                              boolean jumpToChatThread) {
        intent.putExtra(EXTRA_SEND_INTENT, sendIntent);
        intent.putExtra(EXTRA_SAVE_OPEN_TIME, saveOpenTime);
        intent.putExtra(EXTRA_JUMP_TO_CHAT_THREAD, jumpToChatThread);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation nothing is started again, so the chat opens only once per launch.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        Intent sendIntent = intent.getParcelableExtra(EXTRA_SEND_INTENT);
        boolean saveOpenTime = intent.getBooleanExtra(EXTRA_SAVE_OPEN_TIME, false);
        boolean jump = intent.getBooleanExtra(EXTRA_JUMP_TO_CHAT_THREAD, false);
        String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
        ZmBuddyMetaInfo buddy = (ZmBuddyMetaInfo) intent.getSerializableExtra(EXTRA_BUDDY);
        // A group ID takes precedence over a contact; with neither, the activity closes at once.
        if (groupId != null) {
            IMThreadsFragment.startFromGroup(this, groupId, saveOpenTime, false, jump, sendIntent);
        } else if (buddy != null) {
            IMThreadsFragment.startFromBuddy(this, buddy, buddy.getJid(), saveOpenTime, false, jump, sendIntent);
        } else {
            finish();
        }
    }
}
