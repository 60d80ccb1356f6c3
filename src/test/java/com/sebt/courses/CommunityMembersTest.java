/*
 * Drives the community screens from a signed-in home screen. One helper opens the details screen
 * of a single channel, another waits for that screen's member list and lays it out, and the two
 * tests act on what these return. The first test follows the audio-room button into the room that
 * the details screen starts and checks the signed-in user's row on its stage. The second taps a
 * member row: with a staff role the profile sheet opens and is logged, and once the session role
 * is student it stays closed. Each call to the opener signs in again, so any session change has to
 * come after it.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.content.AppSession;
import com.community.activities.AudioRoomsActivity;
import com.community.activities.ChannelDetailsActivity;
import com.galridex.reader.activity.HomeScreenActivityDemo;
import com.google.android.material.tabs.TabLayout;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommunityMembersTest {
    /**
     * Runs once for the class, before any sign-in, because both tests reach the backend through
     * the sign-in and the member list.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** Opens the channel's details in the community session of the seeded instructor. */
    private ChannelDetailsActivity details() throws Exception {
        ActivityController<HomeScreenActivityDemo> home =
                Robolectric.buildActivity(HomeScreenActivityDemo.class, StartTest.signIn("asha@example.com", "secret123")).setup();
        ((TabLayout) home.get().findViewById(R.id.tabs)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the uuid is set on the channel that travels under the CHANNEL extra.
        models.Channel channel = new models.Channel();
        channel.setUuid("ch-general");
        Intent intent = new Intent(home.get(), ChannelDetailsActivity.class).putExtra("CHANNEL", channel);
        return Robolectric.buildActivity(ChannelDetailsActivity.class, intent).setup().get();
    }

    private RecyclerView.ViewHolder firstMember(ChannelDetailsActivity details) throws Exception {
        RecyclerView members = details.findViewById(R.id.rv_members);
        // The member list fills asynchronously, so the wait ends only once the adapter exists and
        // has at least one row; without it, position 0 would have no holder.
        Backend.waitFor(() -> members.getAdapter() != null && members.getAdapter().getItemCount() > 0);
        // A RecyclerView makes no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null. measure(0, 0) passes unspecified
        // specs, and layout then fixes an 800 by 1600 box.
        members.measure(0, 0);
        members.layout(0, 0, 800, 1600);
        return members.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void theDetailsOpenTheChannelsAudioRoomWithTheUserInIt() throws Exception {
        ChannelDetailsActivity details = details();
        details.findViewById(R.id.ib_audio_room).performClick();
        // The room is built from the exact intent that the click started, so it gets the extras
        // the details screen put on it.
        AudioRoomsActivity room = Robolectric.buildActivity(AudioRoomsActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView stage = room.findViewById(R.id.rv_stage);
        // The stage is measured and laid out for the same reason as the member list, so that row 0
        // has a holder to read.
        stage.measure(0, 0);
        stage.layout(0, 0, 800, 1600);
        View row = stage.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.display_name_txt)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.avatar_img).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.speaker).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.cam).getVisibility());
        assertTrue(room.getParticipantCallbacks().containsKey(0));
    }

    @Test
    public void aMemberTapOpensTheProfileSheetForStaffOnly() throws Exception {
        ChannelDetailsActivity details = details();
        RecyclerView.ViewHolder row = firstMember(details);
        assertEquals("Asha", ((TextView) row.itemView.findViewById(R.id.name_text)).getText().toString());
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found by the tag it is shown under; a null here means the tap opened
        // nothing.
        DialogFragment sheet = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
        assertTrue(sheet.isAdded());
        assertEquals("Asha", ((TextView) sheet.getDialog().findViewById(R.id.tv_name)).getText().toString());
        // The analytics entry must start with member_profile_opened and carry channel_details as a
        // comma-separated field, which records which screen opened the profile.
        assertTrue(ShadowLog.getLogsForTag("CommunityAnalytics").stream().anyMatch(
                entry -> entry.msg.startsWith("member_profile_opened") && entry.msg.contains(", channel_details,")));

        ChannelDetailsActivity asStudent = details();
        // This comes after the second details() call because that call signs in again and would
        // overwrite a role set earlier; with the role now student, the same tap must add no sheet.
        AppSession.INSTANCE.initialize(details.getApplication(), "1", null, null, null, "Asha Rao", null, null, null, "student", null, true, null);
        firstMember(asStudent).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(asStudent.getSupportFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment"));
    }
}
