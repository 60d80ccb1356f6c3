/*
 * Shows one chat's message list in a fragment and leaves its title bar and most per-screen
 * behaviour to abstract and overridable hooks. onCreateView inflates the layout and places the
 * subclass's title view. onViewCreated then reads the arguments (the keys createAnchorArguments
 * writes), resolves the session id, initialises the recycler view, loads messages around an
 * optional anchor, calls the hooks in a fixed order and registers a messenger listener that
 * onDestroyView removes. Row taps reach it through the recycler listener and sends through the
 * chat input listener, while long-press menus route the chosen action codes through onMenuAction
 * into messenger calls, usually followed by a row refresh. Most state queries fetch the messenger
 * afresh on each call and answer false or null when it is missing.
 */
package com.belrozo.videobox.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.IZoomMessengerUIListener;
import com.belrozo.videobox.ptapp.SimpleZoomMessengerUIListener;
import com.belrozo.videobox.ptapp.ThreadDataProvider;
import com.belrozo.videobox.ptapp.ZMsgProtos;
import com.belrozo.videobox.ptapp.ZoomMessengerUIListenerMgr;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.sip.server.SIPCallEventListenerUI;
import com.belrozo.videobox.view.mm.MMContentFileViewerFragment;
import com.belrozo.videobox.view.mm.MMContentMessageAnchorInfo;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.MMThreadsRecyclerView;
import com.belrozo.videobox.view.mm.ReactionEmojiDetailDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.zoom.libtools.utils.ZmMimeTypeUtils;
import us.zoom.proguard.BuddyDisplayUtils;
import us.zoom.proguard.ContextMenuAdapter;
import us.zoom.proguard.ContextMenuDialogs;
import us.zoom.proguard.DialogTitleHelper;
import us.zoom.proguard.EmojiReaction;
import us.zoom.proguard.FileCopyUtils;
import us.zoom.proguard.LinkOpenUtils;
import us.zoom.proguard.MMMessageActionHelper;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.PersistentMeetingInfo;
import us.zoom.proguard.ReactionMenuItem;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.TipBubbleHelper;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/**
 * The screen of one chat's messages (a 1:1 or group chat, or the meeting chat): the subclass's
 * title bar over the list of messages, with the chat input under it. It loads the chat from the
 * engine, pages through it, marks unread messages and the anchor of a jump, and runs what the
 * user picks from a message's long-press menu (built by the subclass).
 */
