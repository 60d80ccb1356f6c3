package us.zoom.proguard;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import com.belrozo.videobox.view.ConfChatAttendeeItem;

import java.util.ArrayList;
import java.util.List;

import us.zoom.videomeetings.R;

/**
 * The meeting chat's "send to" picker: what the meeting's chat rules let the user's role send to, as
 * the chat inputs check a send (everyone, the hosts and panelists, the waiting room when someone
 * waits there, or one of the meeting's other users); the choice
 * goes back to the asking fragment's onActivityResult as "EXTRA_WEBINAR_BUDDY".
 */
public final class AttendeePickerHelper {
    private AttendeePickerHelper() {
    }

    public static void show(Fragment fragment, ZmContextGroupSessionType sessionType, int requestCode) {
        if (fragment.getContext() == null) {
            return;
        }
        // An attendee's privilege as IDefaultConfStatus gives it; from the waiting room, the hosts only (3).
        boolean webinar = ConfChatPermissionUtils.isWebinar();
        boolean attendee = webinar ? WebinarRoleHelper.isAttendee() : !ConfChatPermissionUtils.isHostRole();
        int rule = ConfChatPermissionUtils.isInWaitingRoom() ? 3
                : attendee ? ConfMeetingManager.getInstance().getConfStatus().getAttendeeChatPriviledge() : 1;
        boolean privately = !ConfChatPermissionUtils.shouldHideBuddyPanel() && !(webinar && attendee && rule == 2);
        final List<ConfChatAttendeeItem> items = new ArrayList<>();
        if (rule == 1 || rule == 5) {
            items.add(new ConfChatAttendeeItem(fragment.getString(ChatResourceIdHelper.getEveryoneStringRes()), null, 0L, null, -1));
        }
        if ((webinar && rule != 4) || rule == 2) {
            items.add(new ConfChatAttendeeItem(fragment.getString(R.string.zm_webinar_txt_hosts_and_panelists_245295), null, 1L, null, -1));
        }
        CmmUserList users = CmmUserListHelper.getUserList();
        CmmUser myself = users.getMyself();
        boolean anyoneWaiting = false;
        for (int i = 0; i < users.getUserCount(); i++) {
            CmmUser user = users.getUserAt(i);
            long id = user.getNodeId();
            anyoneWaiting |= user.inSilentMode();
            // Attendees message the hosts alone under 3 and 5, and no other attendee in a webinar.
            boolean allowed = !attendee || (!user.inSilentMode() && (rule == 3 || rule == 5
                    ? ConfChatPermissionUtils.canChatWith(1, id)
                    : rule != 4 && !(webinar && ConfChatPermissionUtils.isAttendee(1, id))));
            if (privately && allowed && (myself == null || id != myself.getNodeId())) {
                items.add(new ConfChatAttendeeItem(user));
            }
        }
        if (anyoneWaiting && ConfChatPermissionUtils.isHostOrCoHost()) {
            items.add(new ConfChatAttendeeItem(
                    fragment.getString(R.string.zm_lbl_in_meeting_settings_enable_waiting_room_150183), null, 2L, null, -1));
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).name;
        }
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.zm_webinar_txt_send_to)
                .setItems(names, (dialog, which) -> {
                    Intent data = new Intent();
                    data.putExtra("EXTRA_WEBINAR_BUDDY", items.get(which));
                    fragment.onActivityResult(requestCode, Activity.RESULT_OK, data);
                })
                .show();
    }
}
