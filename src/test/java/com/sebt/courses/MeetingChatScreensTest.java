/*
 * Tests start the file viewer and the reaction-details dialog the same way the screens themselves
 * start them, then check what each one shows. For the viewer, a helper writes a file into the app
 * cache, calls the viewer's start method from a host activity, and takes the intent that
 * Robolectric recorded. It then builds a SimpleActivity from that intent and checks the views. The
 * reaction tests build a message item from a session that MessengerProvider hands out. They show
 * the dialog through its builder and idle the main looper so that fragment transactions commit
 * before any assertion reads the fragment manager.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.mm.CommonFileViewerFragment;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.ReactionEmojiDetailDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.zoom.proguard.DensityUtils;
import us.zoom.proguard.MessengerProvider;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/** The meeting SDK's file viewer and reaction details, started as the SDK's screens start them. */
@RunWith(RobolectricTestRunner.class)
public class MeetingChatScreensTest {

    /**
     * Robolectric only records a started activity and never launches it. So the intent captured
     * from the host is replayed here to build the viewer; the viewer's setup runs as part of that
     * build.
     */
    private SimpleActivity openFile(File file) {
        ZMActivity host = Robolectric.buildActivity(ZMActivity.class).setup().get();
        CommonFileViewerFragment.start(host, file.getPath(), 7);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
    }

    /**
     * The file is placed in the app cache directory and is not created here. A name that is never
     * written, such as gone.png, therefore gives a path that does not exist.
     */
    private File file(String name) {
        return new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    @Test
    public void fileViewerShowsAPictureInPlaceAndSaysWhenItIsGone() throws Exception {
        File picture = file("board.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 40x30 PNG so the viewer has decodable image content for its in-place
            // preview.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SimpleActivity viewer = openFile(picture);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.txtNoPreview).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.panelFileInfo).getVisibility());

        // Nothing was ever written to gone.png, so this opens a missing file and expects the
        // no-preview text instead of the image.
        SimpleActivity missing = openFile(file("gone.png"));
        assertEquals(View.GONE, missing.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.txtNoPreview).getVisibility());
    }

    @Test
    public void fileViewerReadsATextFileAndHandsOtherFilesToAnotherApp() throws Exception {
        File notes = file("notes.txt");
        Files.write(notes.toPath(), "Lens formula: 1/f = 1/v - 1/u".getBytes(StandardCharsets.UTF_8));
        SimpleActivity viewer = openFile(notes);
        TextView reader = viewer.findViewById(R.id.txtFileReader);
        assertEquals(View.VISIBLE, reader.getVisibility());
        assertEquals("Lens formula: 1/f = 1/v - 1/u", reader.getText().toString());
        assertEquals("notes.txt", ((TextView) viewer.findViewById(R.id.txtTitle)).getText().toString());

        File pdf = file("optics-notes.pdf");
        // Only four bytes of content are written; the assertions below look only at the intent
        // that the open-with button starts.
        Files.write(pdf.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        SimpleActivity other = openFile(pdf);
        other.findViewById(R.id.btnOpenWithApp).performClick();
        Intent view = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is handed to the other app through a content URI, not a file URI.
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void reactionDetailsShowATabPerEmojiWithItsMembers() {
        ZMActivity activity = Robolectric.buildActivity(ZMActivity.class).setup().get();
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        MMMessageItem item = MMMessageItem.fromZoomMessage(messenger.getSessionById("group-physics").getMessageById("phy-1"),
                "group-physics", messenger, true, true, activity, null, messenger.getFileContentMgr());
        FragmentManager fm = activity.getSupportFragmentManager();
        // The same dialog is requested twice with an idle after each show, so the first
        // transaction has committed before the second request. The size check below then proves
        // the second show added no extra fragment.
        ReactionEmojiDetailDialog.builder(activity).setMessageItem(item).setSelectedEmojiKey("🎉").showDialog(fm);
        shadowOf(Looper.getMainLooper()).idle();
        ReactionEmojiDetailDialog.builder(activity).setMessageItem(item).setSelectedEmojiKey("🎉").showDialog(fm);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fm.getFragments().size());
        ReactionEmojiDetailDialog dialog = (ReactionEmojiDetailDialog) fm.findFragmentByTag("ReactionEmojiDetailDialog");
        assertNotNull(dialog);
        TabLayout tabs = dialog.getView().findViewById(R.id.tablayout);
        // With two reactions on the message, the tab for the second emoji is the selected key, so
        // the pager starts on item 1. Selecting tab 0 moves it to item 0.
        assertEquals(2, tabs.getTabCount());
        assertEquals("👍", tabs.getTabAt(0).getText().toString());
        assertEquals(1, ((ViewPager) dialog.getView().findViewById(R.id.viewpager)).getCurrentItem());
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager) dialog.getView().findViewById(R.id.viewpager)).getCurrentItem());
        List<String> members = new ArrayList<>();
        // Each tab is a child page whose view is a ListView of member names. Names from all pages
        // are gathered and sorted so the check does not depend on page order. One member appears
        // once for each emoji they used, giving three names across two tabs.
        for (Fragment page : dialog.getChildFragmentManager().getFragments()) {
            ListAdapter names = ((ListView) page.getView()).getAdapter();
            for (int i = 0; i < names.getCount(); i++) {
                members.add((String) names.getItem(i));
            }
        }
        Collections.sort(members);
        assertEquals(List.of("Asha Rao", "Chen Wei", "Chen Wei"), members);
        // the sheet is a third of the screen wide for two reactions, never wider than the screen
        assertEquals((int) (0.33f * DensityUtils.getDisplayWidth(activity)), dialog.getDialog().getWindow().getAttributes().width);
    }

    @Test
    public void reactionDetailsOutliveARotation() {
        // No selected emoji key is set here. recreate() destroys and rebuilds the activity as a
        // configuration change does, and the dialog must then be found again by its tag in the new
        // activity's fragment manager.
        ActivityController<ZMActivity> controller = Robolectric.buildActivity(ZMActivity.class).setup();
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        MMMessageItem item = MMMessageItem.fromZoomMessage(messenger.getSessionById("group-physics").getMessageById("phy-1"),
                "group-physics", messenger, true, true, controller.get(), null, messenger.getFileContentMgr());
        ReactionEmojiDetailDialog.builder(controller.get()).setMessageItem(item).showDialog(controller.get().getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("ReactionEmojiDetailDialog"));
    }
}
