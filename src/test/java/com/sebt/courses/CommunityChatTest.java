package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;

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
import app.content.AppSession;
import fragments.MessageFragment;
import models.Message;
import utils.UserSession;

@RunWith(RobolectricTestRunner.class)
public class CommunityChatTest {
    private ActivityController<CommunityHost> controller;
    private MessageFragment chat;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    /** Signs in as the seeded user, starts the community session as the home tab does, opens the tab. */
    @Before
    public void openCommunityTab() throws Exception {
        StartTest.signIn("asha@example.com", "secret123");
        UserSession session = ApplicationLevel.getInstance().getUserSession();
        AppSession.INSTANCE.initialize(ApplicationLevel.getInstance().getApplication(), session.getUserDetail("userId"),
                session.getAuthToken(), null, null, session.getUserDetail("fname"), session.getUserDetail("email"),
                null, null, "instructor", null, true, null);
        controller = Robolectric.buildActivity(CommunityHost.class).setup();
        ChannelListFragment tab = (ChannelListFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        Backend.waitFor(() -> tab.getCurrentFragment() != null && tab.getCurrentFragment().getMessageAdapter() != null
                && !tab.getCurrentFragment().getMessageAdapter().getMessageList().isEmpty());
        chat = tab.getCurrentFragment();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Message> rows() {
        return chat.getMessageAdapter().getMessageList();
    }

    @Test
    public void theTabShowsTheFirstChannelsNewestPage() {
        assertEquals("Great, see you all then!", rows().get(0).getText());
        assertEquals(15, rows().stream().filter(m -> !m.isDateSeparator()).count());
    }
}
