/*
 * Exercises the meeting SDK's chat lists against the messenger engine reached through
 * MessengerProvider. Seeded messages are turned into message items and put into the thread,
 * replies and chats adapters, then the row order, the bound views and the listener calls are
 * checked. Members that the adapters keep to their package are reached through two reflection
 * helpers: one calls a method by name and argument count, the other builds an instance from its
 * first declared constructor. Clicks land in a per-test events list, so a single assertion checks
 * which callbacks ran and in what order. A last test covers the classification labels, which
 * appear only once the main looper has run the messenger's sync.
 */
package com.sebt.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.mm.MMBuddyItem;
import com.belrozo.videobox.view.mm.MMChatBuddiesGridView;
import com.belrozo.videobox.view.mm.MMChatsListAdapter;
import com.belrozo.videobox.view.mm.MMClassificationLabelViewModel;
import com.belrozo.videobox.view.mm.MMClassificationLevelAdapter;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.MMThreadAdapter;
import com.belrozo.videobox.view.mm.MMThreadsRecyclerView;
import com.belrozo.videobox.ptapp.IMProtos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import us.zoom.proguard.ChatSessionItem;
import us.zoom.proguard.MMMessageActionHelper;
import us.zoom.proguard.MessengerProvider;
import us.zoom.videomeetings.R;

/** The meeting SDK's chat lists on the seeded messenger engine. */
@RunWith(RobolectricTestRunner.class)
public class MeetingChatListsTest {
    /**
     * Id of the group chat that holds the threaded messages, the replies and the members used
     * across these tests.
     */
    private static final String PHYSICS = "group-physics";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both listeners append here in the order clicks happen; JUnit makes a new instance for each
     * test, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Records message, say-hi and action clicks; the long click returns false, so it consumes
     * nothing, and reaction clicks are ignored.
     */
    private final MMThreadsRecyclerView.MMThreadsRecyclerListener listener = new MMThreadsRecyclerView.MMThreadsRecyclerListener() {
        @Override
        public void onClickMessage(MMMessageItem item) {
            events.add("message " + item.messageId);
        }

        @Override
        public boolean onLongClickMessage(View view, MMMessageItem item) {
            return false;
        }

        @Override
        public void onClickReactionLabel(View view, MMMessageItem item) {
        }

        @Override
        public void onClickSayHi() {
            events.add("say hi");
        }

        @Override
        public void onClickActionItem() {
            events.add("action");
        }
    };

