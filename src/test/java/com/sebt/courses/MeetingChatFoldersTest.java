/*
 * Runs the meeting SDK's chat-folder and dial-in screens the way the SDK starts them: a static
 * launcher starts a screen for a result, and a helper hosts that intent in a new SimpleActivity.
 * The folder tests type a name, move into the chat picker, toggle chats and press Done. They then
 * read the folder back from the shared folder manager and feed the picker's result to the screen
 * that asked for it, which finishes. The country picker test reads the listed dial-in countries
 * and checks the item that is returned. Steps that post work are followed by draining the main
 * looper before state is read.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.fragment.CallInCountryPickerFragment;
import com.belrozo.videobox.fragment.CreateFolderFragment;
import com.belrozo.videobox.fragment.EditFolderFragment;
import com.belrozo.videobox.fragment.SelectCallInCountryFragment;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.mm.ZoomPersonalFolderMgr;
import com.belrozo.videobox.view.mm.MMChatsListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import us.zoom.proguard.MessengerProvider;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/** Personal chat folders and the dial-in country picker, started as the SDK starts them. */
@RunWith(RobolectricTestRunner.class)
public class MeetingChatFoldersTest {
    /**
     * Every test creates and reads folders through this manager, so its contents are the checked
     * result of each flow.
     */
    private final ZoomPersonalFolderMgr folders = MessengerProvider.getZoomMessenger().getZoomPersonalFolderMgr();

    /** The screen that the activity started last, in a SimpleActivity of its own. */
    private static SimpleActivity next(Activity from) {
        // Takes the intent that the activity started for a result and hosts it in its own
        // SimpleActivity; it fails if nothing was started.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity(SimpleActivity.class, started.intent).setup().get();
    }

