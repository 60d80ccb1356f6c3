/*
 * Exercises the community chat inside the home screen against the local backend and its socket.
 * Before each test the seeded instructor signs in, the community tab is selected, and the test
 * waits until the first channel's messages are listed. After each test the activity is torn down.
 * Helpers type into the composer, send and wait for the message to return, and lay out a
 * RecyclerView so a row's view exists to click. Other members' actions come from direct posts to
 * the backend API or from events posted on EventBus, with the main looper idled or awaited after
 * each step.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import com.galridex.reader.activity.HomeScreenActivityDemo;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import adapter.MessageAdapter;
import app.channels.ChannelListFragment;
import fragments.AttachmentSheet;
import fragments.MessageFragment;
import models.BlockUnBlockUser;
import models.Message;
import models.MessageDeleted;
import socket.SocketEventsEnum;

@RunWith(RobolectricTestRunner.class)
public class CommunityChatTest {
    /**
     * Kept so close() can drive pause, stop and destroy, and so tests can reach the activity.
     */
    private ActivityController<HomeScreenActivityDemo> controller;
    /**
     * The current channel's chat fragment, taken once its first page has loaded.
     */
    private MessageFragment chat;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** Signs in as the seeded instructor and opens the home's community tab. */
    @Before
    public void openCommunityTab() throws Exception {
        controller = Robolectric.buildActivity(HomeScreenActivityDemo.class, StartTest.signIn("asha@example.com", "secret123")).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(3).select();
        // Idling lets the tab switch commit the channel list fragment to home_container before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ChannelListFragment tab = (ChannelListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.home_container);
        // The wait needs three things in turn: a current channel fragment, its adapter, and at
        // least one message, all of which arrive after backend calls.
        Backend.waitFor(() -> tab.getCurrentFragment() != null && tab.getCurrentFragment().getMessageAdapter() != null
                && !tab.getCurrentFragment().getMessageAdapter().getMessageList().isEmpty());
        chat = tab.getCurrentFragment();
    }

    @After
    public void close() {
        // Idling afterwards runs work posted during teardown before the next test begins.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Message> rows() {
        // Read again on each call, so it reflects rows added or replaced since the last check.
        return chat.getMessageAdapter().getMessageList();
    }

    @Test
    public void theTabShowsTheFirstChannelsNewestPage() {
        assertTrue(indexOf("m20") >= 0);
        // The first page holds 15 messages; date separator rows share the list and are left out of
        // the count.
        assertEquals(15, rows().stream().filter(m -> !m.isDateSeparator()).count());
        for (int i = 1; i < rows().size(); i++) {
            // Rows are newest first: createdAt strings never increase down the list.
            assertTrue(rows().get(i - 1).getCreatedAt().compareTo(rows().get(i).getCreatedAt()) >= 0);
        }
    }

    private RecyclerView list() {
        return chat.binding.rvMessages;
    }

    private void type(String text) {
        // The cursor is placed after the text, as typing would leave it, and idling runs work the
        // text watchers posted.
        chat.binding.edtChat.setText(text);
        chat.binding.edtChat.setSelection(text.length());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends what is typed and waits until the socket brings the message back. */
    private Message send(String text) throws InterruptedException {
        // The composer must already hold the text; the lookup matches exact text, so a repeated
        // text returns its first row, which is the newest.
        chat.binding.ibSend.performClick();
        Backend.waitFor(() -> rows().stream().anyMatch(m -> text.equals(m.getText())));
        return rows().stream().filter(m -> text.equals(m.getText())).findFirst().get();
    }

    /** Types the text, then one more "e", and waits until the mention list shows one member. */
    private RecyclerView mentionListFor(String text) throws InterruptedException {
        type(text);
        Editable input = chat.binding.edtChat.getText();
        // The extra character is a separate edit after the text is set, so "Hi @b" becomes "Hi
        // @be" through an insertion at the end.
        input.insert(input.length(), "e");
        RecyclerView mentions = chat.getMentionsFragment().binding.mentionsList;
        // Exactly one member must match before the list is returned.
        Backend.waitFor(() -> mentions.getAdapter().getItemCount() == 1);
        return mentions;
    }

    private View row(RecyclerView list, int position) {
        // Scrolls first so the position is among those laid out; measuring and laying out at a
        // fixed 1080×1920 makes the RecyclerView bind that row's view holder, which
        // findViewHolderForAdapterPosition needs.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int indexOf(String uuid) {
        for (int i = 0; i < rows().size(); i++) {
            if (uuid.equals(rows().get(i).getUuid())) {
                return i;
            }
        }
        // -1 when no loaded row has that uuid, as for messages on a page not yet fetched.
        return -1;
    }

    @Test
    public void scrollingToTheOldestRowLoadsTheOlderPage() throws Exception {
        // The last adapter position holds the oldest loaded message, since rows run newest first.
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        row(list(), list().getAdapter().getItemCount() - 1);
        // Confirms the list is at its end in this direction before the fling.
        assertFalse(list().canScrollVertically(-1));
        list().fling(0, 8000);
        Backend.waitFor(() -> indexOf("m01") >= 0);
        // Older messages are appended after newer ones, so m01 lands below m02.
        assertTrue(indexOf("m01") > indexOf("m02"));
        row(list(), list().getAdapter().getItemCount() - 1);
        list().fling(0, 8000);
        // A second fling past the oldest message ends with a placeholder row at the very end.
        Backend.waitFor(() -> rows().get(rows().size() - 1).isPlaceholder());
        RecyclerView onboarding = row(list(), rows().size() - 1).findViewById(R.id.rv_onboarding);
        // The placeholder row holds an onboarding list of three cards.
        assertEquals(3, onboarding.getAdapter().getItemCount());
        assertEquals("Share photos and videos", ((TextView) row(onboarding, 0).findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void aSentMessageComesBackThroughTheSocketAndTheNudgeShowsOncePerDay() throws Exception {
        type("Hello from the test");
        Message sent = send("Hello from the test");
        // Author uuid "1" is the signed-in user.
        assertEquals("1", sent.getAuthor().getUuid());
        // Sending clears the composer.
        assertEquals("", chat.binding.edtChat.getText().toString());
        // The nudge comes after a delay; idling 600 ms lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, rows().stream().filter(Message::isNotificationNudge).count());
        type("Second one");
        send("Second one");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A second send adds no second nudge row.
        assertEquals(1, rows().stream().filter(Message::isNotificationNudge).count());
        // Leaving the chat before the check after a send is due.
        type("Leaving now");
        send("Leaving now");
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(0).select();
        // Idling past the delay after the chat tab is left must not throw, and the chat fragment
        // is then detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(chat.isAdded());
    }

    @Test
    public void aSendWithNoConnectionOrSocketShowsWhyAndSendsNothing() {
        ConnectivityManager manager = (ConnectivityManager) chat.requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // The current network info is saved for restoring; null reports no active network.
        shadowOf(manager).setActiveNetworkInfo(null);
        type("Not sent");
        chat.binding.ibSend.performClick();
        assertEquals("Please connect to working internet connection.", ShadowToast.getTextOfLatestToast());
        // Nothing is sent, so the typed text stays in the composer.
        assertEquals("Not sent", chat.binding.edtChat.getText().toString());

        shadowOf(manager).setActiveNetworkInfo(network);
        // Socket state reaches the chat as SocketEventsEnum values posted on EventBus, and idling
        // lets the chat handle them.
        EventBus.getDefault().post(SocketEventsEnum.DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Trying to connect", ShadowToast.getTextOfLatestToast());
        chat.binding.ibSend.performClick();
        // With the network back but the socket down, send shows a wait message instead.
        assertEquals("Trying to connect, Please wait...", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(SocketEventsEnum.CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMentionPickedFromTheListIsSentAsTheMembersId() throws Exception {
        RecyclerView mentions = mentionListFor("Hi @b");
        assertEquals(View.VISIBLE, chat.binding.frameMentions.getVisibility());
        // The list row shows the member's two name parts.
        assertEquals("ben Ben", ((TextView) row(mentions, 0).findViewById(R.id.name_text)).getText().toString());
        row(mentions, 0).performClick();
        // Picking replaces the typed "@be" with the name, whose parts are joined by a non-breaking
        // space, and adds a trailing space.
        assertEquals("Hi @ben\u00a0Ben ", chat.binding.edtChat.getText().toString());
        // On sending, the name becomes <@2>, the member's id, and the message lists that id in its
        // mentions.
        Message sent = send("Hi <@2> ");
        assertEquals("2", sent.getMentions().get(0).getId());
    }

    @Test
    public void aMentionPickedAfterALineBreakKeepsTheTypedText() throws Exception {
        RecyclerView mentions = mentionListFor("See you\nHi @b");
        row(mentions, 0).performClick();
        // Only the token after the line break is replaced; the first line is kept unchanged.
        assertEquals("See you\nHi @ben\u00a0Ben ", chat.binding.edtChat.getText().toString());
    }

    @Test
    public void aPickedDocumentIsUploadedAndGoesWithTheMessage() throws Exception {
        Activity activity = controller.get();
        // Granted up front, before the attach button is used.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        File pdf = new File(activity.getCacheDir(), "notes.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4 notes".getBytes());
        }
        // An empty file with an unrecognised extension is picked first to check that it is
        // refused.
        File odd = new File(activity.getCacheDir(), "data.xyz");
        odd.createNewFile();
        for (File file : new File[]{odd, pdf}) {
            chat.binding.ibAttach.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment sheet = (DialogFragment) chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
            sheet.requireView().findViewById(R.id.txt_attach_document).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Each tap on the document option starts an ACTION_OPEN_DOCUMENT picker, whose result
            // is handed back with a file: uri.
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The odd file is refused with a toast, so only the PDF becomes pending.
        assertTrue(ShadowToast.showedToast("File type not supported"));
        Backend.waitFor(() -> chat.getPendingAttachments().size() == 1);
        assertEquals(1, chat.getMessageAttachmentAdapter().getItemCount());
        type("The notes");
        Message sent = send("The notes");
        assertEquals("notes.pdf", sent.getAssets().get(0).getName());
        // The asset size is the file's byte length, written as a string.
        assertEquals(String.valueOf(pdf.length()), sent.getAssets().get(0).getSize());
    }

    @Test
    public void atMostFiveRecentPhotosArePickedInTheAttachSheetAndUploaded() throws Exception {
        Activity activity = controller.get();
        for (int i = 0; i < 6; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "photo" + i + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // Each photo gets a MediaStore entry whose DATA column gives the path where bytes are
            // then written, so the file exists on disk.
            Uri photo = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (android.database.Cursor stored = activity.getContentResolver().query(photo, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                stored.moveToFirst();
                File file = new File(stored.getString(0));
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
                }
            }
        }
        chat.binding.ibAttach.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AttachmentSheet sheet = (AttachmentSheet) chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
        // Before any photo is picked, the sheet's send button is hidden.
        assertEquals(View.GONE, sheet.binding.btnText.getVisibility());
        for (int i = 0; i < 6; i++) {
            // Six thumbnails are tapped; the sixth is refused with the toast below.
            row(sheet.binding.rvRecentMedia, i).findViewById(R.id.media_img).performClick();
        }
        assertEquals("Maxmimum 5 images can be selected at a time.", ShadowToast.getTextOfLatestToast());
        sheet.binding.btnText.performClick();
        // Sending from the sheet turns the five picked photos into pending attachments.
        Backend.waitFor(() -> chat.getPendingAttachments().size() == 5);
        assertEquals(5, chat.getMessageAttachmentAdapter().getItemCount());
    }

    /** Writes some audio to the file the running recording goes to, and gives its path. */
    private String recordSomeAudio() throws Exception {
        // The fragment keeps the running recording's file in a private field, which reflection
        // reads so bytes can be written there.
        Field field = MessageFragment.class.getDeclaredField("recordingPath");
        field.setAccessible(true);
        String path = (String) field.get(chat);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // 2048 zero bytes give the recording a non-empty file.
            out.write(new byte[2048]);
        }
        return path;
    }

    @Test
    public void aVoiceNoteIsRecordedOnceTheMicrophoneIsGrantedPlayedAndSent() throws Exception {
        chat.binding.ibRecord.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the microphone permission the tap only asks for it, and the recording panel
        // stays hidden.
        assertEquals(View.GONE, chat.binding.rlAudioRecording.getVisibility());
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals("android.permission.RECORD_AUDIO", asked.requestedPermissions[0]);
        shadowOf(controller.get().getApplication()).grantPermissions(asked.requestedPermissions);
        // The grant result is passed to the activity by hand; the panel then shows and recording
        // starts.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, chat.binding.rlAudioRecording.getVisibility());
        String path = recordSomeAudio();
        // Tapping the panel stops recording and hides it; the file then becomes a pending
        // attachment.
        chat.binding.rlAudioRecording.performClick();
        assertEquals(View.GONE, chat.binding.rlAudioRecording.getVisibility());
        Backend.waitFor(() -> chat.getPendingAttachments().size() == 1);

        // Registers a 3000 ms duration for the file so the shadow MediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View attachment = row(chat.binding.rvAttachments, 0);
        android.widget.ImageView play = attachment.findViewById(R.id.ib_play_pause);
        play.performClick();
        // Playing swaps the icon to pause, and a second tap swaps it back to play.
        assertEquals(R.drawable.ic_n_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_n_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        // An empty text still sends, since the attachment carries the message.
        Message sent = send("");
        assertEquals("audio", sent.getAssets().get(0).getType());
    }

    @Test
    public void aVoiceNoteThatCannotBePlayedOffersPlayAgain() throws Exception {
        // Granted before the tap, so the first tap starts recording at once.
        shadowOf(controller.get().getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        chat.binding.ibRecord.performClick();
        String path = recordSomeAudio();
        chat.binding.rlAudioRecording.performClick();
        Backend.waitFor(() -> chat.getPendingAttachments().size() == 1);
        // The shadow MediaPlayer throws for this source, so playback fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new java.io.IOException("unreadable"));
        android.widget.ImageView play = row(chat.binding.rvAttachments, 0).findViewById(R.id.ib_play_pause);
        play.performClick();
        play.performClick();
        // After the failed attempt the button shows play again rather than staying on pause.
        assertEquals(R.drawable.ic_n_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aThreadOpensWithItsRepliesAndTakesANewReply() throws Exception {
        // m18 already has two replies, so its row shows the replies link that opens the thread.
        int thread = indexOf("m18");
        row(list(), thread).findViewById(R.id.txt_replies).performClick();
        RecyclerView replies = chat.binding.rvReplies;
        Backend.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, chat.binding.scrollReplies.getVisibility());
        // Inside a thread the composer's hint asks for a reply.
        assertEquals("Send a reply", chat.binding.edtChat.getHint().toString());
        type("Saturday works");
        chat.binding.ibSend.performClick();
        Backend.waitFor(() -> replies.getAdapter().getItemCount() == 3);
        // Replies are listed newest first, so the new reply is at the top.
        assertEquals("Saturday works", ((MessageAdapter) replies.getAdapter()).getMessageList().get(0).getText());
        // The parent's reply count in the channel rises from 2 to 3.
        assertEquals(Integer.valueOf(3), rows().get(indexOf("m18")).getReplyCount());
        // The reply itself is not added to the channel's rows.
        assertEquals(-1, indexOf(((MessageAdapter) replies.getAdapter()).getMessageList().get(0).getUuid()));

        // "‹ Thread", and then the back key, go back to the channel.
        chat.binding.txtTitleParentMessage.performClick();
        // Tapping the thread title returns to the channel list.
        assertEquals(View.VISIBLE, list().getVisibility());
        row(list(), indexOf("m18")).findViewById(R.id.txt_replies).performClick();
        Backend.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getItemCount() == 3);
        // Back closes the reopened thread and leaves the activity running.
        controller.get().onBackPressed();
        assertEquals(View.GONE, chat.binding.scrollReplies.getVisibility());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void aReactionChipAddsAndThenTakesAwayTheUsersReaction() throws Exception {
        ViewGroup flow = row(list(), indexOf("m20")).findViewById(R.id.flow_reactions);
        TextView count = flow.getChildAt(0).findViewById(R.id.txt_reactions_count);
        // The first chip shows the emoji and a count of one, from the other member.
        assertEquals("\uD83D\uDC4D 1", count.getText().toString());
        flow.getChildAt(0).findViewById(R.id.card_reaction).performClick();
        // Tapping the chip adds the user's own reaction, making two.
        Backend.waitFor(() -> rows().get(indexOf("m20")).getReactions().size() == 2);
        ViewGroup updated = row(list(), indexOf("m20")).findViewById(R.id.flow_reactions);
        assertEquals("\uD83D\uDC4D 2", ((TextView) updated.getChildAt(0).findViewById(R.id.txt_reactions_count)).getText().toString());
        updated.getChildAt(0).findViewById(R.id.card_reaction).performClick();
        Backend.waitFor(() -> rows().get(indexOf("m20")).getReactions().size() == 1);
        // A second tap removes it again, leaving only the other member's reaction, author "2".
        assertEquals("2", rows().get(indexOf("m20")).getReactions().get(0).getAuthor().getUuid());
    }

    @Test
    public void aLinkInTheComposerGetsItsPreviewCard() throws Exception {
        type("Read https://example.com/course first");
        // The preview card appears once the backend returns the linked page's details.
        Backend.waitFor(() -> chat.binding.cardLink.getVisibility() == View.VISIBLE);
        assertEquals("Data Structures course", chat.binding.txtSiteTitle.getText().toString());
        Message sent = send("Read https://example.com/course first");
        // The sent message carries the preview with the same title.
        assertEquals("Data Structures course", sent.getLinkPreviews().get(0).getTitle());
    }

    @Test
    public void theChannelsSuggestionsFillTheComposer() throws Exception {
        // The channel's suggestions load and then show, the first one inline.
        Backend.waitFor(() -> chat.binding.scrollMessageSuggestions.getVisibility() == View.VISIBLE);
        assertEquals("Hi everyone!", chat.binding.txtMessageSuggestion.getText().toString());
        chat.binding.cardMoreSuggestions.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
        RecyclerView all = dialog.requireView().findViewById(R.id.rv_suggestions);
        // The third suggestion in the full list replaces the composer text.
        row(all, 2).findViewById(R.id.session_text).performClick();
        assertEquals("Thanks for sharing!", chat.binding.edtChat.getText().toString());
    }

    @Test
    public void deletionsAndBlocksReachTheirRows() {
        // Delete and block events are posted on EventBus, and idling lets the chat apply them to
        // their rows.
        MessageDeleted deleted = new MessageDeleted("m20", false);
        EventBus.getDefault().post(deleted);
        EventBus.getDefault().post(new BlockUnBlockUser(rows().get(indexOf("m19")), true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This message was deleted",
                ((TextView) row(list(), indexOf("m20")).findViewById(R.id.txt_message)).getText().toString());
        // The blocked author's row offers an unblock link.
        assertEquals(View.VISIBLE, row(list(), indexOf("m19")).findViewById(R.id.txt_unblock).getVisibility());
    }

    @Test
    public void aMessagesFilesOpenByTypeAndACsvDownloadsUnderItsName() {
        Activity activity = controller.get();
        RecyclerView files = row(list(), indexOf("m21")).findViewById(R.id.rv_files);
        row(files, 0).findViewById(R.id.generic_file_layout).performClick();
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        // A PDF opens in the PDF viewer, given its URL.
        assertEquals(com.rajat.pdfviewer.PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getStringExtra("pdf_url").endsWith("/syllabus.pdf"));

        // Registers a 5000 ms duration for the second file's URL so its player can prepare;
        // tapping it opens a sheet.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rows().get(indexOf("m21")).getAssets().get(1).getUrl()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        row(files, 1).findViewById(R.id.generic_file_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment"));

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        row(files, 2).findViewById(R.id.generic_file_layout).performClick();
        // Without a network the CSV download is refused with a toast.
        assertEquals("Please connect to working internet connection", ShadowToast.getTextOfLatestToast());
        shadowOf(manager).setActiveNetworkInfo(network);
        row(files, 2).findViewById(R.id.generic_file_layout).performClick();
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
        android.app.DownloadManager downloads = (android.app.DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // With the network back, one download request is queued and saved under the file's own
        // name.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath().endsWith("/grades.csv"));
    }

    @Test
    public void aLongPressOffersQuickReactionsAndBlockingTheAuthor() throws Exception {
        row(list(), indexOf("m15")).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment own = (DialogFragment) chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
        // On the user's own message, m15, the share action is hidden.
        assertEquals(View.GONE, own.requireView().findViewById(R.id.txt_share).getVisibility());
        own.dismiss();
        row(list(), indexOf("m16")).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment actions = (DialogFragment) chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
        assertEquals(View.VISIBLE, actions.requireView().findViewById(R.id.txt_share).getVisibility());
        // Picking the second quick emoji reacts to m16.
        row(actions.requireView().findViewById(R.id.rv_emojis), 1).performClick();
        Backend.waitFor(() -> rows().get(indexOf("m16")).getReactions().size() == 1);
        // Reactions store the emoji as a hex code string.
        assertEquals("1f525", rows().get(indexOf("m16")).getReactions().get(0).getUnicode());

        row(list(), indexOf("m16")).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        actions = (DialogFragment) chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
        actions.requireView().findViewById(R.id.txt_block).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is shown through the activity's fragment manager, not the chat's.
        DialogFragment confirm = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
        confirm.requireView().findViewById(R.id.btn_report_confirm).performClick();
        try {
            // Blocking applies to the author: m16 and m20 are both marked, and m19 isn't.
            Backend.waitFor(() -> rows().get(indexOf("m16")).isBlocked() && rows().get(indexOf("m20")).isBlocked());
            assertEquals("User blocked", ShadowToast.getTextOfLatestToast());
            assertFalse(rows().get(indexOf("m19")).isBlocked());
            benSays("Still here");
            Backend.waitFor(() -> rows().stream().anyMatch(m -> "Still here".equals(m.getText())));
            // A message that arrives from the blocked author after the block is marked blocked as
            // well.
            assertTrue(rows().stream().filter(m -> "Still here".equals(m.getText())).findFirst().get().isBlocked());

            // Reopened, the chat hides them from the blocked list; "Unblock" asks, then shows them again.
            close();
            // Reopening reloads the chat, where the blocked rows show an unblock link.
            openCommunityTab();
            row(list(), indexOf("m16")).findViewById(R.id.txt_unblock).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            confirm = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
            TextView yes = confirm.requireView().findViewById(R.id.btn_report_confirm);
            // Unblocking asks first through this confirm button.
            assertEquals("Yes, unblock them", yes.getText().toString());
            yes.performClick();
            // Waits for the toast and for m20, the other message by the same author, to lose its
            // unblock link.
            Backend.waitFor(() -> "User unblocked".equals(ShadowToast.getTextOfLatestToast())
                    && row(list(), indexOf("m20")).findViewById(R.id.txt_unblock).getVisibility() == View.GONE);
            assertEquals(View.GONE, row(list(), indexOf("m16")).findViewById(R.id.txt_unblock).getVisibility());
        } finally {
            // The backend keeps its data across tests, so the signed-in user's block list is
            // emptied even when an assertion fails.
            Backend.start().data.getJSONObject("communityBlocked").put("1", new org.json.JSONArray());
        }
    }

    @Test
    public void aReplyToAnOlderMessageNotYetLoadedStaysOutOfTheChannel() throws Exception {
        // m01 is on the older page, which is not yet loaded.
        assertEquals(-1, indexOf("m01"));
        String base = System.getProperty("api_base_url");
        // The other member signs in through the HTTP API to get a token.
        String token = new org.json.JSONObject(post(base + "users/login", "email=ben@example.com&password=letmein99", null)).getString("authToken");
        post(base + "community/messages", "channelUuid=ch-general&parentUuid=m01&text=Late+reply", token);
        // The reply to m17 is posted after the one to m01, and its visible count marks the point
        // from which the absence of the late reply is checked.
        post(base + "community/messages", "channelUuid=ch-general&parentUuid=m17&text=Me", token);
        Backend.waitFor(() -> Integer.valueOf(1).equals(rows().get(indexOf("m17")).getReplyCount()));
        assertFalse(rows().stream().anyMatch(m -> "Late reply".equals(m.getText())));
    }

    /** Ben, the other member, posts in the channel through the community API. */
    private static void benSays(String text) throws Exception {
        String base = System.getProperty("api_base_url");
        String token = new org.json.JSONObject(post(base + "users/login", "email=ben@example.com&password=letmein99", null)).getString("authToken");
        // Spaces become '+' for the form-encoded body.
        post(base + "community/messages", "channelUuid=ch-general&text=" + text.replace(' ', '+'), token);
    }

    private static String post(String url, String body, String token) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setDoOutput(true);
        // The token goes in an authtoken header; setDoOutput makes this a POST whose body is
        // written below.
        connection.setRequestProperty("authtoken", token);
        connection.getOutputStream().write(body.getBytes());
        // Reading the response completes the request and returns its body, here the login JSON or
        // the created message.
        return new String(connection.getInputStream().readAllBytes());
    }

    @Test
    public void aDateRowBoundWhereAMessageWasOpensNoActionsOnALongPress() {
        MessageAdapter adapter = chat.getMessageAdapter();
        int separator = 0;
        // Finds the first date separator row.
        while (!rows().get(separator).isDateSeparator()) {
            separator++;
        }
        row(list(), indexOf("m20"));
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(indexOf("m20"));
        // Rebinds m20's existing view holder to the separator's position, as a recycled holder
        // would be.
        adapter.onBindViewHolder(holder, separator);
        holder.itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A long press on a holder now showing a date row opens no action sheet.
        assertEquals(null, chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment"));
    }

    @Test
    public void theFullEmojiPickerReactsToTheMessageItWasOpenedFor() throws Exception {
        row(list(), indexOf("m15")).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment actions = (DialogFragment) chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
        // The sixth item of the quick emoji row opens the full emoji picker for m15.
        row(actions.requireView().findViewById(R.id.rv_emojis), 5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("m15", chat.getReactionMessage().getUuid());
        // A tap on an emoji of the popup's grid, as the popup reports it.
        Field tap = com.vanniktech.emoji.EmojiPopup.class.getDeclaredField("internalOnEmojiClickListener");
        // The popup's private click listener is reached through reflection and called as a tap in
        // its grid would call it.
        tap.setAccessible(true);
        ((com.vanniktech.emoji.listeners.OnEmojiClickListener) tap.get(chat.emojiPopup)).onEmojiClick(
                new com.vanniktech.emoji.EmojiImageView(controller.get(), null), emoji.EmojiUtils.INSTANCE.findByUnicode("\uD83D\uDE4C"));
        Backend.waitFor(() -> rows().get(indexOf("m15")).getReactions().size() == 1);
        // The picked emoji becomes m15's reaction.
        assertEquals("1f64c", rows().get(indexOf("m15")).getReactions().get(0).getUnicode());
        // The emoji is not inserted into the composer.
        assertEquals("", chat.binding.edtChat.getText().toString());
    }

    @Test
    public void channelDetailsListTheChannelsFilesOrSayThereAreNone() throws Exception {
        for (String uuid : new String[]{"ch-general", "ch-announcements"}) {
            models.Channel channel = new models.Channel();
            channel.setUuid(uuid);
            Intent intent = new Intent(controller.get(), com.community.activities.ChannelDetailsActivity.class).putExtra("CHANNEL", channel);
            Activity details = Robolectric.buildActivity(com.community.activities.ChannelDetailsActivity.class, intent).setup().get();
            RecyclerView files = details.findViewById(R.id.recycler_view);
            View empty = details.findViewById(R.id.empty_view);
            // Waits until either the files list has an adapter or the empty view shows.
            Backend.waitFor(() -> files.getAdapter() != null || empty.getVisibility() == View.VISIBLE);
            if (uuid.equals("ch-announcements")) {
                // The announcements channel has no files.
                assertEquals(View.VISIBLE, empty.getVisibility());
                continue;
            }
            int pdf = -1;
            for (int i = 0; i < files.getAdapter().getItemCount(); i++) {
                // Finds syllabus.pdf among the channel's files.
                if (((TextView) row(files, i).findViewById(R.id.file_name)).getText().toString().equals("syllabus.pdf")) {
                    pdf = i;
                }
            }
            row(files, pdf).performClick();
            assertEquals(com.rajat.pdfviewer.PdfViewerActivity.class.getName(),
                    shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        }
    }
    @Test
    public void aThreadsParentMessageShowsItsAuthorTextAndFiles() {
        row(list(), indexOf("m21")).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment actions = (DialogFragment) chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
        // Reply in thread opens m21's thread, headed by the parent message.
        actions.requireView().findViewById(R.id.txt_reply_in_thread).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View parent = chat.binding.frameParentMessage;
        assertEquals("Ben Okafor", ((TextView) parent.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Course files for the week.", ((TextView) parent.findViewById(R.id.txt_message)).getText().toString());
        RecyclerView files = parent.findViewById(R.id.rv_files);
        // The parent shows all three of its files, and the first opens the PDF viewer.
        assertEquals(3, files.getAdapter().getItemCount());
        row(files, 0).findViewById(R.id.generic_file_layout).performClick();
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getStringExtra("pdf_url").endsWith("/syllabus.pdf"));
    }

    @Test
    public void aLongPressOnAReactionChipShowsWhoReactedByEmoji() {
        ViewGroup flow = row(list(), indexOf("m20")).findViewById(R.id.flow_reactions);
        flow.getChildAt(0).findViewById(R.id.card_reaction).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
        TabLayout tabs = sheet.requireView().findViewById(R.id.tab_layout);
        // The sheet has an All tab plus one tab per emoji used, showing the emoji and its count.
        assertEquals(2, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals("\uD83D\uDC4D 1", tabs.getTabAt(1).getText().toString());
        View pager = sheet.requireView().findViewById(R.id.view_pager);
        // The pager is measured and laid out so it creates its page fragments.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 900);
        shadowOf(Looper.getMainLooper()).idle();
        // One page fragment exists for each tab.
        assertEquals(2, sheet.getChildFragmentManager().getFragments().size());
        for (androidx.fragment.app.Fragment page : sheet.getChildFragmentManager().getFragments()) {
            View reaction = row(page.requireView().findViewById(R.id.rv_members), 0);
            assertEquals("Ben Okafor", ((TextView) reaction.findViewById(R.id.name_text)).getText().toString());
            // The "All" page groups by emoji and names who used it; an emoji's page lists each one who did.
            boolean all = "All".equals(page.requireArguments().getString("EXTRA_TITLE"));
            assertEquals(all ? "\uD83D\uDC4D" : "", ((TextView) reaction.findViewById(R.id.reaction_text)).getText().toString());
            assertEquals(all ? View.GONE : View.VISIBLE, reaction.findViewById(R.id.author_layout).getVisibility());
        }
    }

    @Test
    public void theChannelsNameHeadsTheChatAndOpensItsDetails() {
        TextView header = chat.requireView().findViewById(R.id.txt_channel);
        // The chat header shows the channel's name.
        assertEquals("general", header.getText().toString());
        header.performClick();
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(com.community.activities.ChannelDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Tapping the header passes the channel to its details screen.
        assertEquals("ch-general", ((models.Channel) details.getParcelableExtra("CHANNEL")).getUuid());
    }
}