public abstract class MMThreadsBaseFragment extends Fragment implements View.OnClickListener,
        MMThreadsRecyclerView.MMThreadsRecyclerListener, MMChatInputFragment.ChatInputListener {
    /** The emojis offered at the top of a message's menu. */
    static final String[] QUICK_EMOJIS = {"👍", "❤️", "😂", "🎉", "👀"};

    /** An entry of a menu: its label and the action it stands for. */
    public static class ContextMenuItem {
        private final String label;
        /**
         * In showTextMenu this is 0 for the open entry and 1 for copy, but the click handler there
         * goes by position, not by this code.
         */
        private final int action;

        public ContextMenuItem(String label, int action) {
            this.label = label;
            this.action = action;
        }

        public int getAction() {
            return action;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /** An entry of the menu of a tapped link. */
    public static class ActionItem extends ContextMenuItem {
        /**
         * Adds nothing to ContextMenuItem: showLinkMenu uses it for its open entry,
         * showMeetingMenu uses the base type, and showTextMenu treats both alike.
         */
        public ActionItem(String label, int action) {
            super(label, action);
        }
    }

    /** Keeps how much of the screen the soft keyboard covers. */
    public static class KeyboardDetector {
        /**
         * Any view in the window: its root view's height stands for the screen height.
         */
        private final View root;

        KeyboardDetector(View root) {
            this.root = root;
        }

        /**
         * Measures the gap between the root view's height and the bottom of the visible window
         * frame, e.g. a 2000 px root whose visible frame ends at 1200 gives 800; clamped at 0 so
         * the result is never negative.
         */
        public int getKeyboardHeight() {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            return Math.max(0, root.getRootView().getHeight() - visible.bottom);
        }

        /** Open when it covers more than a fifth of the screen. */
        public boolean isKeyboardOpen() {
            // With a 2000 px root the threshold is 400 (integer division), so a gap of 800 counts
            // as open and a gap of 100 does not.
            return getKeyboardHeight() > root.getRootView().getHeight() / 5;
        }
    }

    /**
     * Read from the "anchorMsg" argument; when non-null the list loads around that message, no
     * unread info is applied and showJumpButton is called.
     */
    protected MMContentMessageAnchorInfo anchorInfo;
    protected String buddyJid;
    protected ZmBuddyMetaInfo buddyMetaInfo;
    protected String groupId;
    /**
     * Equals groupId for a group and buddyJid for a 1:1 chat, and every messenger call here keys
     * on it; when it is null or empty onViewCreated returns early, leaving contextMenu unset and
     * the list uninitialised.
     */
    protected String sessionId;
    protected String chatTitle;
    protected MMChatInputFragment chatInputFragment;
    protected MMMessageActionHelper contextMenu;
    /** The model that builds links to messages; none in this app, so no copy-link entries. */
    protected Object deepLinkViewModel;
    /**
     * True only when the messenger's e2eGetMyOption returns 2; read once in onViewCreated.
     */
    protected boolean e2eEnabled;
    /** Over the title bar: the unread messages of the other chats. */
    protected TextView unreadBadgeView;
    /**
     * Bound to the main looper; onDestroyView drops all its pending callbacks so none run after
     * the view is gone.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected boolean isEditMode;
    /** A group with a persistent meeting chat (its meeting's time shows in the title). */
    protected boolean isEncrypted;
    protected boolean isGroupChat;
    protected boolean isMyNotes;
    protected KeyboardDetector keyboardDetector;
    /** The last tap time of each emoji, to drop repeated taps. */
    protected final Map<CharSequence, Long> mentionTimeMap = new HashMap<>();
    protected TipBubbleHelper tipPopup;
    protected boolean pinEnabled = true;
    protected MMThreadsRecyclerView threadsRecyclerView;
    protected View contentView;
    /** PBX events: the call buttons of the title follow the user's phone state. */
    protected final SIPCallEventListenerUI.ISIPCallEventListener callEventListener =
            new SIPCallEventListenerUI.PbxCallEventAdapter() {
                // Reruns setupInputBar so the title follows the phone state; this class does not
                // register the listener itself.
                @Override
                public void OnPBXUserStatusChange(int status) {
                    setupInputBar();
                }
            };
    /**
     * Registered at the end of onViewCreated and removed in onDestroyView; its only reaction is to
     * rerun setupInputBar once classification levels arrive, which onViewCreated may have
     * requested.
     */
    private final IZoomMessengerUIListener messengerListener = new SimpleZoomMessengerUIListener() {
        @Override
        public void Indicate_FetchChatClassificationsResult(IMProtos.ChatClassificationListInfo info) {
            setupInputBar();
        }
    };

    /** The arguments that open a chat at a message. */
    public static Bundle createAnchorArguments(MMContentMessageAnchorInfo anchorInfo) {
        // Returns null instead of a bundle when there is no anchor or it has no session id. Its
        // keys match what onViewCreated reads: a group anchor with id g1 yields isGroup=true and
        // groupId=g1, and a 1:1 anchor puts its id under buddyId.
        if (anchorInfo == null || StringUtils.isEmptyOrNull(anchorInfo.getSessionId())) {
            return null;
        }
        Bundle args = new Bundle();
        args.putSerializable("anchorMsg", anchorInfo);
        args.putBoolean("isGroup", anchorInfo.isGroup());
        args.putString(anchorInfo.isGroup() ? "groupId" : "buddyId", anchorInfo.getSessionId());
        return args;
    }

    // ---- Lifecycle ----

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout must contain panelTitleHolder, txtUnreadBadge and threadsRecyclerView.
        // getContentView is called here, before onViewCreated has parsed the arguments, so the
        // subclass's title view cannot rely on the session fields yet.
        View root = inflater.inflate(R.layout.zm_mm_threads_fragment, container, false);
        contentView = root;
        FrameLayout titleHolder = root.findViewById(R.id.panelTitleHolder);
        // Index 0 puts the title view first among the holder's children, so the FrameLayout draws
        // it beneath any others.
        titleHolder.addView(getContentView(), 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        unreadBadgeView = root.findViewById(R.id.txtUnreadBadge);
        threadsRecyclerView = root.findViewById(R.id.threadsRecyclerView);
        keyboardDetector = new KeyboardDetector(root);
        tipPopup = new TipBubbleHelper(inflater.getContext());
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing arguments bundle is treated as empty, so isGroupChat is false, sessionId ends
        // up null and the method returns below.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        anchorInfo = (MMContentMessageAnchorInfo) args.getSerializable("anchorMsg");
        isGroupChat = args.getBoolean("isGroup");
        if (isGroupChat) {
            groupId = args.getString("groupId");
            sessionId = groupId;
        } else {
            buddyJid = args.getString("buddyId");
            sessionId = buddyJid;
            // The contact entry is optional; when it is absent it is built from the messenger's
            // buddy after the null checks.
            buddyMetaInfo = (ZmBuddyMetaInfo) args.getSerializable("contact");
        }
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        // Without a messenger or a session id nothing is set up: no menu helper, no message load,
        // no listener, and none of the hooks below run.
        if (messenger == null || StringUtils.isEmptyOrNull(sessionId)) {
            return;
        }
        if (!isGroupChat && buddyMetaInfo == null) {
            buddyMetaInfo = ZmBuddyMetaInfo.fromZoomBuddy(messenger.getBuddyWithJID(buddyJid));
        }
        isMyNotes = !isGroupChat && us.zoom.proguard.ChatSessionUtils.isSelfChat(buddyJid);
        e2eEnabled = messenger.e2eGetMyOption() == 2;
        // A new helper for each created view, handed to the list together with this fragment as
        // row listener; initThreads must run before loadMessages.
        contextMenu = new MMMessageActionHelper(sessionId);
        threadsRecyclerView.initThreads(sessionId, isGroupChat, buddyMetaInfo, this, contextMenu);
        // The subclass hooks fetch the session so they can set title state along the way; when
        // they return null for an anchored view, the session is fetched directly by id.
        ZoomChatSession session = isGroupChat ? findChatSession(messenger) : getChatSession(messenger);
        if (session == null && anchorInfo != null) {
            session = messenger.getSessionById(sessionId);
        }
        onPreloadData();
        // With no anchor the load starts at time 0 and no message id; with an anchor it starts at
        // the anchor's server time and message guid.
        threadsRecyclerView.loadMessages(anchorInfo == null ? 0 : anchorInfo.getServerTime(),
                anchorInfo == null ? null : anchorInfo.getMsgGuid());
        if (session != null) {
            threadsRecyclerView.setPinMessageInfo(session.getTopPinMessage());
            // Unread count and last-read time are applied only for a plain open; an anchored open
            // leaves them unset.
            if (anchorInfo == null) {
                threadsRecyclerView.setUnreadInfo(session.getUnreadMessageCount(), session.getReadedMsgTime());
            }
        }
        // The hooks always run in this order: title wiring, title state, post-setup, the jump
        // button for anchors, the input, then the current configuration, so the first layout
        // matches what onConfigurationChanged applies later.
        refreshThreads();
        setupInputBar();
        onPostSetup();
        if (anchorInfo != null) {
            showJumpButton();
        }
        onMessageAction(sessionId);
        onConfigChanged(getResources().getConfiguration());
        // Levels are requested only when the messenger has none; the result arrives through
        // messengerListener, which reruns setupInputBar.
        if (messenger.getClassificationLevels().isEmpty()) {
            messenger.fetchChatClassificationLevels();
        }
        ZoomMessengerUIListenerMgr.getInstance().addListener(messengerListener);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration at the end of onViewCreated.
        ZoomMessengerUIListenerMgr.getInstance().removeListener(messengerListener);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onFragmentDisappear fires only when the fragment is being removed or its activity is
        // finishing, not on an ordinary pause.
        if (isRemoving() || (getActivity() != null && getActivity().isFinishing())) {
            onFragmentDisappear();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConfigChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        // Every click this fragment listens to is passed to the subclass hook unchanged.
        onContentViewClick(v);
    }

    // ---- Hooks of the subclasses ----

    protected abstract View getContentView();

    /**
     * Also used by copyText as the label of the clip.
     */
    protected abstract String getSessionName();

    /** The group chat, after the subclass set its title state; null for an anchored view. */
    protected abstract ZoomChatSession findChatSession(ZoomMessenger zoomMessenger);

    /** The 1:1 chat, likewise. */
    protected abstract ZoomChatSession getChatSession(ZoomMessenger zoomMessenger);

    /** Puts the chat input under the list (buddyJid: the chat's id). */
    protected abstract void onMessageAction(String buddyJid);

    /**
     * Returning null cancels the long press; each entry's action code must be one onMenuAction
     * handles, since other codes do nothing.
     */
    protected abstract ArrayList<ReactionMenuItem> buildMenuItems(FragmentActivity activity, MMMessageItem messageItem,
                                                                  ZoomMessenger zoomMessenger, ZoomBuddy myself);

    /**
     * Called from onViewCreated with the current configuration and from onConfigurationChanged
     * with the new one.
     */
    protected void onConfigChanged(Configuration newConfig) {
    }

    /** An emoji picked for a message (from its menu). */
    public void onMessageItemClick(View view, int position, MMMessageItem messageItem, CharSequence emoji) {
    }

    /** A tap on a message's reaction: isChecked adds the user's reaction, else takes it back. */
    public void onReactionClicked(View view, MMMessageItem messageItem, EmojiReaction reaction, boolean isChecked) {
    }

    protected void onOpenTeamChatInfo(IMProtos.PMCOpenTeamChatInfo info) {
    }

    protected void onCheckInTeamChatResult(ZMsgProtos.PMCCheckInTeamChatRespResult result) {
    }

    protected void onOpenTeamChatResult(ZMsgProtos.PMCOpenTeamChatRespResult result) {
    }

    protected void onTeamChatUpdated(ZMsgProtos.PMCTeamChatUpdatedInfo info) {
    }

    protected void onUhStateChanged(boolean isMainSession, PersistentMeetingInfo info) {
    }

    /**
     * Runs after setupInputBar and before showJumpButton and onMessageAction.
     */
    protected void onPostSetup() {
    }

    /** A tap on a number or a link in a message; true when handled. */
    public boolean onTextClicked(View view, MMMessageItem messageItem, String content) {
        // The base class handles no text taps.
        return false;
    }

    /** Opens the thread of the message (its replies). */
    protected void handleMessageItem(MMMessageItem messageItem, boolean autoOpenKeyboard) {
    }

    protected int getHeaderLayoutId() {
        return 0;
    }

    protected void onContentViewClick(View v) {
    }

    /** A tap on the sender of a message. */
    public void onStatusClick(MMMessageItem messageItem) {
    }

    /** Wires and colours the title bar. */
    protected void refreshThreads() {
    }

    public void onPageVisible() {
    }

    /** Fills the title bar from the chat's state. */
    protected void setupInputBar() {
    }

    /** A tap on a member: true when the subclass handled it (e.g. a mention into the input). */
    protected boolean handleContactItem(MMMessageItem messageItem) {
        // The base class handles no member taps, and onClickAvatar ignores the result.
        return false;
    }

    /** Shows the unread count of the other chats. */
    protected void onPostSessionLoad() {
    }

    /** The screen leaves (closed or covered for good). */
    public void onFragmentDisappear() {
    }

    /**
     * Called only from onViewCreated, and only when anchorInfo is non-null.
     */
    protected void showJumpButton() {
    }

    /**
     * Ends in finishFragment(true), which is also where onBackClicked leads by default.
     */
    protected void dismissFragment2() {
        dismiss();
    }

    public void onInputFocusChanged(boolean hasFocus) {
    }

    public void onKeyboardOpen() {
    }

    /**
     * Only real messages take reactions; a null item never does.
     */
    public boolean isReactionAllowed(MMMessageItem messageItem) {
        return messageItem != null && messageItem.isRealMessage;
    }

    protected void onPreloadData() {
    }

    protected void onBackClicked() {
        dismissFragment2();
    }

    // ---- The screen ----

    /** 1: the manager the screen itself lives in; 2: the one of its own parts (the input). */
    protected FragmentManager getFragmentManagerByType(int type) {
        // Any other type, 1 included, gives the parent manager; both branches return null when the
        // fragment is not attached, so callers must check.
        if (type == 2) {
            return isAdded() ? getChildFragmentManager() : null;
        }
        return isAdded() ? getParentFragmentManager() : null;
    }

    /** Closes the screen: its activity when the screen is all the activity shows. */
    public void finishFragment(boolean animate) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Under SimpleActivity or MMChatActivity the whole activity finishes; elsewhere the
        // fragment removes itself with commitAllowingStateLoss, which also works after state has
        // been saved. A detached fragment with no activity does nothing.
        if (activity instanceof com.belrozo.videobox.SimpleActivity || activity instanceof com.belrozo.videobox.MMChatActivity) {
            activity.finish();
        } else if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void dismiss() {
        finishFragment(true);
    }

    // ---- The chat ----

    private ZoomGroup getGroup() {
        // Null for a 1:1 chat even if groupId is set, and when there is no messenger.
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger == null || !isGroupChat ? null : messenger.getGroupById(groupId);
    }

    /**
     * Looked up by sessionId on each call; nothing is cached.
     */
    private ZoomChatSession getSession() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger == null ? null : messenger.getSessionById(sessionId);
    }

    /** The title: the group's name, or the contact's (chatTitle when the subclass set one). */
    protected String getSessionTitle() {
        // A group's name comes first, even when empty; then a non-empty chatTitle; then the
        // display name of the buddy, which may be null.
        ZoomGroup group = getGroup();
        if (group != null) {
            return group.getGroupName();
        }
        if (!StringUtils.isEmptyOrNull(chatTitle)) {
            return chatTitle;
        }
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomBuddy buddy = messenger == null ? null : messenger.getBuddyWithJID(buddyJid);
        return BuddyDisplayUtils.getDisplayName(buddy, buddyMetaInfo);
    }

    /** A group with no name takes a title from its members (up to max names); null when it has a name. */
    protected IMProtos.MucNameList getTopicNameList(boolean excludeMyself, int max) {
        // Members past max are skipped rather than ending the loop, and with excludeMyself the
        // user's own jid is left out without using a slot: members [me, a, b, c] with
        // excludeMyself true and max 2 give the names of a and b.
        ZoomGroup group = getGroup();
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (group == null || !StringUtils.isEmptyOrNull(group.getGroupName())) {
            return null;
        }
        ZoomBuddy myself = messenger.getMyself();
        List<String> names = new ArrayList<>();
        for (String jid : group.getMemberJids()) {
            if (names.size() >= max || (excludeMyself && myself != null && jid.equals(myself.getJid()))) {
                continue;
            }
            names.add(BuddyDisplayUtils.getDisplayName(messenger.getBuddyWithJID(jid), null));
        }
        return new IMProtos.MucNameList(names);
    }

    /**
     * Caches the group's name in chatTitle; for a 1:1 chat chatTitle is left as it is.
     */
    protected void refreshGroupInfo() {
        ZoomGroup group = getGroup();
        if (group != null) {
            chatTitle = group.getGroupName();
        }
    }

    /** An announcement group: only its admins write. */
    protected boolean isGroupMuted() {
        ZoomGroup group = getGroup();
        return group != null && group.isBroadcast();
    }

    /**
     * True only when the group, the user and the owner-or-admin check are all present and pass.
     */
    protected boolean isMyselfGroupAdmin() {
        ZoomGroup group = getGroup();
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomBuddy myself = messenger == null ? null : messenger.getMyself();
        return group != null && myself != null && group.isGroupOwnerOrAdmin(myself.getJid());
    }

    /** Chat is on for the account. */
    protected boolean isNotificationEnabled() {
        return MessengerProvider.isChatEnabled();
    }

    /** A 1:1 chat with a contact whose account can chat; groups always. */
    protected boolean isBuddyChatAllowed() {
        // An unknown buddy counts as allowed, as does a robot whatever its chat flag.
        if (isGroupChat) {
            return true;
        }
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomBuddy buddy = messenger == null ? null : messenger.getBuddyWithJID(buddyJid);
        return buddy == null || buddy.isContactCanChat() || buddy.isRobot();
    }

    /** The contact of a 1:1 chat is blocked. */
    protected boolean isBuddyMuted() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        // A group chat never counts as blocked.
        return !isGroupChat && messenger != null && messenger.blockUserIsBlocked(buddyJid);
    }

    protected boolean isRobotChat() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomBuddy buddy = messenger == null || isGroupChat ? null : messenger.getBuddyWithJID(buddyJid);
        return buddy != null && buddy.isRobot();
    }

    /** A channel open to the whole account: none in this app. */
    protected boolean isUniversalChannel(String sessionId) {
        return false;
    }

    protected boolean canEditInChannel() {
        return true;
    }

    /**
     * The item must be non-null; the session is queried on each call, so the answer follows the
     * latest mark.
     */
    protected boolean isMarkedUnread(MMMessageItem item) {
        ZoomChatSession session = getSession();
        return session != null && session.isMessageMarkUnread(item.messageId);
    }

    /**
     * Only the top pinned message is compared, by its guid against the item's messageId.
     */
    protected boolean isPinnedMessage(MMMessageItem item) {
        ZoomChatSession session = getSession();
        IMProtos.PinMessageInfo pin = session == null ? null : session.getTopPinMessage();
        return pin != null && StringUtils.isSameString(pin.getMessage().getGuid(), item.messageId);
    }

    protected boolean isStarred(MMMessageItem item) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return messenger != null && messenger.isStarredMessage(sessionId, item.messageId);
    }

    protected ZmBuddyMetaInfo getBuddyMetaInfo(MMMessageItem item) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        // Null when the messenger, the item or the sender's buddy is missing.
        ZoomBuddy buddy = messenger == null || item == null ? null : messenger.getBuddyWithJID(item.senderId);
        return buddy == null ? null : ZmBuddyMetaInfo.fromZoomBuddy(buddy);
    }

    /** Whether the user already reacted to the message with this emoji (a tap then takes it back). */
    protected boolean hasMatchingTemplateAction(MMMessageItem item, CharSequence emoji) {
        // Only the first reaction with a matching emoji is checked, comparing emojis as strings.
        // With reactions [👍 by a and me] and emoji 👍 the answer is true, so a tap on the label
        // passes isChecked false and takes the reaction back.
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomBuddy myself = messenger == null ? null : messenger.getMyself();
        if (myself == null || emoji == null) {
            return false;
        }
        for (EmojiReaction reaction : item.getEmojiReactions()) {
            if (emoji.toString().equals(reaction.getEmoji())) {
                return reaction.getSenderJids().contains(myself.getJid());
            }
        }
        return false;
    }

    protected void showReactionLimitDialog() {
        // Needs an attached context; otherwise it does nothing.
        if (getContext() == null) {
            return;
        }
        new AlertDialog.Builder(requireContext()).setMessage(R.string.zm_mm_reaction_limit_threads)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    protected void showFloatingText(View view, int position, boolean isAdd) {
        if (getContext() != null) {
            // isAdd picks the added or the removed text.
            Toast.makeText(getContext(), isAdd ? R.string.zm_mm_reaction_added_threads
                    : R.string.zm_mm_reaction_removed_threads, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- Taps on what messages show ----

    protected void callSipNumber(String number) {
        // Opens the dialer with the number rather than placing the call.
        dialPhone(number);
    }

    protected void dialPhone(String number) {
        // ACTION_DIAL only fills in the dialer; a device with no dialer is reported through
        // startActivitySafely instead of throwing.
        startActivitySafely(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /** A meeting number: join it, or copy it. */
    protected void showMeetingMenu(String number) {
        // The open entry becomes position 0 and launches a view intent for the join URI built from
        // the number.
        showTextMenu(number, new ContextMenuItem(getString(R.string.zm_btn_mm_join_meeting_160566), 0),
                Uri.parse("zoommtg://join?confno=" + number));
    }

    /** A link: open it, or copy it. */
    protected void showLinkMenu(String content) {
        // The content is parsed as a URI as it is; when nothing can view it, startActivitySafely
        // reports the failure instead of throwing.
        showTextMenu(content, new ActionItem(getString(R.string.zm_mm_lbl_open_link_threads), 0), Uri.parse(content));
    }

    /**
     * The open entry is added before copy, so position 0 always opens the target and any other
     * position copies the text.
     */
    private void showTextMenu(String text, ContextMenuItem open, Uri target) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ContextMenuAdapter<ContextMenuItem> adapter = new ContextMenuAdapter<>(activity);
        adapter.add(open);
        adapter.add(new ContextMenuItem(getString(R.string.zm_mm_lbl_copy_message), 1));
        new ContextMenuDialogs.ContextMenuBuilder(activity)
                .setTitleView(DialogTitleHelper.createTitleView(activity, null, text))
                .setAdapter(adapter, (v, position) -> {
                    if (position == 0) {
                        startActivitySafely(new Intent(Intent.ACTION_VIEW, target));
                    } else {
                        copyText(text);
                    }
                }).build().show(getParentFragmentManager());
    }

    /**
     * Only ActivityNotFoundException is caught and reported; any other exception from
     * startActivity propagates.
     */
    private void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            us.zoom.proguard.ExceptionReporter.report(e);
        }
    }

    // ---- What the list's rows hand on ----

    @Override
    public void onClickMessage(MMMessageItem item) {
        // A thread root with at least one reply opens its thread; otherwise a file message opens
        // the viewer, but only when hosted by a ZMActivity, and any other tap does nothing.
        if (item.isThread && item.commentsCount > 0) {
            handleMessageItem(item, false);
        } else if (item.isFile() && getActivity() instanceof ZMActivity) {
            MMContentFileViewerFragment.showAsActivity((ZMActivity) getActivity(), sessionId, item.messageId,
                    item.xmppId, 0, item.fileWebId, 0);
        }
    }

    @Override
    public void onClickLoadMore() {
        threadsRecyclerView.loadOlderMessages();
    }

    /** A long press on a reaction: who reacted, by emoji. */
    @Override
    public boolean onLongClickReaction(View view, MMMessageItem item, EmojiReaction emoji) {
        // requireContext throws when the fragment is detached.
        ReactionEmojiDetailDialog.builder(requireContext()).setMessageItem(item)
                .setSelectedEmojiKey(emoji.getEmoji()).showDialog(getParentFragmentManager());
        return true;
    }

    /** A tap on a sender: mentions them in the input (a group chat). */
    @Override
    public void onClickAvatar(MMMessageItem item, View view) {
        // The result of handleContactItem is ignored here.
        handleContactItem(item);
    }

    /** Back from a thread (request 117) that got replies: its message shows the new count. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data refreshes, and a missing threadId reaches
        // onReplySent as null.
        if (requestCode == 117 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            onReplySent(sessionId, data.getStringExtra("threadId"), null);
        }
    }

    @Override
    public void onClickReactionLabel(View view, MMMessageItem item) {
        // Only the first reaction is toggled: isChecked is true when the user has not yet reacted
        // with it, so a second tap takes it back, and the row is redrawn right after the hook.
        if (item == null || item.getEmojiReactions().isEmpty()) {
            return;
        }
        EmojiReaction reaction = item.getEmojiReactions().get(0);
        onReactionClicked(view, item, reaction, !hasMatchingTemplateAction(item, reaction.getEmoji()));
        threadsRecyclerView.refreshMessage(item, false);
    }

    @Override
    public void onClickAddReply(MMMessageItem item) {
        // Opens the thread with the keyboard, as the reply entry of the menu does.
        handleMessageItem(item, true);
    }

    @Override
    public void onClickMoreReply(MMMessageItem item) {
        // Opens the thread without the keyboard.
        handleMessageItem(item, false);
    }

    /** The message's menu: the quick emojis over the entries the subclass builds. */
    @Override
    public boolean onLongClickMessage(View view, MMMessageItem item) {
        FragmentActivity activity = getActivity();
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        // Returns false without showing anything when the activity, messenger or item is missing.
        if (activity == null || messenger == null || item == null) {
            return false;
        }
        ArrayList<ReactionMenuItem> items = buildMenuItems(activity, item, messenger, messenger.getMyself());
        if (items == null) {
            return false;
        }
        ContextMenuAdapter<ReactionMenuItem> adapter = new ContextMenuAdapter<>(activity);
        adapter.addAll(items);
        ContextMenuDialogs menu = new ContextMenuDialogs.ContextMenuBuilder(activity)
                .setTitleView(createEmojiBar(activity, view, item))
                .setAdapter(adapter, (v, position) -> onMenuAction(item, adapter.getItem(position)))
                .build();
        // Shown in the parent manager, where createEmojiBar later looks it up to close it.
        menu.show(getParentFragmentManager());
        return true;
    }

    private View createEmojiBar(Context context, View rowView, MMMessageItem item) {
        LinearLayout bar = new LinearLayout(context);
        // 12 dp in pixels: at density 2.0 this is 24 px around the bar and 12 px on each side of
        // every emoji.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, 0);
        for (String emoji : QUICK_EMOJIS) {
            TextView button = new TextView(context);
            button.setText(emoji);
            button.setTextSize(24);
            button.setPadding(pad / 2, 0, pad / 2, 0);
            button.setContentDescription(emoji);
            button.setOnClickListener(v -> {
                // Looked up at tap time, so it reflects rows inserted since the long press.
                int position = threadsRecyclerView.getChildAdapterPosition(rowView);
                onMessageItemClick(rowView, position, item, emoji);
                // The menu is closed after the hook runs, found by the class name as tag; if no
                // fragment carries that tag the menu stays open.
                Fragment menu = getParentFragmentManager().findFragmentByTag(ContextMenuDialogs.class.getName());
                if (menu instanceof ContextMenuDialogs) {
                    ((ContextMenuDialogs) menu).dismissAllowingStateLoss();
                }
            });
            bar.addView(button);
        }
        return bar;
    }

    /** Runs an entry of a message's menu (the action codes of buildMenuItems). */
    protected void onMenuAction(MMMessageItem item, ReactionMenuItem menuItem) {
        // A null messenger or menu item makes the whole call do nothing, and unknown action codes
        // fall to the default and do nothing.
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger == null || menuItem == null) {
            return;
        }
        // A null body becomes empty so copy and quote never see null; sharing reads item.body
        // directly.
        String body = item.body == null ? "" : item.body;
        switch (menuItem.getAction()) {
            case 66: // resend
                messenger.resendMessage(sessionId, item.messageId);
                threadsRecyclerView.refreshMessage(item, false);
                break;
            case 6: // reply in the thread
                handleMessageItem(item, true);
                break;
            // Each paired case passes true for its first code and false for its second, so one
            // messenger call serves both directions.
            case 60:
            case 63: { // follow / unfollow the thread
                ThreadDataProvider provider = messenger.getThreadDataProvider();
                provider.followThread(sessionId, item.messageId, menuItem.getAction() == 60);
                break;
            }
            case 39:
            case 42: // pin / unpin
                messenger.pinMessage(sessionId, item.messageId, menuItem.getAction() == 39);
                threadsRecyclerView.refreshMessage(item, false);
                break;
            case 51:
            case 54: // star / unstar
                messenger.starMessage(sessionId, item.messageId, menuItem.getAction() == 51);
                threadsRecyclerView.refreshMessage(item, false);
                break;
            case 33:
            case 36: // mark unread / read
                messenger.markMessageAsUnread(sessionId, item.messageId, menuItem.getAction() == 33);
                threadsRecyclerView.refreshMessage(item, false);
                break;
            case 21: // copy
            case 3: // copy a file's link
            case 12: // copy a URL
                // All three codes copy the message body.
                copyText(body);
                break;
            case 22: // quote into the input
                if (chatInputFragment != null && chatInputFragment.inputEditText != null) {
                    // Replaces the whole input text with the quote, then moves the cursor to its
                    // end.
                    chatInputFragment.inputEditText.setText("> " + body + "\n");
                    chatInputFragment.setCursorPosition(chatInputFragment.inputEditText.length(), true);
                }
                break;
            case 9: // share a file
            case 18: // share a text
                // Code 9 shares as a file and 18 as text; a file share whose item has no local
                // path falls back to sharing the text.
                shareMessage(item, menuItem.getAction() == 9);
                break;
            case 24: // edit
                showEditDialog(item);
                break;
            case 69:
            case 72: // delete
                confirmDelete(item);
                break;
            case 27:
            case 19:
            case 30: // save a picture, video or emoji
                saveFile(item);
                break;
            case 57: // open with an app
                if (item.localFilePath != null && getActivity() != null) {
                    // Needs the file on disk already; without a local path nothing happens.
                    ZmMimeTypeUtils.openFile(getActivity(), new File(item.localFilePath));
                }
                break;
            case 78: // a chat app's action
                if (menuItem.getShareInfo() != null) {
                    // Opens the link of the entry's share info with its title; entries without one
                    // do nothing.
                    LinkOpenUtils.openUrl(this, menuItem.getShareInfo().getLink(), menuItem.getShareInfo().getTitle());
                }
                break;
            default:
                break;
        }
    }

    private void copyText(String text) {
        // requireContext throws when the fragment is detached; the session name labels the clip.
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(getSessionName(), text));
        }
    }

    private void shareMessage(MMMessageItem item, boolean asFile) {
        Intent send = new Intent(Intent.ACTION_SEND);
        if (asFile && item.localFilePath != null) {
            File file = new File(item.localFilePath);
            ZmMimeTypeUtils.MimeTypeInfo type = ZmMimeTypeUtils.getMimeTypeInfo(file.getName());
            send.setType(type == null ? "*/*" : type.mimeType);
            send.putExtra(Intent.EXTRA_STREAM, androidx.core.content.FileProvider.getUriForFile(requireContext(),
                    requireContext().getPackageName() + ".videobox.files", file));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, item.body);
        }
        // The chooser lets the user pick a target for every share instead of using a default app.
        startActivitySafely(Intent.createChooser(send, getString(R.string.zm_btn_share)));
    }

    private void showEditDialog(MMMessageItem item) {
        // Prefilled with the current body; the row is redrawn only when the messenger reports that
        // the edit succeeded.
        EditText editText = new EditText(requireContext());
        editText.setText(item.body);
        new AlertDialog.Builder(requireContext()).setTitle(R.string.zm_mm_lbl_edit_message_19884).setView(editText)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
                    if (messenger != null && messenger.editMessage(sessionId, item.messageId, editText.getText().toString())) {
                        threadsRecyclerView.refreshMessage(item, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void confirmDelete(MMMessageItem item) {
        // The row leaves the list only when deleteMessage returns true.
        new AlertDialog.Builder(requireContext()).setMessage(R.string.zm_mm_msg_delete_confirm_threads)
                .setPositiveButton(R.string.zm_lbl_delete, (d, w) -> {
                    ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
                    if (messenger != null && messenger.deleteMessage(sessionId, item.messageId)) {
                        threadsRecyclerView.removeMessage(item.messageId);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void saveFile(MMMessageItem item) {
        // Copies into the app's own pictures directory under the file's own name;
        // getExternalFilesDir returns null when that storage is unavailable, and then nothing is
        // saved and no toast appears.
        File dir = requireContext().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (item.localFilePath == null || dir == null) {
            return;
        }
        dir.mkdirs();
        File target = new File(dir, new File(item.localFilePath).getName());
        // The toast reports whether the copy succeeded.
        boolean saved = FileCopyUtils.copyFile(item.localFilePath, target.getAbsolutePath());
        Toast.makeText(requireContext(), saved ? R.string.zm_mm_msg_saved_threads : R.string.zm_mm_msg_save_failed_threads,
                Toast.LENGTH_SHORT).show();
    }

    // ---- What the chat input tells ----

    @Override
    public void onMessageSent(String sessionId, String messageId) {
        // The meeting chat's input reports a top-level send with an empty session id: this chat's.
        if ((StringUtils.isEmptyOrNull(sessionId) || StringUtils.isSameString(this.sessionId, sessionId))
                && threadsRecyclerView != null) {
            // Sends from other sessions, and any that arrive before the list exists, are ignored.
            threadsRecyclerView.addNewMessage(messageId);
        }
    }

    @Override
    public void onReplySent(String sessionId, String threadId, String messageId) {
        // The thread root is found by threadId alone and redrawn; nothing happens without a
        // session, an adapter or a matching root.
        ZoomChatSession session = getSession();
        if (session != null && threadsRecyclerView.getThreadAdapter() != null) {
            MMMessageItem root = threadsRecyclerView.getThreadAdapter().findItemByIdentifier(threadId);
            if (root != null) {
                threadsRecyclerView.refreshMessage(root, false);
            }
        }
    }

    /**
     * The base class ignores command popups.
     */
    @Override
    public void onCommandPopupShown(String sessionId, int type) {
    }
}