    private static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The picker's chats, laid out. */
    private static RecyclerView chats(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.listSessions);
        // Exact 480 by 2000 specs give every chat row room, so each has a view holder for the
        // clicks by position in pick.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        // Titles are read from the adapter's items, not from the views, so the order is the
        // adapter's order whether rows are laid out or not.
        MMChatsListAdapter adapter = (MMChatsListAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(adapter.getItemAt(i).getTitle());
        }
        return titles;
    }

    private static void pick(RecyclerView list, String title) {
        int position = titles(list).indexOf(title);
        // indexOf returns -1 for a missing chat, which would leave
        // findViewHolderForAdapterPosition with nothing to click; an explicit error names the chat
        // instead.
        if (position < 0) {
            throw new AssertionError(title + " not listed");
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private IMProtos.PersonalFolderInfo folderNamed(String name) {
        // Returns the first folder whose name matches exactly, or null when none does.
        for (IMProtos.PersonalFolderInfo folder : folders.getFolders()) {
            if (folder.getName().equals(name)) {
                return folder;
            }
        }
        return null;
    }

    @Test
    public void newFolderIsNamedThenFilledWithChatsByThePicker() {
        ZMActivity host = Robolectric.buildActivity(ZMActivity.class).setup().get();
        CreateFolderFragment.startFromActivity(host, 1, null, 3);
        SimpleActivity create = next(host);
        ((EditText) create.findViewById(R.id.edtFolderName)).setText("Revision");
        // Next does not create the folder by itself; it opens the chat picker for a result, and
        // the folder is read only after Done.
        create.findViewById(R.id.btnNext).performClick();

        ShadowActivity.IntentForResult toPicker = shadowOf(create).getNextStartedActivityForResult();
        SimpleActivity picker = Robolectric.buildActivity(SimpleActivity.class, toPicker.intent).setup().get();
        // the chats in the chats list's order: always on top, important, unread, then the newest
        assertEquals(List.of("Notices", "Course Helper", "Physics batch", "Ben Okafor", "Dara Byrne", "Chen Wei"), titles(chats(picker)));
        pick(chats(picker), "Physics batch");
        picker.findViewById(R.id.btnDone).performClick();
        // The picker's Done posts its work, so the looper is drained before the manager is read.
        shadowOf(Looper.getMainLooper()).idle();

        IMProtos.PersonalFolderInfo folder = folderNamed("Revision");
        assertEquals(List.of("group-physics"), folder.getMembersList());
        // The new folder has to contain only the picked group chat and sit at index 2 in the
        // manager.
        assertEquals(2, folder.getIndex());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Passing the picker's result back as the create screen's activity result is what lets
        // that screen finish.
        shadowOf(create).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(create.isFinishing());
    }

    @Test
    public void aFolderNameInUseIsRefused() {
        ZMActivity host = Robolectric.buildActivity(ZMActivity.class).setup().get();
        CreateFolderFragment.startFromActivity(host, 1, "ben@chat.example.com", 3);
        SimpleActivity create = next(host);
        // The new name is an upper-cased copy of an existing folder's name.
        String used = folders.getFolderById("folder-study").getName().toUpperCase();
        ((EditText) create.findViewById(R.id.edtFolderName)).setText(used);
        create.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment screen = create.getSupportFragmentManager().getFragments().get(0);
        // The refusal shows as a child fragment tagged isLegalFolderName inside the screen's first
        // fragment, and no picker is started.
        assertNotNull(screen.getChildFragmentManager().findFragmentByTag("isLegalFolderName"));
        assertNull(shadowOf(create).getNextStartedActivityForResult());
    }

    @Test
    public void folderIsRenamedAndGetsMoreChats() {
        ZMActivity host = Robolectric.buildActivity(ZMActivity.class).setup().get();
        IMProtos.PersonalFolderInfo study = folders.getFolderById("folder-study");
        // The edit screen is given the folder's id and current name together with a copy of its
        // members list.
        EditFolderFragment.startFromActivity(host, "folder-study", study.getName(),
                new ArrayList<>(study.getMembersList()), 1, 4);
        SimpleActivity edit = next(host);
        ((EditText) edit.findViewById(R.id.edtFolderName)).setText("Exam prep");
        edit.findViewById(R.id.btnUpdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Update renames the folder in the manager by its id and closes the edit screen.
        assertEquals("Exam prep", folders.getFolderById("folder-study").getName());
        assertTrue(edit.isFinishing());

        // The screen is opened again with the new name and the members as they are now, so the
        // picker starts from the folder's current contents.
        EditFolderFragment.startFromActivity(host, "folder-study", "Exam prep",
                new ArrayList<>(folders.getFolderById("folder-study").getMembersList()), 1, 4);
        SimpleActivity again = next(host);
        again.findViewById(R.id.editFolderMembers).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(again).getNextStartedActivityForResult();
        SimpleActivity picker = Robolectric.buildActivity(SimpleActivity.class, toPicker.intent).setup().get();
        RecyclerView chats = chats(picker);
        pick(chats, "Ben Okafor");
        // The first pick takes away a chat the folder already had and the second adds a new one,
        // which is why the result below carries both the add and the remove success flags.
        pick(chats, "Chen Wei");
        picker.findViewById(R.id.btnDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a tap on a chat the folder had takes it out
        assertEquals(List.of("group-physics", "chen@chat.example.com"),
                folders.getFolderById("folder-study").getMembersList());
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue(result.getBooleanExtra("addFolderMemberSuccess", false));
        assertTrue(result.getBooleanExtra("removeFolderMemberSuccess", false));
        shadowOf(again).receiveResult(toPicker.intent, Activity.RESULT_OK, result);
        assertTrue(again.isFinishing());
    }

    @Test
    public void dialInPickerListsTheMeetingsCountriesAndReturnsThePickedOne() {
        ZMActivity host = Robolectric.buildActivity(ZMActivity.class).setup().get();
        Fragment caller = new Fragment();
        // commitNow attaches the caller at once, because launch starts the picker from this
        // fragment.
        host.getSupportFragmentManager().beginTransaction().add(caller, "caller").commitNow();
        CallInCountryPickerFragment.launch(caller, 9);
        SimpleActivity picker = next(host);

        ListView countries = list(picker, R.id.listCountries);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < countries.getCount(); i++) {
            shown.add(countries.getItemAtPosition(i).toString());
        }
        // India's second number keeps the first entry of its country
        assertEquals(List.of("India (+91)", "South Africa (+27)", "United Kingdom (+44)", "United States (+1)"), shown);
        // Position 2 is the third listed country, United Kingdom (+44), so the returned item has
        // code +44 and id GB.
        countries.performItemClick(null, 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        SelectCallInCountryFragment.CallInNumberItem item = (SelectCallInCountryFragment.CallInNumberItem)
                shadowOf(picker).getResultIntent().getSerializableExtra(SelectCallInCountryFragment.RESULT_CALL_IN_ITEM);
        assertEquals("+44", item.countryCode);
        assertEquals("GB", item.countryId);
        assertTrue(picker.isFinishing());
    }
}
