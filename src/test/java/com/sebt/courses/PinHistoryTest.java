/*
 * Tests the chat's pin history screen, a PinHistoryFragment hosted in SimpleActivity, opened
 * either from a chat header or through openPinHistoryFromActivity. Before each test, reflection
 * swaps the messenger field of the ZmPTApp singleton for a new ZoomMessenger parsed from the seed
 * JSON, so pins and messages added here stay out of the messenger the other test classes share;
 * @After puts it back. FileProvider's static root cache is cleared on both sides. Robolectric only
 * records the activities the code starts, so helpers rebuild them from the recorded Intent and
 * idle the main looper so that posted work has run before anything is read.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.belrozo.videobox.MMChatActivity;
import com.belrozo.videobox.MMImageListActivity;
import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.fragment.IMThreadsFragment;
import com.belrozo.videobox.fragment.PinHistoryFragment;
import com.belrozo.videobox.ptapp.ZmPTApp;
import com.belrozo.videobox.ptapp.mm.SendMessageParamBean;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.mm.MMContentMessageAnchorInfo;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.MMThreadsRecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import us.zoom.proguard.MessengerProvider;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/** The pinned history of a meeting-SDK chat, opened as the chat opens it, over the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PinHistoryTest {
    private ZoomMessenger shared;

    /** Each test pins on an engine of its own, from the seed; the one the other tests share is put back after. */
    @Before
    public void freshEngine() throws Exception {
        // Cleared before the swap as well, so roots cached by an earlier class do not carry in.
        forgetFileRoots();
        shared = MessengerProvider.getZoomMessenger();
        // Parsed again for each test, so every test starts from the same seed whatever earlier
        // tests pinned; the path is relative to the working directory of the test run.
        setEngine(new ZoomMessenger(new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/com/belrozo/videobox/ptapp/mm/messenger_seed.json")), StandardCharsets.UTF_8))));
    }

    @After
    public void sharedEngine() throws Exception {
        // @After runs even when the test failed, so the shared messenger always comes back.
        setEngine(shared);
        forgetFileRoots();
    }

    /** FileProvider keeps the folders of the test that first used it; each test has folders of its own. */
    private static void forgetFileRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private static void setEngine(ZoomMessenger messenger) throws Exception {
        Field field = ZmPTApp.class.getDeclaredField("messenger");
        field.setAccessible(true);
        // Writes the private messenger field of the singleton; the tests then reach the new
        // messenger through MessengerProvider.getZoomMessenger.
        field.set(ZmPTApp.getInstance(), messenger);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SimpleActivity start(Intent intent) {
        // Builds the recorded screen and idles, so the fragment has loaded its list before the
        // test reads it.
        SimpleActivity activity = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static SimpleActivity openHistory(String sessionId) {
        // A bare ZMActivity is enough as host; the history is started for a result with request
        // code 0, and its Intent is replayed in a SimpleActivity.
        ZMActivity host = Robolectric.buildActivity(ZMActivity.class).setup().get();
        PinHistoryFragment.openPinHistoryFromActivity(host, sessionId, 0);
        return start(shadowOf(host).getNextStartedActivityForResult().intent);
    }

    private static ListView list(SimpleActivity history) {
        return history.findViewById(R.id.zm_fragment_pin_history_listView);
    }

    private static MMMessageItem row(SimpleActivity history, int position) {
        return (MMMessageItem) list(history).getAdapter().getItem(position);
    }

    private static View rowView(SimpleActivity history, int position) {
        ListView list = list(history);
        // Asks the adapter for a new view of the row, so clicking it does not depend on which
        // children the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Long-presses the row and picks the menu entry with that label. */
    private static void pickFromMenu(SimpleActivity history, int position, int labelRes) {
        // The long press opens the row's menu as an androidx AlertDialog; entries are matched by
        // label, so their order does not matter, and a missing label fails the test.
        rowView(history, position).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = menu.getListView();
        String label = history.getString(labelRes);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (label.equals(entries.getAdapter().getItem(i).toString())) {
                // performItemClick needs a view for the position, so one is built from the menu's
                // own adapter.
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static int messageRows(SimpleActivity history) {
        ListView list = list(history);
        // The adapter counts footer views as rows, so they are subtracted to leave only messages.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void chatHeaderOpensTheHistoryAndAnEntryJumpsBackToItsMessage() {
        ZMActivity host = Robolectric.buildActivity(ZMActivity.class).setup().get();
        // showGroupChat records an Intent on the host; the chat is built from it, just as the
        // history is built from its own Intent below.
        MMChatActivity.showGroupChat(host, "group-physics", null, false, false);
        ZMActivity chat = (ZMActivity) Robolectric.buildActivity(MMChatActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        chat.findViewById(R.id.btnPinHistory).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;
        SimpleActivity history = start(opened);

        // The seed holds a single pin for this group, phy-1, pinned by another member.
        assertEquals(1, messageRows(history));
        MMMessageItem pinned = row(history, 0);
        assertEquals("phy-1", pinned.messageId);
        assertTrue(pinned.isPinned);
        assertEquals("ben@chat.example.com", pinned.pinner);

        // The jump goes through IMThreadsFragment with an anchor that carries the session, the
        // group flag and the from-pin flag.
        pickFromMenu(history, 0, R.string.zm_mm_jump_to_message_210513);
        Intent jump = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals(IMThreadsFragment.class.getName(), jump.getStringExtra("fragmentClass"));
        MMContentMessageAnchorInfo anchor = (MMContentMessageAnchorInfo) jump.getBundleExtra("fragmentArgs")
                .getSerializable("anchorMsg");
        assertEquals("phy-1", anchor.getMsgGuid());
        assertEquals("group-physics", anchor.getSessionId());
        assertTrue(anchor.isGroup());
        assertTrue(anchor.isFromPin());
    }

    @Test
    public void historyComesTenAtATimeAndViewMoreLoadsTheRest() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomChatSession session = messenger.getSessionById("chen@chat.example.com");
        for (int i = 1; i <= 12; i++) {
            messenger.insertSystemMessage("chen@chat.example.com", "chen@chat.example.com", "Note " + i,
                    1765000000L + i, false, 0, null);
            // topPinMessage takes a server-side time, here the insert time times 1000; for
            // example, note 1 is inserted at 1765000001 and pinned at 1765000001000.
            session.topPinMessage((1765000000L + i) * 1000);
        }
        idle();
        SimpleActivity history = openHistory("chen@chat.example.com");
        TextView viewMore = history.findViewById(R.id.txtMsg);
        // The first page holds ten entries; the other two wait behind view-more.
        assertEquals(10, messageRows(history));
        assertEquals(View.VISIBLE, history.findViewById(R.id.panelLoadMoreView).getVisibility());
        assertEquals(history.getString(R.string.zm_btn_view_more), viewMore.getText().toString());

        // The click loads the rest, 10 + 2 = 12 rows, and the panel hides once nothing is left.
        viewMore.performClick();
        idle();
        assertEquals(12, messageRows(history));
        assertEquals(View.GONE, history.findViewById(R.id.panelLoadMoreView).getVisibility());
    }

    @Test
    public void aChatWithNothingPinnedSaysSo() {
        // The seed has no pins for this chat; the empty text shows and the progress bar is gone,
        // which means loading has finished.
        SimpleActivity history = openHistory("dara@chat.example.com");
        assertEquals(0, messageRows(history));
        TextView empty = history.findViewById(R.id.empty_description);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(history.getString(R.string.zm_mm_pin_history_empty_196619), empty.getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.empty_progressBar).getVisibility());
    }

    @Test
    public void aOneToOneEntryIsPinnedUnpinnedAndRemovedFromTheHistory() {
        ZoomChatSession session = MessengerProvider.getZoomMessenger().getSessionById("ben@chat.example.com");
        long time = session.getMessageById("ben-2").getServerSideTime();
        // Pinning and then unpinning leaves ben-2 in the history, unpinned, so the history keeps
        // past pins as well as the current one.
        session.topPinMessage(time);
        session.unTopPinMessage(time);
        idle();
        SimpleActivity history = openHistory("ben@chat.example.com");
        assertEquals(1, messageRows(history));
        assertTrue(!row(history, 0).isPinned);

        // Pin from the history's menu makes ben-2 the chat's top pin again, and the row's item
        // reflects it.
        pickFromMenu(history, 0, R.string.zm_lbl_pin_thread_196619);
        assertEquals("ben-2", session.getTopPinMessage().getMessage().getGuid());
        assertTrue(row(history, 0).isPinned);

        // Tapping the pinned badge asks to unpin; after confirmation the chat has no top pin, but
        // the entry stays in the list.
        rowView(history, 0).findViewById(R.id.txtPinned).performClick();
        confirm();
        assertNull(session.getTopPinMessage());
        assertEquals(1, messageRows(history));
        rowView(history, 0);
        assertTrue(!row(history, 0).isPinned);

        // Remove from history, once confirmed, takes the entry out of both the list and the
        // messenger's cached history.
        pickFromMenu(history, 0, R.string.zm_lbl_remove_from_history_196619);
        confirm();
        assertEquals(0, messageRows(history));
        assertEquals(0, MessengerProvider.getZoomMessenger().getCachedPinMessageHistory("ben@chat.example.com").size());
    }

    @Test
    public void aPinInTheChatKeepsThePinItReplacesInTheHistory() {
        ZMActivity host = Robolectric.buildActivity(ZMActivity.class).setup().get();
        MMChatActivity.showGroupChat(host, "group-physics", null, false, false);
        ZMActivity chat = (ZMActivity) Robolectric.buildActivity(MMChatActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        MMThreadsRecyclerView messages = chat.findViewById(R.id.threadsRecyclerView);
        int position = messages.getThreadAdapter().findPositionById("phy-5");
        // The RecyclerView is measured and laid out by hand so that
        // findViewHolderForAdapterPosition has a holder for phy-5 to long-press.
        messages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 480, 2000);
        messages.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The pin entry is found by label; performItemClick is given a null view for it.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (chat.getString(R.string.zm_lbl_pin_thread_196619).equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, i);
            }
        }
        idle();
        SimpleActivity history = openHistory("group-physics");
        // Pinning phy-5 replaced phy-1 as the group's pin, yet both are listed, the newer pin
        // first.
        assertEquals(2, messageRows(history));
        assertEquals("phy-5", row(history, 0).messageId);
        assertEquals("phy-1", row(history, 1).messageId);
    }

    @Test
    public void linksAndNumbersInAnEntryAreTappableAndGetTheirMenus() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        SendMessageParamBean param = new SendMessageParamBean();
        param.setSessionID("group-physics");
        // The body holds one link and one ten-digit number, and the spans below are expected to be
        // exactly those two.
        param.setBody("Notes at https://lab.example.com/room-12 or join 1234567890");
        ZoomChatSession session = messenger.getSessionById("group-physics");
        // sendMessage returns the new message's id, which is used to look up its server time for
        // the pin.
        session.topPinMessage(session.getMessageById(messenger.sendMessage(param, false)).getServerSideTime());
        idle();
        SimpleActivity history = openHistory("group-physics");
        TextView body = rowView(history, 0).findViewById(R.id.txtMessage);
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        // Span 0 is taken as the link; its menu has two entries, and the second one copies the
        // link to the clipboard.
        links[0].onClick(body);
        AlertDialog linkMenu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, linkMenu.getListView().getAdapter().getCount());
        linkMenu.getListView().performItemClick(null, 1, 1);
        idle();
        ClipboardManager clipboard = (ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://lab.example.com/room-12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Span 1 is the number; the first entry of its menu is Join meeting, and picking it
        // records the number in ZmCheckExistingCall's static joined list.
        links[1].onClick(body);
        AlertDialog meetingMenu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(history.getString(R.string.zm_btn_join_meeting),
                meetingMenu.getListView().getAdapter().getItem(0).toString());
        meetingMenu.getListView().performItemClick(null, 0, 0);
        idle();
        List<Long> joined = ReflectionHelpers.getStaticField(com.belrozo.videobox.confapp.meeting.premeeting
                .joinscene.ZmCheckExistingCall.class, "joined");
        assertEquals(Long.valueOf(1234567890L), joined.get(0));
    }

    /** Sends a file to the group and pins it, as the chat does; the history then shows it. */
    private static SimpleActivity historyWithFile(String sessionId, String name, boolean playableVideo) throws Exception {
        // Written to the cache dir with a few bytes so the file exists when the message refers to
        // it.
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        SendMessageParamBean param = new SendMessageParamBean();
        param.setSessionID(sessionId);
        param.setMsgType(10);
        param.setFile(file.getPath());
        param.setPlayableVideo(playableVideo);
        // The returned id is used to look up the message's server time for the pin.
        String id = messenger.sendMessage(param, false);
        ZoomChatSession session = messenger.getSessionById(sessionId);
        session.topPinMessage(session.getMessageById(id).getServerSideTime());
        idle();
        return openHistory(sessionId);
    }

    @Test
    public void anAudioEntryPlaysAndTheProximitySensorMovesItToTheEarpiece() throws Exception {
        // Every media source reports a length of 5000 ms and no preparation delay, so the audio
        // can start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        SimpleActivity history = historyWithFile("group-notices", "lab-briefing.m4a", false);
        MMMessageItem audio = row(history, 0);
        assertEquals(MMMessageItem.TYPE_AUDIO_SENT, audio.messageType);

        SensorManager sensors = (SensorManager) history.getSystemService(Context.SENSOR_SERVICE);
        // A proximity sensor with a range of 5 is registered so that the fragment has a sensor to
        // listen to while audio plays.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        // Tapping the audio row starts playback, registers the fragment as the sensor listener and
        // marks the message as played in the messenger.
        rowView(history, 0).performClick();
        assertTrue(audio.isPlaying);
        assertTrue(shadowOf(sensors).hasListener(
                (PinHistoryFragment) history.getSupportFragmentManager().findFragmentByTag(PinHistoryFragment.class.getName())));
        assertTrue(MessengerProvider.getZoomMessenger().getSessionById("group-notices")
                .getMessageById(audio.messageId).isPlayed());

        PinHistoryFragment fragment = (PinHistoryFragment) history.getSupportFragmentManager()
                .findFragmentByTag(PinHistoryFragment.class.getName());
        AudioManager audioManager = (AudioManager) history.getSystemService(Context.AUDIO_SERVICE);
        // A reading of 0 (near) switches audio to in-call mode, the earpiece; the maximum range
        // (far) switches it back to normal.
        fragment.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity)
                .setValues(new float[]{0f}).build());
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());
        fragment.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity)
                .setValues(new float[]{proximity.getMaximumRange()}).build());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        // The sensor is left at near when playback stops, so stopping must restore normal mode by
        // itself.
        fragment.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity)
                .setValues(new float[]{0f}).build());

        rowView(history, 0).performClick();
        assertTrue(!audio.isPlaying);
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
    }

    @Test
    public void aFileEntryOpensInTheFileViewer() throws Exception {
        SimpleActivity history = historyWithFile("helpbot@chat.example.com", "formula-sheet.txt", false);
        rowView(history, 0).performClick();
        // The file viewer is started for a result; built from that Intent, it shows the file name
        // as its title.
        SimpleActivity viewer = start(shadowOf(history).getNextStartedActivityForResult().intent);
        assertEquals("formula-sheet.txt", ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void imageAndVideoEntriesOpenInTheImageViewerAndTheVideoPlayer() throws Exception {
        SimpleActivity seeded = openHistory("group-notices");
        // In the seed, the group-notices pins list a received video first and then a received
        // image.
        assertEquals(MMMessageItem.TYPE_VIDEO_RECEIVED, row(seeded, 0).messageType);
        assertEquals(MMMessageItem.TYPE_IMAGE_RECEIVED, row(seeded, 1).messageType);
        rowView(seeded, 1).performClick();
        assertEquals(MMImageListActivity.class.getName(),
                shadowOf(seeded).getNextStartedActivity().getComponent().getClassName());

        // A sent mp4 marked playable shows as a sent video, and tapping it hands off through
        // ACTION_VIEW with the video's MIME type.
        SimpleActivity sent = historyWithFile("helpbot@chat.example.com", "refraction-demo.mp4", true);
        assertEquals(MMMessageItem.TYPE_VIDEO_SENT, row(sent, 0).messageType);
        rowView(sent, 0).performClick();
        Intent player = shadowOf(sent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/mp4", player.getType());
    }
}