    /** Calls a member the lists keep to their package, as the screens of that package do. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // Only methods declared on the object's own class are searched, and the first one with the
        // name and argument count is called after setAccessible lifts access checks; if none
        // matches, NoSuchMethodException is thrown.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object create(String className, Object... args) throws Exception {
        // The class's first declared constructor is used, so the arguments must fit that
        // constructor.
        Constructor<?> c = Class.forName(className).getDeclaredConstructors()[0];
        c.setAccessible(true);
        return c.newInstance(args);
    }

    private List<MMMessageItem> items(String sessionId, List<ZoomMessage> messages) {
        // Each message becomes an item with the session's group flag; a session id the messenger
        // doesn't hold gives a null session, and isGroup then throws a NullPointerException.
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomChatSession session = messenger.getSessionById(sessionId);
        List<MMMessageItem> result = new ArrayList<>();
        for (ZoomMessage m : messages) {
            result.add(MMMessageItem.fromZoomMessage(m, sessionId, messenger, session.isGroup(), true, context, null,
                    messenger.getFileContentMgr()));
        }
        return result;
    }

    private View bind(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        // A FrameLayout serves as the parent for inflation, and the view type is taken from the
        // position so the holder gets that row's layout before binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(context), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> ids(List<MMMessageItem> rows) {
        List<String> ids = new ArrayList<>();
        for (MMMessageItem row : rows) {
            // Time dividers have no message id of their own, so they are listed as time.
            ids.add(row.messageType == MMMessageItem.TYPE_TIME ? "time" : row.messageId);
        }
        return ids;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void threadAdapterListsTheChatWithTimeDividersGroupingRepliesAndFailedSendsLast() throws Exception {
        ZoomChatSession session = MessengerProvider.getZoomMessenger().getSessionById(PHYSICS);
        MMThreadAdapter adapter = new MMThreadAdapter(context, PHYSICS);
        adapter.setMessageHelper(new MMMessageActionHelper(PHYSICS));
        adapter.addItems(items(PHYSICS, session.getMessages()), 2);
        adapter.notifyDataSetChanged();

        // a divider opens the chat and comes again after a gap of over five minutes; the failed
        // send goes last, without a divider of its own
        assertEquals(List.of("time", "phy-1", "time", "phy-5", "phy-6", "phy-8", "phy-7"), ids(adapter.getRowMessages()));
        // The thread starter carries its reply counts: 3 unread, 2 that mention everyone and 1
        // that mentions the user.
        MMMessageItem lab = adapter.getItemAt(1);
        assertEquals("phy-1", lab.messageId);
        assertEquals(3, lab.unreadCommentCount);
        assertEquals(2, lab.atAllCommentCount);
        assertEquals(1, lab.atMeCommentCount);

        RecyclerView.Adapter generic = adapter;
        // under phy-1 (position 2) its more-replies row
        View first = bind(generic, 4);
        View grouped = bind(generic, 5);
        // The row at 4 shows its sender's name, and the row at 5 shows its message text with the
        // screen name hidden.
        assertEquals("Chen Wei", ((TextView) first.findViewById(R.id.txtScreenName)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.txtScreenName).getVisibility());
        assertEquals("The one from week 3.", ((TextView) grouped.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals(View.GONE, grouped.findViewById(R.id.txtScreenName).getVisibility());
        // The reactions on the starter's row at position 1 read as each emoji with its count, in
        // one label.
        assertEquals("👍 2  🎉 1", ((TextView) bind(generic, 1).findViewById(R.id.txtReactionLabel)).getText().toString());

        // the pinned message is marked, and a removed message leaves the list
        adapter.setPinMessageInfo(session.getTopPinMessage());
        assertEquals(View.VISIBLE, bind(generic, 1).findViewById(R.id.txtPinned).getVisibility());
        // moving the highlight on clears it from the message that had it
        adapter.setHighlightMessageId("phy-1");
        // Highlighting is applied when a row is bound, so both the row that had it and the row
        // that gets it are bound again before the flags are read.
        bind(generic, 1);
        adapter.setHighlightMessageId("phy-5");
        bind(generic, 1);
        bind(generic, 4);
        assertFalse(adapter.getItemAt(1).isHighlighted);
        assertTrue(adapter.getItemAt(4).isHighlighted);
        // removeItemById is reached through call, and the change shows only after the adapter is
        // notified.
        call(adapter, "removeItemById", "phy-6");
        adapter.notifyDataSetChanged();
        assertEquals(List.of("time", "phy-1", "time", "phy-5", "phy-8", "phy-7"), ids(adapter.getRowMessages()));
    }

    @Test
    public void anEmptyChatWelcomesWithSayHiButNotWithADeactivatedContact() throws Exception {
        // This direct chat has no messages, so with the welcome turned on the single row is the
        // welcome.
        MMThreadAdapter adapter = new MMThreadAdapter(context, "chen@chat.example.com");
        call(adapter, "setListener", listener);
        adapter.setShowWelcome(true);
        adapter.notifyDataSetChanged();
        assertEquals(1, adapter.getItemCount());
        MMThreadAdapter.ItemViewHolder holder = adapter.createViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        assertEquals("This is the start of your chat with Chen Wei.",
                ((TextView) holder.itemView.findViewById(R.id.txtMessage)).getText().toString());
        holder.itemView.findViewById(R.id.btnSayHi).performClick();
        assertEquals(List.of("say hi"), events);

        // A deactivated contact gets no welcome row at all, so the count is 0.
        MMThreadAdapter deactivated = new MMThreadAdapter(context, "dara@chat.example.com");
        deactivated.setShowWelcome(true);
        deactivated.notifyDataSetChanged();
        assertEquals(0, deactivated.getItemCount());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void repliesListShowsTheThreadUnderItsMessageWithUnreadMarkerAndLoadMore() throws Exception {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomChatSession session = messenger.getSessionById(PHYSICS);
        // The replies adapter is built through reflection from its class name with only a context.
        RecyclerView.Adapter adapter = (RecyclerView.Adapter) create("com.belrozo.videobox.view.mm.MessageListAdapter", context);
        call(adapter, "setListener", listener);
        // The session is marked as a group and the thread is the one started by phy-1.
        call(adapter, "setSessionInfo", PHYSICS, null, true, "phy-1");
        // The thread's own message is set as the anchor, so it heads the list above the replies.
        call(adapter, "setAnchorItem", items(PHYSICS, List.of(session.getMessageById("phy-1"))).get(0));
        List<MMMessageItem> replies = items(PHYSICS, messenger.getThreadDataProvider().getComments(PHYSICS, "phy-1"));
        call(adapter, "addMessages", replies, 2);
        // The unread marker time is the first reply's server time, which decides where the marker
        // row goes.
        call(adapter, "setUnreadMarkerTime", replies.get(0).serverSideTime);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            MMMessageItem row = (MMMessageItem) call(adapter, "getMessageAt", i);
            // Rows that are neither dividers nor real messages are listed by their type number.
            rows.add(row.messageType == MMMessageItem.TYPE_TIME ? "time" : row.isRealMessage ? row.messageId : "type " + row.messageType);
        }
        assertEquals(List.of("time", "phy-1", "type 52", "type 53", "time", "phy-2", "type 49", "time", "phy-3", "phy-4"), rows);
        // Position 6 is the marker row, whose text reads New messages.
        assertEquals("New messages", ((TextView) bind(adapter, 6).findViewById(R.id.txtMessage)).getText().toString());
        // The row at 3 reports the action callback and the row at 5 reports a click on phy-2, in
        // that order.
        bind(adapter, 3).performClick();
        bind(adapter, 5).performClick();
        assertEquals(List.of("action", "message phy-2"), events);

        // a chat the messenger doesn't hold keeps only the thread's message
        RecyclerView.Adapter unknown = (RecyclerView.Adapter) create("com.belrozo.videobox.view.mm.MessageListAdapter", context);
        // A session id the messenger doesn't hold, with the group flag off, leaves the adapter
        // with no rows even after the same replies are added.
        call(unknown, "setSessionInfo", "nobody", null, false, "phy-1");
        call(unknown, "addMessages", replies, 2);
        unknown.notifyDataSetChanged();
        assertEquals(0, unknown.getItemCount());
    }

    @Test
    public void chatsListPutsPinnedChatsFirstThenPriorityThenUnreadThenNewest() {
        MMChatsListAdapter adapter = new MMChatsListAdapter();
        List<ZoomChatSession> sessions = MessengerProvider.getZoomMessenger().getAllSessions();
        for (ZoomChatSession session : sessions) {
            adapter.addChatItem(new ChatSessionItem(session));
        }
        adapter.addFooterViewType(MMChatsListAdapter.VIEW_TYPE_STARRED);
        adapter.notifyDataSetChanged();
        List<String> order = new ArrayList<>();
        // Position 0 holds the starred row added as a footer view type, so the chats are read from
        // position 1.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            order.add(adapter.getItemAt(i).getSessionId());
        }
        assertEquals(List.of("group-notices", "helpbot@chat.example.com", PHYSICS, "ben@chat.example.com",
                "dara@chat.example.com", "chen@chat.example.com"), order);

        List<Integer> changed = new ArrayList<>();
        // Records the first position of every range-changed notification, to show which rows a
        // count update touches.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });
        // The unread count change notifies only position 0, the starred row, and a count of 120 is
        // shown there as 99+.
        adapter.setUnreadCount(120, true);
        assertEquals(List.of(0), changed);
        RecyclerView.ViewHolder starred = adapter.createViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
        adapter.bindViewHolder(starred, 0);
        assertEquals("99+", ((TextView) starred.itemView.findViewById(R.id.txtNoteBubble)).getText().toString());
    }

    @Test
    public void membersGridSortsMembersAndEndsWithAddAndRemove() throws Exception {
        MMChatBuddiesGridView grid = new MMChatBuddiesGridView(context);
        grid.setListener(new MMChatBuddiesGridView.Listener() {
            @Override
            public void onClickAddBuddy() {
                events.add("add");
            }

            @Override
            public void onClickRemoveBuddy(MMBuddyItem item) {
                events.add("remove " + item.getScreenName());
            }

            @Override
            public void onClickBuddyAvatar(MMBuddyItem item) {
            }

            @Override
            public void onClickRemoveBuddies() {
                events.add("remove mode");
            }
        });
        Object adapter = create("com.belrozo.videobox.view.mm.MMChatBuddiesGridAdapter", context, grid);
        // With the remove button on, even an empty chat's grid could offer it, but the count below
        // shows only Add.
        call(adapter, "setShowRemoveButton", true);
        // an empty chat offers only Add
        assertEquals(1, call(adapter, "getCount"));
        View add = (View) call(adapter, "getView", 0, null, new FrameLayout(context));
        add.findViewById(R.id.imageButton).performClick();

        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        List<String> jids = messenger.getGroupById(PHYSICS).getMemberJids();
        // Members are added in reverse order, so the names come out in order only if sortBuddies
        // reorders them.
        for (int i = jids.size() - 1; i >= 0; i--) {
            call(adapter, "addBuddy", new MMBuddyItem(messenger.getBuddyWithJID(jids.get(i))));
        }
        call(adapter, "sortBuddies");
        // Six rows are the four members plus the add and remove buttons; the remove button is the
        // last row, position 5.
        assertEquals(6, call(adapter, "getCount"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(((MMBuddyItem) call(adapter, "getItem", i)).getScreenName());
        }
        assertEquals(List.of("Asha Rao", "Ben Okafor", "Chen Wei", "Course Helper"), names);
        ((View) call(adapter, "getView", 5, null, new FrameLayout(context))).findViewById(R.id.imageButton).performClick();

        // when editing, members but oneself and robots can be removed, and the buttons go
        call(adapter, "setEditable", true);
        // In edit mode both buttons are gone, leaving only the four members.
        assertEquals(4, call(adapter, "getCount"));
        // The rows at 0 and 3 are the signed-in user and the robot member, so their remove buttons
        // stay hidden.
        assertEquals(View.GONE, ((View) call(adapter, "getView", 0, null, null)).findViewById(R.id.btnRemove).getVisibility());
        assertEquals(View.GONE, ((View) call(adapter, "getView", 3, null, null)).findViewById(R.id.btnRemove).getVisibility());
        ((View) call(adapter, "getView", 1, null, null)).findViewById(R.id.btnRemove).performClick();
        // The events run in click order: add from the empty grid, remove mode from the remove
        // button, then the removed member.
        assertEquals(List.of("add", "remove mode", "remove Ben Okafor"), events);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void classificationLabelsComeOnceTheMessengerHasSyncedThem() {
        MMClassificationLabelViewModel model = new MMClassificationLabelViewModel();
        model.loadClassification("cls-confidential");
        // Before the messenger has synced, a single classification lookup leaves the value null.
        assertNull(model.getClassifications().getValue());
        model.loadClassificationList();
        // Loading the list only starts the sync; nothing is posted to the value until the main
        // looper runs.
        assertNull(model.getClassifications().getValue());

        shadowOf(Looper.getMainLooper()).idle();
        List<Object> rows = model.getClassifications().getValue();
        assertEquals("Internal", ((MMClassificationLevelAdapter.DefaultLabelItem) rows.get(0)).name);
        assertTrue(rows.get(1) instanceof MMClassificationLevelAdapter.SelectLabelItem);
        assertEquals("Or choose a label", ((MMClassificationLevelAdapter.TitleItem) rows.get(2)).title);
        // The synced list has six rows: the default label, the select row, the title and the
        // labels listed under it.
        assertEquals(6, rows.size());

        model.loadClassification("cls-confidential");
        // After the sync, loading one classification replaces the value with that classification's
        // info as its first element.
        assertEquals("Confidential", ((IMProtos.ChatClassificationInfo) model.getClassifications().getValue().get(0)).getName());
        model.loadClassification("cls-unknown");
        // An unknown id leaves the previous value in place, so the confidential entry is still
        // first.
        assertEquals("Confidential", ((IMProtos.ChatClassificationInfo) model.getClassifications().getValue().get(0)).getName());
    }
}
