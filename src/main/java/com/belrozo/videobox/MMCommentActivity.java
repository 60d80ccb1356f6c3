/*
 * Shows a thread: its first message, its replies, and an input for replying. The show methods pack
 * the session, thread, group flag, contact and unread info through ThreadFragment.arguments, and a
 * group thread also gets a send intent. onCreate adds a ThreadFragment with those arguments. The
 * fragment reads the messages from the messenger, picks an input fragment, and rebuilds the reply
 * list whenever the input reports a sent message or reply. A sent reply also sets the activity's
 * result to the thread ID.
 */
package com.belrozo.videobox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrozo.videobox.fragment.MMChatInputFragment;
import com.belrozo.videobox.fragment.MMChatSendInputFragment;
import com.belrozo.videobox.fragment.MeetingNormalChatInputFragment;
import com.belrozo.videobox.fragment.WebinarChatInputFragment;
import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.ConfChatAttendeeItem;

import java.io.Serializable;
import java.util.List;

import us.zoom.proguard.BuddyDisplayUtils;
import us.zoom.proguard.ConfMeetingManager;
import us.zoom.proguard.MessengerProvider;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/** A thread of a chat: its message, the replies, and an input that replies in the thread. */
public class MMCommentActivity extends ZMActivity {
    static final String ARG_SESSION_ID = "sessionId";
    static final String ARG_THREAD_ID = "threadId";
    static final String ARG_IS_GROUP = "isGroup";
    static final String ARG_CONTACT = "contact";
    static final String ARG_UNREAD_INFO = "threadUnreadInfo";
    static final String ARG_SEND_INTENT = "sendIntent";

    /** Where the user stands in the thread: the mentions and marked replies, and what is read. */
    public static class ThreadUnreadInfo implements Serializable {
        /**
         * These lists hold message IDs, and a reply is highlighted when its ID is in mAtMeMsgIds
         * or mAtAllMsgIds. The whole object is stored with putSerializable, so any list assigned
         * here must itself be serializable, as ArrayList is.
         */
        public List<String> mAtAllMsgIds;
        public List<String> mAtMsgIds;
        public List<String> mMarkUnreadMsgs;
        public List<String> mAtMeMsgIds;
        public boolean autoOpenKeyboard;
        public String deepLinkMessageId;
        public long readTime;
        public int unreadCount;
    }

