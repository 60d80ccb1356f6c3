/*
 * Tests the in-meeting and webinar chat by opening it through ConfThreadsFragment.start and
 * replaying the recorded intent into a SimpleActivity. The meeting's rules are read from a JSON
 * seed held by the conference context. Each test edits the seed before calling open(), and the
 * @After method puts the edited keys back and clears the picker's last selection so the next test
 * starts from the defaults. Helpers find the chat fragment and its input child, type into the
 * message box and press send. Checks then read the session's last message for its body,
 * meetChatMsgType and directMsgRecvJid.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belrozo.videobox.MMCommentActivity;
import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.fragment.ConfThreadsFragment;
import com.belrozo.videobox.fragment.MeetingNormalChatInputFragment;
import com.belrozo.videobox.fragment.WebinarChatInputFragment;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.CommandEditText;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.MMThreadsRecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.zoom.proguard.ConfChatAttendeeManager;
import us.zoom.proguard.ConfMeetingManager;
import us.zoom.proguard.MessengerProvider;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/** The in-meeting and webinar chat, opened by ConfThreadsFragment.start as the meeting opens it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingChatTest {
    /**
     * The same session id starts the chat screen and later looks up its messages through the
     * messenger.
     */
    private static final String CHAT = "meeting-84512239017";

    /**
     * The seed returned here is a live object reached through a singleton, so edits persist across
     * tests until restoreRules undoes them.
     */
    private static JSONObject seed() {
        return ConfMeetingManager.getInstance().getConfContext().getSeed();
    }

    @After
    public void restoreRules() throws Exception {
        seed().put("webinar", false);
        seed().getJSONObject("chat").put("attendeeChatPrivilege", 1);
        seed().getJSONArray("users").getJSONObject(0).put("role", "attendee");
        seed().getJSONArray("users").getJSONObject(0).remove("waitingRoom");
        // Clearing this drops any recipient picked in one test's send-to picker so it does not
        // carry over into the next test.
        ConfChatAttendeeManager.getInstance().setLastSelectedItem(null);
    }

    /**
     * Idling after setup lets posted work, such as adding the input fragment and loading messages,
     * finish before callers look for views.
     */
    private SimpleActivity open() {
        ZMActivity host = Robolectric.buildActivity(ZMActivity.class).setup().get();
        ConfThreadsFragment.start(host, CHAT, false, false, false, null, null);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        SimpleActivity activity = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Throws an AssertionError rather than returning null, so a missing chat fails with a clear
     * message.
     */
    private static ConfThreadsFragment chat(SimpleActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfThreadsFragment) {
                return (ConfThreadsFragment) f;
            }
        }
        throw new AssertionError("no meeting chat");
    }

    /**
     * The input is the child fragment in the panelActions container; its class differs between
     * meeting and webinar chats.
     */
    private static Fragment input(SimpleActivity activity) {
        return chat(activity).getChildFragmentManager().findFragmentById(R.id.panelActions);
    }

    /**
     * Idling after the click lets the send finish, so last() then reflects the new message or
     * shows that nothing was added.
     */
    private static void send(SimpleActivity activity, String text) {
        Fragment input = input(activity);
        ((CommandEditText) input.getView().findViewById(R.id.edtMessage)).setText(text);
        input.getView().findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tests compare this message's id before and after a send. An unchanged id shows that a
     * refused send stored nothing.
     */
    private static ZoomMessage last() {
        return MessengerProvider.getZoomMessenger().getSessionById(CHAT).getLastMessage();
    }

    /** The row the chat's list shows for the message, or null. */
    private static MMMessageItem shown(SimpleActivity activity, String messageId) {
        // Looks the id up in the thread adapter of the chat list, so a message that the current
        // view filters out comes back null.
        return ((MMThreadsRecyclerView) activity.findViewById(R.id.threadsRecyclerView)).getThreadAdapter()
                .findItemByIdentifier(messageId);
    }

    /** The names the "send to" picker offers. */
    private static List<String> sendTo(SimpleActivity activity) {
        // Clicking the buddy panel opens an AlertDialog picker; its items are read through their
        // toString() values.
        input(activity).getView().findViewById(R.id.chatBuddyPanel).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    @Test
    public void meetingChatListsItsMessagesAndSendsToEveryone() {
        SimpleActivity activity = open();
        assertEquals("Meeting chat", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(input(activity) instanceof MeetingNormalChatInputFragment);

        send(activity, "Is the lens formula on the test?");
        assertEquals("Is the lens formula on the test?", last().getBody());
        // The tests expect type 0 for a message to everyone, 3 for one to a single person, 4 for a
        // host's file sent to the waiting room and 6 for a message from a waiting-room user.
        assertEquals(0, last().meetChatMsgType);
        assertNotNull(shown(activity, last().getMessageID()));

        // Opening the chat a second time must not add the system notice again, so exactly one copy
        // of it is expected in the session.
        open();
        String notice = activity.getString(R.string.zm_lbl_pmc_sys_msg_in_meet_chat_356328);
        int notices = 0;
        for (ZoomMessage message : MessengerProvider.getZoomMessenger().getSessionById(CHAT).getMessages()) {
            notices += notice.equals(message.getBody()) ? 1 : 0;
        }
        assertEquals(1, notices);
    }

    @Test
    public void sendToPickerOffersWhatTheChatRulesAllow() throws Exception {
        // With attendeeChatPrivilege 3 the picker offers a single person. With 1 on a webinar it
        // offers four entries, and the input preselects hosts and panelists.
        seed().getJSONObject("chat").put("attendeeChatPrivilege", 3);
        assertEquals(Arrays.asList("Ben Okafor"), sendTo(open()));

        seed().getJSONObject("chat").put("attendeeChatPrivilege", 1);
        seed().put("webinar", true);
        SimpleActivity webinar = open();
        assertEquals("Hosts and panelists",
                ((TextView) input(webinar).getView().findViewById(R.id.txtCurrentItem)).getText().toString());
        assertEquals(Arrays.asList("Everyone", "Hosts and panelists", "Ben Okafor", "Chen Wei"), sendTo(webinar));
    }

    @Test
    public void sendToPickerSendsToOnePerson() {
        SimpleActivity activity = open();
        input(activity).getView().findViewById(R.id.chatBuddyPanel).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        // Position 1 is the second picker entry, a single person, so the next send is direct: type
        // 3 to that person's address.
        picker.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        send(activity, "Can you share the slides?");
        assertEquals("Can you share the slides?", last().getBody());
        assertEquals(3, last().meetChatMsgType);
        assertEquals("ben@chat.example.com", last().directMsgRecvJid);
    }

    @Test
    public void hostsReplyGoesToTheSenderAndReactionsAreStored() throws Exception {
        seed().getJSONArray("users").getJSONObject(0).put("role", "host");
        SimpleActivity activity = open();
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomChatSession session = messenger.getSessionById(CHAT);
        MMMessageItem welcome = MMMessageItem.fromZoomMessage(session.getMessageById("mtg-1"), CHAT, messenger, true,
                true, activity, null, messenger.getFileContentMgr());
        // For a host, a status click on the welcome message sets its sender as the recipient of
        // the next send.
        chat(activity).onStatusClick(welcome);
        send(activity, "Thanks, Ben");
        assertEquals("ben@chat.example.com", last().directMsgRecvJid);

        // Clicking the item with an emoji stores a reaction on the message, keyed by the
        // provider's string key for that emoji.
        chat(activity).onMessageItemClick(activity.getWindow().getDecorView(), 0, welcome, "👍");
        assertTrue(session.getMessageById("mtg-1").getReactions().containsKey(
                messenger.getThreadDataProvider().getEmojiStrKey("👍")));
    }

    @Test
    public void dlpBlocksAWordTheMeetingForbids() {
        SimpleActivity activity = open();
        String before = last().getMessageID();
        send(activity, "Here are the exam answers");
        // An unchanged last id shows the blocked text was never stored; the dialog that appears is
        // the only visible result.
        assertEquals(before, last().getMessageID());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void chatPermissionRulesRefuseAnAttendeesSend() throws Exception {
        // With attendeeChatPrivilege 4 an attendee's send is refused, and the input shows the
        // disabled-chat alert instead.
        seed().getJSONObject("chat").put("attendeeChatPrivilege", 4);
        SimpleActivity activity = open();
        String before = last().getMessageID();
        send(activity, "Anyone there?");
        assertEquals(before, last().getMessageID());
        assertEquals("The host has disabled chat",
                ((TextView) input(activity).getView().findViewById(R.id.txtDisabledAlert)).getText().toString());
    }

    @Test
    public void webinarOpensTheWebinarInput() throws Exception {
        seed().put("webinar", true);
        SimpleActivity activity = open();
        assertEquals("Webinar chat", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(input(activity) instanceof WebinarChatInputFragment);
        send(activity, "Question for the panel");
        assertEquals("Question for the panel", last().getBody());
    }

    @Test
    public void aUserInTheWaitingRoomGetsTheWaitingRoomChat() throws Exception {
        // A user in the waiting room gets a different title, has the mute button hidden and sees a
        // hint addressed to the hosts. The meeting message mtg-1 is filtered out of their list.
        seed().getJSONArray("users").getJSONObject(0).put("waitingRoom", true);
        SimpleActivity activity = open();
        assertEquals("Waiting room", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btnChatMute).getVisibility());
        assertEquals("Message the hosts", ((CommandEditText) input(activity).getView().findViewById(R.id.edtMessage))
                .getHint().toString());
        assertNull(shown(activity, "mtg-1"));
        send(activity, "May I come in?");
        assertEquals("May I come in?", last().getBody());
        assertEquals(6, last().meetChatMsgType);
        assertNotNull(shown(activity, last().getMessageID()));
    }

    @Test
    public void aHostSendsAFileToTheWaitingRoom() throws Exception {
        seed().getJSONArray("users").getJSONObject(0).put("role", "host");
        SimpleActivity activity = open();
        View input = input(activity).getView();
        input.findViewById(R.id.chatBuddyPanel).performClick();
        ListView sendTo = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // For a host, the waiting room is the last entry in the picker, so its index is count - 1.
        int waitingRoom = sendTo.getAdapter().getCount() - 1;
        assertEquals("Waiting room", sendTo.getAdapter().getItem(waitingRoom).toString());
        sendTo.performItemClick(null, waitingRoom, waitingRoom);
        shadowOf(Looper.getMainLooper()).idle();

        input.findViewById(R.id.btnSendFile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File file = new File(activity.getCacheDir(), "lens-table.pdf");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // Returns the cached file's URI to the activity as the picker's result, which triggers the
        // upload. The stored body is the file name, with type 4.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lens-table.pdf", last().getBody());
        assertEquals(4, last().meetChatMsgType);
    }

    @Test
    public void thePictureButtonOpensThePicker() {
        SimpleActivity activity = open();
        input(activity).getView().findViewById(R.id.btnSendPic).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aReplyInAThreadGoesUnderItsMessageToItsAudience() {
        // A direct question is sent first, so the reply below can be checked to go to the same
        // single person.
        SimpleActivity activity = open();
        input(activity).getView().findViewById(R.id.chatBuddyPanel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        send(activity, "Can you share the slides?");
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        String asked = last().getMessageID();
        MMMessageItem question = MMMessageItem.create(last(), CHAT, messenger, true, true, activity, null, null);
        // Starts the thread screen for a result, and that intent is replayed into an
        // MMCommentActivity. The thread's input sits under the first fragment's panelActions.
        chat(activity).onClickAddReply(question);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        MMCommentActivity thread = Robolectric.buildActivity(MMCommentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment input = thread.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentById(R.id.panelActions);
        assertTrue(input instanceof MeetingNormalChatInputFragment);
        ((CommandEditText) input.getView().findViewById(R.id.edtMessage)).setText("Which chapter is it from?");
        input.getView().findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reply is stored as a comment under the question's id rather than as the session's
        // last message. It keeps the question's direct audience: type 3 to the same person.
        java.util.List<ZoomMessage> replies = messenger.getThreadDataProvider().getComments(CHAT, asked);
        ZoomMessage reply = replies.get(replies.size() - 1);
        assertEquals("Which chapter is it from?", reply.getBody());
        assertEquals(3, reply.meetChatMsgType);
        assertEquals("ben@chat.example.com", reply.directMsgRecvJid);
    }
}
