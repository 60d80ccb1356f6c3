/*
 * Robolectric tests that drive the chat, thread, chat-info and SMS screens through their real
 * views and check the results both on screen and in the messenger singleton from ZmPTApp. Each
 * screen is reached the same way: a blank host activity calls a static show or start method, and
 * start() builds the activity from the intent the host recorded. start() then idles the main
 * looper so posted work has run before any assertion. Long-press menus and dialogs are read back
 * through ShadowDialog, and new screens through the shadow's next started intent. The mute and
 * membership tests change data in the shared messenger, so each restores it in a finally block.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrozo.videobox.AddrBookItemDetailsActivity;
import com.belrozo.videobox.MMChatActivity;
import com.belrozo.videobox.MMChatInfoActivity;
import com.belrozo.videobox.MMCommentActivity;
import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.fragment.IMThreadsFragment;
import com.belrozo.videobox.fragment.Message;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.ScheduleChannelMeetingUICallback;
import com.belrozo.videobox.ptapp.ThreadDataProvider;
import com.belrozo.videobox.ptapp.ZMsgProtos;
import com.belrozo.videobox.ptapp.ZmPTApp;
import com.belrozo.videobox.ptapp.mm.SendMessageParamBean;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.sip.server.IPBXMessageDataAPI;
import com.belrozo.videobox.sip.server.PbxMessageManager;
import com.belrozo.videobox.view.mm.MMBuddyItem;
import com.belrozo.videobox.view.mm.MMCommentMoreReplyView;
import com.belrozo.videobox.view.mm.MMContentMessageAnchorInfo;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.MMThreadAdapter;
import com.belrozo.videobox.view.mm.MMThreadsRecyclerView;
import com.belrozo.videobox.view.mm.ReactionEmojiDetailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/** The meeting SDK's chat screen, its chat input and the SMS input, on the seeded engine. */
@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {
    /**
     * Seeded identities: ME is the signed-in user, and the tests match it against sender IDs and
     * reaction lists; BEN and PHYSICS are session IDs the seeded messenger already knows.
     */
    private static final String ME = "asha@chat.example.com";
    private static final String BEN = "ben@chat.example.com";
    private static final String PHYSICS = "group-physics";

    /**
     * Looked up on each call rather than cached, so every test reads whatever messenger instance
     * ZmPTApp currently holds.
     */
    private static ZoomMessenger messenger() {
        return ZmPTApp.getInstance().getZoomMessenger();
    }

    /**
     * Runs every task already queued on the main looper; click handlers and adapter updates that
     * post their work are only visible to asserts after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A fully set-up blank activity whose only job is to launch other screens, so its shadow
     * records the intent it started.
     */
    private static ZMActivity host() {
        return Robolectric.buildActivity(ZMActivity.class).setup().get();
    }

    /** Opens a group chat the way the SDK does (MMChatActivity.showGroupChat). */
    private static MMChatActivity openGroup(String groupId) {
        ZMActivity host = host();
        MMChatActivity.showGroupChat(host, groupId, null, false, false);
        // Reads the intent that showGroupChat started on the host's shadow and turns it into a
        // real MMChatActivity.
        return start(MMChatActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private static MMChatActivity openBuddy(String jid) {
        ZMActivity host = host();
        MMChatActivity.showBuddyChat(host, messenger().getBuddyWithJID(jid), null, false, false);
        return start(MMChatActivity.class, shadowOf(host).getNextStartedActivity());
    }

    /**
     * Builds and sets up the activity the given intent targets, then drains the main looper;
     * callers pass the intent just read from a shadow.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails fast if the intent targets a different activity class, so the wrong screen is
        // never built from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The thread list fragment is looked up by the tag equal to IMThreadsFragment's class name;
     * the cast throws if the activity is not an MMChatActivity.
     */
    private static IMThreadsFragment chat(Activity activity) {
        return (IMThreadsFragment) ((MMChatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(IMThreadsFragment.class.getName());
    }

    /**
     * The adapter is reached through the recycler view, so this works on any activity whose layout
     * holds threadsRecyclerView, including SimpleActivity hosts.
     */
    private static MMThreadAdapter adapter(Activity activity) {
        return ((MMThreadsRecyclerView) activity.findViewById(R.id.threadsRecyclerView)).getThreadAdapter();
    }

    /**
     * Collects the bodies of message rows in adapter order, skipping rows that are not real
     * messages such as the load-more row and the unread marker.
     */
    private static List<String> shownBodies(Activity activity) {
        List<String> bodies = new ArrayList<>();
        for (MMMessageItem item : adapter(activity).getRowMessages()) {
            if (item.isRealMessage) {
                bodies.add(item.body);
            }
        }
        return bodies;
    }

    /** The row of the message in the list, laid out. */
    private static View row(Activity activity, String messageId) {
        // A negative position means the adapter has no row for the ID; the assert below reports it
        // by message ID.
        int position = adapter(activity).findPositionById(messageId);
        assertTrue("no row for " + messageId, position >= 0);
        return rowAt(activity, position);
    }

    private static View rowAt(Activity activity, int position) {
        MMThreadsRecyclerView list = activity.findViewById(R.id.threadsRecyclerView);
        // Scrolling alone only asks for a new position; the measure and layout below make the
        // recycler bind a view holder for it during the test.
        list.scrollToPosition(position);
        // A fixed 480 by 800 pixel size stands in for a screen, so width checks such as the 480 in
        // the group test are exact.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Null here means the row was not bound by that layout pass, and the assert fails instead
        // of a later NullPointerException.
        MMThreadsRecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    /** Long-presses the message and picks the menu entry with this label. */
    private static void pickFromMenu(Activity activity, String messageId, int labelRes) {
        // performLongClick returns true only if a long-click listener consumed the press, which is
        // how the menu dialog gets opened.
        assertTrue(row(activity, messageId).performLongClick());
        idle();
        // The menu is taken to be the newest dialog; the cast fails if the long press showed
        // something other than an AlertDialog.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = menu.getListView();
        ListAdapter items = list.getAdapter();
        String label = activity.getString(labelRes);
        // Menu entries are matched by their displayed label text, so the test does not depend on
        // which position an entry sits at.
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItem(i).toString())) {
                // The parent view is null and the ID equals the position; the dialog's item
                // listener only needs the position.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no entry's text equals the label, for example when the menu hides an
        // action for that message.
        throw new AssertionError("no menu entry " + label);
    }

    /**
     * Presses the positive button of the newest dialog, which must be an AlertDialog, then drains
     * the looper so the confirmed action is applied.
     */
    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Types the text and presses send, asserting the button is enabled first so a disabled button
     * fails here and not as a missing message later.
     */
    private static void send(Activity activity, String text) {
        EditText input = activity.findViewById(R.id.edtMessage);
        input.setText(text);
        View send = activity.findViewById(R.id.btnSend);
        assertTrue(send.isEnabled());
        send.performClick();
        idle();
    }

    /**
     * Returns the newest message of the session; the list must not be empty, because get(-1) would
     * throw IndexOutOfBoundsException.
     */
    private static ZoomMessage lastMessage(String sessionId) {
        ZoomChatSession session = messenger().getSessionById(sessionId);
        List<ZoomMessage> all = session.getAllMessages();
        return all.get(all.size() - 1);
    }

    @Test
    public void aGroupChatOpensWithItsHeaderMessagesUnreadMarkerAndInput() {
        MMChatActivity activity = openGroup(PHYSICS);
        // The title and classification come from the seeded data for PHYSICS.
        assertEquals("Physics batch", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        TextView classification = activity.findViewById(R.id.txt_default_classification_level);
        assertEquals(View.VISIBLE, classification.getVisibility());
        assertEquals("Internal", classification.getText().toString());
        assertTrue(shownBodies(activity).contains("Has anyone got the formula sheet?"));
        // A row with its sender's name gives its text the list's whole width.
        View withSender = row(activity, "phy-5");
        assertEquals(View.VISIBLE, withSender.findViewById(R.id.txtScreenName).getVisibility());
        assertEquals(480, withSender.findViewById(R.id.txtMessage).getWidth());
        // Scans every row because the unread marker has no message ID of its own to look up.
        boolean marker = false;
        for (MMMessageItem item : adapter(activity).getRowMessages()) {
            marker |= item.messageType == MMMessageItem.TYPE_UNREAD_MARKER;
        }
        assertTrue("unread marker", marker);
        // The thread of phy-1 has replies by Chen and Ben, and one by the user.
        MMMessageItem thread = adapter(activity).findItemByIdentifier("phy-1");
        // One reply in the phy-1 thread mentions the user and two mention everyone; these counts
        // feed the reply summary row checked in the thread test.
        assertEquals(1, thread.atMeCommentCount);
        assertEquals(2, thread.atAllCommentCount);
        assertNotNull(activity.findViewById(R.id.edtMessage));
        // Unread of the other chats (Ben 2; Dara is silenced) plus the marked-unread message.
        TextView badge = activity.findViewById(R.id.txtUnreadBadge);
        // Only visibility is checked, not the count the badge shows.
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void aOneToOneChatShowsTheContactPresenceAndCallsFromTheHeader() {
        MMChatActivity activity = openBuddy(BEN);
        assertEquals("Ben Okafor", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgPresence).getVisibility());
        // startedMeetings is a private list on the messenger, read by reflection; each call button
        // appends one entry to it.
        List<String> meetings = ReflectionHelpers.getField(messenger(), "startedMeetings");
        int before = meetings.size();
        activity.findViewById(R.id.btnVideoCall).performClick();
        activity.findViewById(R.id.btnPhoneCall).performClick();
        // Two clicks add two entries: the video call first, then the phone call, each recorded
        // with a video or audio suffix.
        assertEquals(before + 2, meetings.size());
        assertTrue(meetings.get(before).startsWith(BEN) && meetings.get(before).endsWith("/video"));
        assertTrue(meetings.get(before + 1).endsWith("/audio"));
        // Tapping the title area opens the contact's details screen.
        activity.findViewById(R.id.panelTitleCenter).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddrBookItemDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The back image finishes the chat activity instead of starting anything.
        activity.findViewById(R.id.imageBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendingTextStoresTheMessageAndTheListShowsIt() {
        MMChatActivity activity = openBuddy(BEN);
        send(activity, "Notes are on the shared drive");
        ZoomMessage sent = lastMessage(BEN);
        assertEquals("Notes are on the shared drive", sent.getBody());
        assertEquals(ME, sent.getSenderID());
        assertTrue(shownBodies(activity).contains("Notes are on the shared drive"));
        // A successful send clears the input.
        assertEquals("", ((EditText) activity.findViewById(R.id.edtMessage)).getText().toString());
    }

    @Test
    public void sendingAFileFromThePickerStoresItAndTheListShowsIt() throws Exception {
        MMChatActivity activity = openBuddy(BEN);
        // The file button shows a chooser dialog; the first item (index 0) is the one that starts
        // the system content picker.
        activity.findViewById(R.id.btnSendFile).performClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        idle();
        // Picker intents are started for a result, so they are read from
        // getNextStartedActivityForResult and not from getNextStartedActivity.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real file is written to the cache dir so the picker result points at something on disk
        // that can be read.
        File file = new File(activity.getCacheDir(), "lab-report.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("results".getBytes());
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        ZoomMessage sent = lastMessage(BEN);
        assertEquals("lab-report.txt", sent.getBody());
        // Type 10 is the file message type, and the body holds the file name.
        assertEquals(10, sent.getMessageType());
        assertTrue(new File(sent.getLocalFilePath()).isFile());
        assertTrue(shownBodies(activity).contains("lab-report.txt"));
        // Tapping a file row opens a viewer started for a result in a SimpleActivity, titled with
        // the file name.
        row(activity, sent.getMessageID()).performClick();
        SimpleActivity viewer = start(SimpleActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent);
        assertEquals("lab-report.txt", ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void thePictureButtonOpensThePickerOnceReadingStorageIsAllowed() {
        MMChatActivity activity = openBuddy(BEN);
        // With the storage permission granted before the click, the button launches the image
        // picker immediately without a permission request.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btnSendPic).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void theListPagesUpAndDown() {
        SendMessageParamBean param;
        // Thirty messages are seeded into the helpbot session so the chat holds more than one
        // page.
        for (int i = 0; i < 30; i++) {
            param = new SendMessageParamBean();
            param.setSessionID("helpbot@chat.example.com");
            param.setBody("question " + i);
            messenger().sendMessage(param, true);
        }
        MMChatActivity activity = openBuddy("helpbot@chat.example.com");
        List<String> shown = shownBodies(activity);
        // Only PAGE_SIZE rows are shown on open, the newest ones, so question 29 is present and
        // question 0 is not.
        assertEquals(MMThreadsRecyclerView.PAGE_SIZE, shown.size());
        assertTrue(shown.contains("question 29"));
        assertFalse(shown.contains("question 0"));
        // When older messages exist, the first row is a load-more row; clicking it below loads the
        // rest up to question 0.
        assertEquals(MMMessageItem.TYPE_LOAD_MORE, adapter(activity).getRowMessages().get(0).messageType);
        rowAt(activity, 0).performClick();
        assertTrue(shownBodies(activity).contains("question 0"));

        // Opened at an old message (a jump), the newer ones come by paging down.
        ZoomMessage first = messenger().getSessionById("helpbot@chat.example.com").getMessages().get(0);
        ZMActivity host = host();
        IMThreadsFragment.startFromAnchor(host, new MMContentMessageAnchorInfo(
                "helpbot@chat.example.com", first.getMessageID(), first.getServerSideTime(), false));
        SimpleActivity anchored = start(SimpleActivity.class, shadowOf(host).getNextStartedActivity());
        MMThreadsRecyclerView anchoredList = anchored.findViewById(R.id.threadsRecyclerView);
        // Opened at the oldest message, newer messages remain to load; one call to
        // loadNewerMessages loads them all and clears the flag.
        assertTrue(anchoredList.hasMoreNewer());
        assertTrue(anchoredList.loadNewerMessages());
        assertFalse(anchoredList.hasMoreNewer());
    }

    @Test
    public void aChatOpensAtAnAnchorAndJumpsToTheFullChat() {
        ZoomMessage target = messenger().getSessionById(PHYSICS).getMessageById("phy-5");
        ZMActivity host = host();
        // The last argument of the anchor info is true here and false in the paging test; with
        // true the view shows the jump button.
        IMThreadsFragment.startFromAnchor(host, new MMContentMessageAnchorInfo(PHYSICS, "phy-5",
                target.getServerSideTime(), true));
        SimpleActivity activity = start(SimpleActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnJump).getVisibility());
        // An anchored view shows a jump button instead of search and has no message input.
        assertEquals(View.GONE, activity.findViewById(R.id.btnSearch).getVisibility());
        MMThreadsRecyclerView list = activity.findViewById(R.id.threadsRecyclerView);
        assertEquals("phy-5", list.getThreadAdapter().highlightMessageId);
        assertNull("no input on an anchored view", activity.findViewById(R.id.edtMessage));
        activity.findViewById(R.id.btnJump).performClick();
        Intent toChat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MMChatActivity.class.getName(), toChat.getComponent().getClassName());
        // Finishing is delayed after the jump starts the full chat, so the clock is advanced 600
        // ms before checking it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void replyingInAThreadStoresTheReplyUnderTheMessageWhichShowsTheCount() {
        MMChatActivity activity = openGroup(PHYSICS);
        // The thread of phy-1 shows its replies' counts under it.
        MMCommentMoreReplyView counts = (MMCommentMoreReplyView) rowAt(activity, adapter(activity).findPositionById("phy-1") + 1);
        assertEquals("3 replies", counts.txtReplyCount.getText().toString());
        assertEquals("2 @all", counts.txtAtAll.getText().toString());
        assertEquals("1 @me", counts.txtAtMe.getText().toString());

        SendMessageParamBean mention = new SendMessageParamBean();
        mention.setSessionID(PHYSICS);
        mention.setBody("@Asha Rao can you?");
        // The comment info with thread ID phy-6 makes this a reply in that thread; its body
        // mentions the user, so it is shown highlighted.
        mention.setCommentInfo(ZMsgProtos.CommentInfo.newBuilder().setThrId("phy-6").build());
        messenger().sendMessage(mention, true);
        // The add-reply menu entry opens the thread screen for a result, so the list can refresh
        // its counts on return.
        pickFromMenu(activity, "phy-6", R.string.zm_lbl_add_reply_88133);
        Intent toThread = shadowOf(activity).getNextStartedActivityForResult().intent;
        MMCommentActivity thread = start(MMCommentActivity.class, toThread);
        assertEquals("The one from week 3.", ((TextView) thread.findViewById(R.id.txtThreadMessage)).getText().toString());
        // The reply is stored through the thread data provider, and getComments returns it as the
        // newest comment of phy-6.
        send(thread, "I have it, sending now");
        ThreadDataProvider threads = messenger().getThreadDataProvider();
        List<ZoomMessage> replies = threads.getComments(PHYSICS, "phy-6");
        assertEquals("I have it, sending now", replies.get(replies.size() - 1).getBody());
        android.view.ViewGroup shown = thread.findViewById(R.id.panelReplies);
        // Child 0 is the mention sent above, which has a highlighted background, and child 1 is
        // the user's own reply, which has none.
        assertEquals("Asha Rao: I have it, sending now", ((TextView) shown.getChildAt(1)).getText().toString());
        assertNotNull("the mention stands out", shown.getChildAt(0).getBackground());
        assertNull(shown.getChildAt(1).getBackground());

        // Hands the thread screen's result code and intent back to the chat as if the thread
        // screen had closed, which refreshes the phy-6 summary.
        shadowOf(activity).receiveResult(toThread, shadowOf(thread).getResultCode(), shadowOf(thread).getResultIntent());
        idle();
        counts = (MMCommentMoreReplyView) rowAt(activity, adapter(activity).findPositionById("phy-6") + 1);
        // The expected count is read back from the provider and not fixed, because it includes
        // both seeded and new replies.
        assertEquals(replies.size() + " replies", counts.txtReplyCount.getText().toString());
    }

    @Test
    public void typingAtOrTappingASenderMentionsAMemberAndTheSendCarriesIt() {
        MMChatActivity activity = openGroup(PHYSICS);
        EditText input = activity.findViewById(R.id.edtMessage);
        input.setText("Thanks ");
        input.setSelection(input.length());
        // Typing an at sign at the end of the text opens a popup listing group members.
        input.getText().append("@");
        // The popup's content view is taken to be the member ListView; its first item is expected
        // to be the first member other than the user.
        ListView members = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Ben Okafor", members.getAdapter().getItem(0));
        members.performItemClick(null, 0, 0);
        assertEquals("Thanks @Ben Okafor ", input.getText().toString());
        // Tapping a sender's name on a row appends a mention of that sender, with a trailing
        // space, after the existing text.
        row(activity, "phy-5").findViewById(R.id.txtScreenName).performClick();
        assertEquals("Thanks @Ben Okafor @Chen Wei ", input.getText().toString());
        activity.findViewById(R.id.btnSend).performClick();
        idle();
        // The body is trimmed before comparing because each inserted mention ends with a space.
        assertEquals("Thanks @Ben Okafor @Chen Wei", lastMessage(PHYSICS).getBody().trim());
    }

    @Test
    public void reactingFromTheMenuAddsTheReactionAndItsLabelTakesItBack() {
        MMChatActivity activity = openGroup(PHYSICS);
        assertTrue(row(activity, "phy-6").performLongClick());
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ArrayList<View> emojis = new ArrayList<>();
        // The emoji picker is found by content description, since its entries are views without a
        // fixed ID.
        menu.getWindow().getDecorView().findViewsWithText(emojis, "🎉", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        emojis.get(0).performClick();
        idle();
        ZoomMessage message = messenger().getSessionById(PHYSICS).getMessageById("phy-6");
        // The reaction map holds, for each emoji, the list of users who reacted with it.
        assertEquals(Arrays.asList(ME), message.getReactions().get("🎉"));
        // A long press on the label shows who reacted.
        assertTrue(row(activity, "phy-6").findViewById(R.id.txtReactionLabel).performLongClick());
        idle();
        ReactionEmojiDetailDialog details = (ReactionEmojiDetailDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("ReactionEmojiDetailDialog");
        // The dialog fragment's first child fragment is expected to show the reactors as a
        // ListView.
        ListView reacted = (ListView) details.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("Asha Rao", reacted.getAdapter().getItem(0));
        // A plain tap on the label toggles the user's own reaction off, so the map no longer has
        // that emoji.
        row(activity, "phy-6").findViewById(R.id.txtReactionLabel).performClick();
        idle();
        assertNull(message.getReactions().get("🎉"));
    }

    @Test
    public void theMenuPinsStarsMarksUnreadCopiesAndShares() {
        MMChatActivity activity = openBuddy(BEN);
        ZoomChatSession session = messenger().getSessionById(BEN);
        // Each action below is followed by its inverse, so the message ends the test unpinned,
        // unstarred and marked read.
        pickFromMenu(activity, "ben-2", R.string.zm_lbl_pin_thread_196619);
        assertEquals("ben-2", session.getTopPinMessage().getMessage().getGuid());
        pickFromMenu(activity, "ben-2", R.string.zm_lbl_unpin_thread_196619);
        assertNull(session.getTopPinMessage());
        pickFromMenu(activity, "ben-2", R.string.zm_mme_menu_bookmark_274700);
        assertTrue(messenger().isStarredMessage(BEN, "ben-2"));
        pickFromMenu(activity, "ben-2", R.string.zm_mme_menu_bookmark_remove_274700);
        assertFalse(messenger().isStarredMessage(BEN, "ben-2"));
        pickFromMenu(activity, "ben-2", R.string.zm_mm_lbl_mark_as_unread_95574);
        assertTrue(session.isMessageMarkUnread("ben-2"));
        pickFromMenu(activity, "ben-2", R.string.zm_mm_lbl_mark_as_read_14491);
        assertFalse(session.isMessageMarkUnread("ben-2"));
        // Copying puts the message body in the primary clip as its first item.
        pickFromMenu(activity, "ben-2", R.string.zm_mm_lbl_copy_message);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("I am stuck on question 4.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Sharing starts a chooser whose wrapped intent, in EXTRA_INTENT, carries the body as
        // EXTRA_TEXT.
        pickFromMenu(activity, "ben-2", R.string.zm_btn_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I am stuck on question 4.", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theMenuEditsAndDeletesTheUsersOwnMessage() {
        MMChatActivity activity = openBuddy(BEN);
        send(activity, "Meet at 5");
        String id = lastMessage(BEN).getMessageID();
        pickFromMenu(activity, id, R.string.zm_mm_lbl_edit_message_19884);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The edit dialog has no known ID for its field, so the first EditText in its view tree is
        // used.
        EditText text = findEditText(edit.getWindow().getDecorView());
        text.setText("Meet at 6");
        // Confirming the edit dialog saves the new body; confirming again after delete removes the
        // message from the session.
        confirmLatestDialog();
        assertEquals("Meet at 6", messenger().getSessionById(BEN).getMessageById(id).getBody());
        assertTrue(shownBodies(activity).contains("Meet at 6"));
        pickFromMenu(activity, id, R.string.zm_lbl_delete);
        confirmLatestDialog();
        // After deletion the message is gone from the session and from the shown rows.
        assertNull(messenger().getSessionById(BEN).getMessageById(id));
        assertFalse(shownBodies(activity).contains("Meet at 6"));
    }

    /**
     * Depth-first search in child order returning the first EditText found, the view itself
     * included; returns null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void muteAndMeetingMemberCallbacksRefreshTheHeaderAndList() {
        MMChatActivity activity = openGroup(PHYSICS);
        activity.findViewById(R.id.btnInfo).performClick();
        MMChatInfoActivity info = start(MMChatInfoActivity.class, shadowOf(activity).getNextStartedActivity());
        // The members grid lists each member as an MMBuddyItem, so its screen names are collected
        // in grid order.
        android.widget.GridView grid = info.findViewById(R.id.gridMembers);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((MMBuddyItem) grid.getAdapter().getItem(i)).getScreenName());
        }
        assertEquals(Arrays.asList("Asha Rao", "Ben Okafor", "Chen Wei", "Course Helper"), names);
        CheckBox mute = info.findViewById(R.id.chkMuteChat);
        // Muting changes the shared messenger, so the finally block unmutes PHYSICS even if an
        // assert fails.
        try {
            mute.performClick();
            idle();
            CharSequence description = activity.findViewById(R.id.txtTitle).getContentDescription();
            assertTrue(String.valueOf(description), description.toString().startsWith("Muted group chat"));
            // A change of the chat meeting's members reads the chat again (here a message sent elsewhere).
            SendMessageParamBean param = new SendMessageParamBean();
            param.setSessionID(PHYSICS);
            param.setBody("Sent from my laptop");
            messenger().sendMessage(param, true);
            // The message is sent straight to the messenger without notifying the open chat, so it
            // only appears once the member-changed callback makes the chat reload.
            ScheduleChannelMeetingUICallback.getInstance().OnMeetingMemberChanged(new IMProtos.ChannelMeetingEvent(PHYSICS));
            assertTrue(shownBodies(activity).contains("Sent from my laptop"));
        } finally {
            // Unmutes through the notification settings manager directly, without going back
            // through the screen.
            messenger().getNotificationSettingMgr().applyMuteSession(PHYSICS, false);
        }
    }

    @Test
    public void sendingToAGroupTheUserHasLeftStoresNothingAndKeepsTheText() {
        MMChatActivity activity = openGroup(PHYSICS);
        // The member list is changed in place; the user is removed here and put back at index 0 in
        // finally.
        List<String> members = messenger().getGroupById(PHYSICS).getMemberJids();
        int count = messenger().getSessionById(PHYSICS).getAllMessages().size();
        members.remove(ME);
        try {
            EditText input = activity.findViewById(R.id.edtMessage);
            input.setText("Anyone there?");
            activity.findViewById(R.id.btnSend).performClick();
            idle();
            assertEquals(count, messenger().getSessionById(PHYSICS).getAllMessages().size());
            // The refused send keeps the text in the input and shows a dialog with the
            // removed-from-group message.
            assertEquals("Anyone there?", input.getText().toString());
            ArrayList<View> error = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(error,
                    activity.getString(R.string.zm_mm_group_removed_by_owner_59554), View.FIND_VIEWS_WITH_TEXT);
            assertFalse(error.isEmpty());
        } finally {
            members.add(0, ME);
        }
    }

    @Test
    public void theSmsInputSendsThroughThePbxAndRefusesBadRecipients() {
        ZMActivity host = host();
        Bundle args = new Bundle();
        // An empty session ID opens the SMS screen with no session; the session is looked up after
        // the send.
        args.putString("sessionId", "");
        SimpleActivity.showFromActivity(host, Message.class.getName(), args, 0);
        SimpleActivity activity = start(SimpleActivity.class, shadowOf(host).getNextStartedActivity());
        Message sms = (Message) activity.getSupportFragmentManager().findFragmentByTag(Message.class.getName());
        List<String> results = new ArrayList<>();
        // The listener records each message ID the screen reports as sent, so an empty list means
        // nothing was sent.
        sms.setPbxMessageListener((sessionId, msgId) -> results.add(msgId));
        sms.setFromNumber("+15550001111");

        // "12" is refused as a recipient: nothing is sent and an invalid-recipient dialog is
        // shown.
        sms.setRecipients(Arrays.asList("12"));
        EditText input = activity.findViewById(R.id.edtMessage);
        assertEquals(activity.getString(R.string.zm_sip_sms_input_hint_136896), input.getHint().toString());
        input.setText("Class moved to 10am");
        activity.findViewById(R.id.btnSend).performClick();
        idle();
        // The input keeps its text after the refused send, so the next click sends it.
        assertTrue(results.isEmpty());
        ArrayList<View> title = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(title,
                activity.getString(R.string.zm_sip_invalid_recipient_117773), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(title.isEmpty());

        // A full international number is accepted, and the click sends the text that is still in
        // the input.
        sms.setRecipients(Arrays.asList("+15557654321"));
        activity.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals(1, results.size());
        IPBXMessageDataAPI data = PbxMessageManager.getInstance().getMessageDataAPI();
        // The session is looked up by the sender's number plus the recipient list, and the new
        // text is its first message.
        String session = data.getSessionIdByPeers("+15550001111", Arrays.asList("+15557654321"));
        assertEquals("Class moved to 10am", data.getMessageByIndex(session, 0).getText());
        assertEquals("+15557654321", data.getMessageByIndex(session, 0).getContacts().get(0).getPhoneNumber());
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
    }
}