    /**
     * Nothing happens when the fragment is detached. The send intent goes into the activity's
     * intent, not into the fragment arguments, so the fragment reads it from its host activity.
     */
    public static void showGroupThread(Fragment fragment, String groupId, String threadId, Intent sendIntent,
                                       ThreadUnreadInfo info, int requestCode) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), MMCommentActivity.class);
        intent.putExtras(ThreadFragment.arguments(groupId, threadId, true, null, info));
        intent.putExtra(ARG_SEND_INTENT, sendIntent);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * A contact's thread carries no send intent, so when opened through this method it gets the
     * plain chat input.
     */
    public static void showBuddyThread(Fragment fragment, ZmBuddyMetaInfo buddy, String buddyJid, String threadId,
                                       ThreadUnreadInfo info, int requestCode) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), MMCommentActivity.class);
        intent.putExtras(ThreadFragment.arguments(buddyJid, threadId, false, buddy, info));
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            ThreadFragment fragment = new ThreadFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    /** The thread screen: in this activity on phones, in the thread panel on tablets. */
    public static class ThreadFragment extends Fragment implements MMChatInputFragment.ChatInputListener {
        /**
         * These are set in onCreateView and read by showReplies on every rebuild.
         */
        private LinearLayout replies;
        private String sessionId;
        private String threadId;

        public static Bundle arguments(String sessionId, String threadId, boolean isGroup, ZmBuddyMetaInfo contact,
                                       ThreadUnreadInfo info) {
            Bundle args = new Bundle();
            args.putString(ARG_SESSION_ID, sessionId);
            args.putString(ARG_THREAD_ID, threadId);
            args.putBoolean(ARG_IS_GROUP, isGroup);
            args.putSerializable(ARG_CONTACT, contact);
            args.putSerializable(ARG_UNREAD_INFO, info);
            return args;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.zm_mm_comments, container, false);
            Bundle args = requireArguments();
            sessionId = args.getString(ARG_SESSION_ID);
            threadId = args.getString(ARG_THREAD_ID);
            replies = root.findViewById(R.id.panelReplies);
            root.findViewById(R.id.btnBack).setOnClickListener(v -> requireActivity().onBackPressed());
            ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
            // A missing messenger, session or first message leaves the first message's text empty.
            ZoomChatSession session = messenger == null ? null : messenger.getSessionById(sessionId);
            ZoomMessage rootMessage = session == null ? null : session.getMessageById(threadId);
            TextView rootText = root.findViewById(R.id.txtThreadMessage);
            rootText.setText(rootMessage == null ? "" : rootMessage.getBody());
            // This runs on every view creation, so the list is rebuilt from the messenger after a
            // re-creation too.
            showReplies();
            // The input is added only on first creation, because the child fragment manager
            // restores it later. It is not added at all when the first message isn't found.
            if (savedInstanceState == null && rootMessage != null) {
                // A thread of the meeting chat (its send intent names the audience) replies through
                // the meeting's own input, to that audience.
                Intent sendIntent = requireActivity().getIntent().getParcelableExtra(ARG_SEND_INTENT);
                ConfChatAttendeeItem audience = sendIntent == null ? null
                        : (ConfChatAttendeeItem) sendIntent.getSerializableExtra("EXTRA_CHAT_ITEM");
                // With no audience the chat input is used. With an audience, a webinar gets the
                // webinar input and any other meeting gets the normal meeting input.
                MMChatInputFragment input = audience == null ? new MMChatSendInputFragment()
                        : ConfMeetingManager.getInstance().getConfContext().isWebinar() ? new WebinarChatInputFragment()
                        : new MeetingNormalChatInputFragment();
                input.setOwnerFragment(this);
                Bundle inputArgs = new Bundle();
                // The same key that holds the audience in the send intent is used here; with no
                // audience, null is stored.
                inputArgs.putSerializable("EXTRA_CHAT_ITEM", audience);
                inputArgs.putString("sessionId", sessionId);
                inputArgs.putString("threadId", threadId);
                input.setArguments(inputArgs);
                // commitAllowingStateLoss lets the commit run even after the state has been saved,
                // but such a commit can be lost on re-creation.
                getChildFragmentManager().beginTransaction().replace(R.id.panelActions, input).commitAllowingStateLoss();
            }
            return root;
        }

        /**
         * Clears the list and refills it with one line per reply: the sender's display name, a
         * colon, then the body. With no messenger the list stays empty.
         */
        private void showReplies() {
            replies.removeAllViews();
            ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
            if (messenger == null) {
                return;
            }
            // The unread info is read again on each rebuild; without it nothing is highlighted.
            ThreadUnreadInfo info = (ThreadUnreadInfo) requireArguments().getSerializable(ARG_UNREAD_INFO);
            for (ZoomMessage reply : messenger.getThreadDataProvider().getComments(sessionId, threadId)) {
                TextView view = new TextView(requireContext());
                view.setText(BuddyDisplayUtils.getDisplayName(messenger.getBuddyWithJID(reply.getSenderID()), null)
                        + ": " + reply.getBody());
                // The replies that mention the user (or all) stand out.
                if (info != null && (contains(info.mAtMeMsgIds, reply) || contains(info.mAtAllMsgIds, reply))) {
                    view.setBackgroundResource(R.color.zm_message_highlight_videobox);
                }
                replies.addView(view);
            }
        }

        /**
         * A null list counts as not containing the reply.
         */
        private static boolean contains(List<String> ids, ZoomMessage reply) {
            return ids != null && ids.contains(reply.getMessageID());
        }

        @Override
        public void onMessageSent(String sessionId, String messageId) {
            showReplies();
        }

        @Override
        public void onReplySent(String sessionId, String threadId, String messageId) {
            // The thread ID is returned as the activity result only when this activity is the
            // host; in any other host only the list is rebuilt.
            showReplies();
            if (getActivity() instanceof MMCommentActivity) {
                getActivity().setResult(RESULT_OK, new Intent().putExtra("threadId", threadId));
            }
        }

        @Override
        public void onCommandPopupShown(String sessionId, int type) {
        }
    }
}
