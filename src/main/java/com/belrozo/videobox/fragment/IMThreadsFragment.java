package com.belrozo.videobox.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrozo.cmmlib.CmmTime;
import com.belrozo.videobox.AddrBookItemDetailsActivity;
import com.belrozo.videobox.MMChatActivity;
import com.belrozo.videobox.MMChatInfoActivity;
import com.belrozo.videobox.MMCommentActivity;
import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.deeplink.DeepLinkViewHelper;
import com.belrozo.videobox.model.ZmBuddyExtendInfo;
import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.NotificationSettingUI;
import com.belrozo.videobox.ptapp.ScheduleChannelMeetingUICallback;
import com.belrozo.videobox.ptapp.ThreadDataProvider;
import com.belrozo.videobox.ptapp.ZMsgProtos;
import com.belrozo.videobox.ptapp.ZmPTApp;
import com.belrozo.videobox.ptapp.ZoomLogEventTracking;
import com.belrozo.videobox.ptapp.ZoomMessengerUIListenerMgr;
import com.belrozo.videobox.ptapp.mm.NotificationSettingMgr;
import com.belrozo.videobox.ptapp.mm.ZMSessionsMgr;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.sip.CallHistory;
import com.belrozo.videobox.sip.CallHistoryMgr;
import com.belrozo.videobox.sip.server.SIPCallEventListenerUI;
import com.belrozo.videobox.util.NotificationMgr;
import com.belrozo.videobox.view.PresenceStateView;
import com.belrozo.videobox.view.mm.MMContentMessageAnchorInfo;
import com.belrozo.videobox.view.mm.MMMessageItem;

import java.util.ArrayList;
import java.util.List;

import events.EventCenter;
import us.zoom.business.buddy.IBuddyExtendInfo;
import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.storage.PreferenceUtil;
import us.zoom.proguard.ListUtils;
import us.zoom.proguard.MeetingTimeUtils;
import us.zoom.proguard.EmojiReaction;
import us.zoom.proguard.MMMessageActionHelper;
import us.zoom.proguard.ChannelMembersUtils;
import us.zoom.proguard.ThreadStateEvent;
import us.zoom.proguard.LinkOpenUtils;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ChatFeatureUtils;
import us.zoom.proguard.WebSignOnUtils;
import us.zoom.proguard.ErrorDialogFragment;
import com.belrozo.videobox.fragment.ThreadPanelFragment;
import us.zoom.proguard.ShareMessageInfo;
import us.zoom.proguard.ImageFileUtil;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.CollectionUtils;
import us.zoom.proguard.ThreadListChangedEvent;
import us.zoom.proguard.ChatSessionUtils;
import us.zoom.proguard.UriFileUtils;
import us.zoom.proguard.ChatInfoHelper;
import us.zoom.proguard.TipBubbleHelper;
import us.zoom.proguard.UrlBuilderUtil;
import us.zoom.proguard.PersistentMeetingInfo;
import us.zoom.proguard.MeetingFeatureUtils;
import us.zoom.proguard.AppStateUtils;
import us.zoom.proguard.ExceptionReporter;
import us.zoom.proguard.ReactionMenuItem;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.uicommon.widget.view.ZMDynTextSizeTextView;
import us.zoom.uicommon.widget.view.ZMEllipsisTextView;
import us.zoom.videomeetings.R;

/**
 * Holds the title bar views and the state they show. The plain view fields below are assigned only
 * in getContentView, and both phone and tablet layouts rely on the same ids being present in the
 * inflated title bar layout.
 */
public class IMThreadsFragment extends MMThreadsBaseFragment {
    /**
     * Used as the log tag and also returned by getSessionName, so changing it changes the session
     * name the base class receives.
     */
    public static final String TAG2 = "IMThreadsFragment";
    /**
     * Visibility is decided in several places (updatePmcMeetingTime, onPostSetup, setupInputBar),
     * and whichever runs last wins; its content description is set in findChatSession for groups
     * and in getChatSession for one-to-one chats.
     */
    private ImageButton videoCallButton;
    /**
     * Swapped with closeButton: on a tablet in landscape the close button is shown instead, both
     * in refreshThreads and in onConfigChanged.
     */
    private ImageButton backButton;
    private View closeButton;
    /**
     * Click target for leaving the screen; onPostSessionLoad rewrites its content description to
     * include the unread count from other chats.
     */
    private View backView;
    /**
     * Shows a deactivated, deleted, external or room label for the chat partner; onPageVisible
     * hides it while the partner's screen-sharing status is shown.
     */
    private TextView accountStatusView;
    private View titleBarPanel;
    private View searchButton;
    /**
     * Made visible only by onPageVisible, when the connection is good and the buddy reports
     * presence 2 with presence status 4.
     */
    private TextView sharingStatusView;
    /**
     * Filled only for group chats by updateClassificationLevel and hidden while the connection
     * status is 2.
     */
    private TextView classificationView;
    /**
     * Shows the formatted start–end range of a persistent meeting; showPmcBubble anchors its
     * bubble here when this view is visible and otherwise on the title.
     */
    private ZMDynTextSizeTextView pmcMeetingTimeView;
    private ZMEllipsisTextView titleView;
    private PresenceStateView presenceView;
    private View e2eFlagView;
    private View titleCenterPanel;
    /**
     * Shown by showJumpButton, which also hides the search button so the two never share the slot;
     * its click runs jumpToChat.
     */
    private Button jumpButton;
    private ImageButton infoButton;
    /**
     * Kept as a plain View because only visibility and a click listener are needed; its click goes
     * to onAudioCallClicked.
     */
    private View phoneCallButton;

    /**
     * Each callback reruns setupInputBar, so mute and unread-badge changes redraw the title bar.
     * It is added in onStart and removed in onStop, so changes made while stopped are only picked
     * up when setupInputBar runs again.
     */
    protected NotificationSettingUI.INotificationSettingUIListener notificationListener = new NotificationSettingUI.SimpleNotificationSettingUIListener() {

        @Override
        public void OnMUCSettingUpdated(List<String> list) {
            setupInputBar();
        }

        @Override
        public void OnUnreadBadgeSettingUpdated() {
            setupInputBar();
        }

        @Override
        public void OnChannelsUnreadBadgeSettingUpdated(List<String> list) {
            setupInputBar();
        }
    };

    /**
     * Forwards meeting member changes to the fragment's own handler. It is added in onCreateView
     * and removed in onDestroyView, so events only arrive while the view hierarchy exists.
     */
    private ScheduleChannelMeetingUICallback.IZoomScheduleChannelMeetingUIListener meetingUIListener = new ScheduleChannelMeetingUICallback.SimpleScheduleChannelMeetingUIListener() {
        @Override
        public void OnMeetingMemberChanged(IMProtos.ChannelMeetingEvent event) {
           IMThreadsFragment.this.OnMeetingMemberChanged(event);
        }
    };

    /**
     * Passes the event on to the thread list; if the list view is not created yet the event is
     * dropped.
     */
    private void OnMeetingMemberChanged(IMProtos.ChannelMeetingEvent event) {
        if (threadsRecyclerView != null) {
            threadsRecyclerView.onMeetingMemberChanged(event);
        }
    }

    /**
     * Opens the chat at an anchored message with request code 0 and treats the anchor as a normal
     * message, not a thread.
     */
    public static void showChatAnchor(Fragment parentFragment, MMContentMessageAnchorInfo anchorInfo) {
        showChatAnchorWithRequest(parentFragment, anchorInfo, 0);
    }

    /**
     * Same as showChatAnchor but lets the caller choose the request code; isThread is fixed to
     * false.
     */
    public static void showChatAnchorWithRequest(Fragment parentFragment, MMContentMessageAnchorInfo anchorInfo, int requestCode) {
        showChatAnchorInFragment(parentFragment, anchorInfo, false, requestCode);
    }

    /**
     * On a tablet the anchor opens inside ThreadPanelFragment in the parent's fragment manager and
     * isThread is passed through; on a phone a new SimpleActivity hosts this class with the anchor
     * arguments, and isThread is not used there. A null fragment, null anchor or null argument
     * bundle returns without doing anything.
     */
    public static void showChatAnchorInFragment(Fragment parentFragment, MMContentMessageAnchorInfo anchorInfo,
            boolean isThread, int requestCode) {
        if (parentFragment == null || anchorInfo == null) {
            return;
        }
        // Tablet check is made against the application context, not the parent fragment's
        // activity.
        if (AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
            ThreadPanelFragment.showAnchor(parentFragment.getParentFragmentManager(), anchorInfo, isThread, requestCode);
            return;
        }

        // If createAnchorArguments cannot build a bundle, no screen opens and the caller is not
        // told.
        Bundle args = MMThreadsBaseFragment.createAnchorArguments(anchorInfo);
        if (args == null) {
            return;
        }
        SimpleActivity.showFromFragment(parentFragment, IMThreadsFragment.class.getName(), args, requestCode);
    }

    /**
     * Opens the link only when the URL is non-empty; an empty or null URL makes the button tap do
     * nothing.
     */
    private void openLinkIfPresent(String url, String title, View v) {
        if (!StringUtils.isEmptyOrNull(url)) {
            LinkOpenUtils.openUrl(this, url, title);
        }
    }

    /**
     * Shows or hides the meeting-time label and the video button from the persistent meeting info.
     * A null info, or a null start or end time, returns early and leaves both views as they were.
     */
    private void updatePmcMeetingTime(PersistentMeetingInfo persistentMeetingInfo) {
        if (persistentMeetingInfo == null) {
            return;
        }
        Long startTime = persistentMeetingInfo.getStartTime();
        Long endTime = persistentMeetingInfo.getEndTime();
        // The boxed Long values are checked here, so the compound multiplications below can unbox
        // them without a null.
        if (startTime == null || endTime == null) {
            return;
        }

        // the meeting times are in seconds
        startTime *= 1000L;
        // After this step both values are milliseconds; for example 3600 seconds becomes 3600000.
        endTime *= 1000L;

        // An invalid meeting hides both the label and the video button; a valid one always shows
        // the video button.
        if (persistentMeetingInfo.isValid()) {
            videoCallButton.setVisibility(View.VISIBLE);
            // Recurring meetings and meetings with no fixed time have no single range to print, so
            // only the button stays visible.
            if (persistentMeetingInfo.isRecurring() || persistentMeetingInfo.isNoFixedTime()) {
                pmcMeetingTimeView.setVisibility(View.GONE);
            } else {
                pmcMeetingTimeView.setVisibility(View.VISIBLE);
                pmcMeetingTimeView.setText(
                        MeetingTimeUtils.formatTimeRange(getContext(), startTime, endTime));
            }
        } else {
            pmcMeetingTimeView.setVisibility(View.GONE);
            videoCallButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts this fragment for a one-to-one chat with the given buddy.
     */
    public static void startFromBuddy(ZMActivity zmActivity, ZmBuddyMetaInfo buddy, String sessionId,
                                      boolean saveOpenTime, boolean pushNotification, boolean jumpToChatThread,
                                      Intent sendIntent) {
        // A null buddy is allowed and stored as is under "contact"; only a missing activity or
        // session id stops the launch.
        if (zmActivity == null || sessionId == null) {
            return;
        }

        // The session id goes under "buddyId" and "isGroup" is false, which is how this fragment
        // tells a one-to-one chat from a group chat started by startFromGroup.
        Fragment fragment = new IMThreadsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("contact", buddy);
        arguments.putString("buddyId", sessionId);
        arguments.putBoolean("isGroup", false);
        arguments.putBoolean("saveOpenTime", saveOpenTime);
        arguments.putParcelable("sendIntent", sendIntent);
        arguments.putBoolean("pushNotification", pushNotification);
        arguments.putBoolean("jump_to_chat_thread", jumpToChatThread);
        fragment.setArguments(arguments);

        // Added on top of the activity's content view, tagged with the class name and not put on
        // the back stack; commit() is asynchronous and throws IllegalStateException if the
        // activity has already saved its state.
        zmActivity.getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, fragment, IMThreadsFragment.class.getName())
            .commit();

    }


    /**
     * Unlike showChatAnchorInFragment, this never uses the tablet panel: it always launches
     * SimpleActivity with request code 0.
     */
    public static void startFromAnchor(ZMActivity zmActivity, MMContentMessageAnchorInfo anchorInfo) {
        if (zmActivity == null || anchorInfo == null) {
            return;
        }

        // A null bundle from createAnchorArguments ends the call with nothing opened.
        Bundle args = MMThreadsBaseFragment.createAnchorArguments(anchorInfo);
        if (args == null) {
            return;
        }

        SimpleActivity.showFromActivity(zmActivity, IMThreadsFragment.class.getName(), args, 0);
    }

    /**
     * Mirrors startFromBuddy, but stores the id under "groupId", sets "isGroup" to true and puts
     * no "contact" entry.
     */
    public static void startFromGroup(
            ZMActivity activity,
            String sessionId,
            boolean saveOpenTime,
            boolean pushNotification,
            boolean jumpToChatThread,
            Intent sendIntent) {
        if (activity == null || sessionId == null) {
            return;
        }

        // A fresh instance is made on every call, so calling twice stacks two fragments in the
        // content view.
        Fragment fragment = new IMThreadsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("groupId", sessionId);
        arguments.putBoolean("isGroup", true);
        arguments.putBoolean("saveOpenTime", saveOpenTime);
        arguments.putParcelable("sendIntent", sendIntent);
        arguments.putBoolean("pushNotification", pushNotification);
        arguments.putBoolean("jump_to_chat_thread", jumpToChatThread);
        fragment.setArguments(arguments);

        // Same transaction shape as startFromBuddy: added to the activity content, tagged with the
        // class name, not on the back stack.
        activity.getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, fragment, IMThreadsFragment.class.getName())
            .commit();

    }

    /**
     * Closes the tip and stores the "pmc_bubble_is_got" flag so that showPmcBubble skips the
     * bubble from then on.
     */
    private void onGotClicked(View v) {
           tipPopup.dismiss();
            PreferenceUtil.saveBooleanValue("pmc_bubble_is_got", true);
    }

    /**
     * Only runs for encrypted chats; the group itself decides through
     * isNeedInsertPMCGroupChatSysMsg whether the local system message is needed, so repeated calls
     * depend on that flag to avoid duplicates.
     */
    private void insertPmcSystemMessage() {
        if (isEncrypted) {
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null || StringUtils.isEmptyOrNull(groupId)) {
                return;
            }
            ZoomGroup group = zoomMessenger.getGroupById(groupId);
            if (group != null && group.isNeedInsertPMCGroupChatSysMsg()) {
                // Inserts the message into groupId with an empty second argument and the current
                // messenger time divided by 1000 as its time value.
                zoomMessenger.insertSystemMessage(groupId, "", getString(R.string.zm_lbl_pmc_sys_msg_356328),
                        CmmTime.getMMNow() / 1000, false, 63, null);
            }
        }
    }

    /**
     * Opens the chat info screen, using request code 102 in all paths. A host that is not a
     * ZMActivity is reported as a ClassCastException instead of crashing. Groups need a non-empty
     * id, a messenger and current membership; one-to-one chats need a non-empty buddyJid.
     */
    private void showChatInfo() {
        if (getActivity() == null) {
            return;
        }

        if (!(getActivity() instanceof ZMActivity)) {
            ExceptionReporter.report(new ClassCastException("IMThreadsFragment-> onClickBtnInfo: " + getActivity()));
            return;
        }
        ZMActivity zmActivity = (ZMActivity) getActivity();
        if (isGroupChat) {
            if (StringUtils.isEmptyOrNull(groupId)) {
                return;
            }
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }
            ZoomGroup group = zoomMessenger.getGroupById(groupId);
            // A user who has left or been removed from the group gets no info screen; the tap does
            // nothing.
            if (group == null || !group.amIInGroup()) {
                return;
            }
            // Tablets show the info inside the fragment manager of type 1; phones start
            // MMChatInfoActivity.
            if (AppStateUtils.isTablet(zmActivity)) {
                ChatInfoHelper.showGroupInfo(getFragmentManagerByType(1), groupId, 102,
                        "IMThreadsFragment");
            } else {
                MMChatInfoActivity.showGroupInfo(this, groupId,
                        102);
            }
        } else {
            if (StringUtils.isEmptyOrNull(buddyJid)) {
                return;
            }
            // One-to-one info on a tablet receives both buddyMetaInfo and buddyJid, and
            // buddyMetaInfo may be null here since it is not checked.
            if (AppStateUtils.isTablet(zmActivity)) {
                ChatInfoHelper.showBuddyInfo(getFragmentManagerByType(1), buddyMetaInfo,
                        buddyJid, 102, "IMThreadsFragment");
            } else {
                MMChatInfoActivity.showBuddyInfo(zmActivity, buddyMetaInfo, buddyJid,
                        102);
            }
        }

    }

    /**
     * Shows the tip bubble once for encrypted chats. It runs on each onResume but is gated by the
     * "pmc_bubble_is_got" preference, which is set as soon as the bubble is shown, so later
     * resumes skip it. A fragment that is not attached or has no tipPopup shows nothing.
     */
    private void showPmcBubble() {
        if (!isAdded()) {
            return;
        }

        if (isEncrypted && tipPopup != null &&
                !PreferenceUtil.readBooleanValue("pmc_bubble_is_got", false)){

            // Bubble view initialization
            View bubbleView = LayoutInflater.from(getContext()).inflate(R.layout.zm_pmc_bubble_bottom_view, null);

            Button btnLearnMore = bubbleView.findViewById(R.id.btnLearnMore);
            Button btnGot = bubbleView.findViewById(R.id.btnGot);
            // The learn-more URL and title are read once here and captured by the click lambda
            // below.
            String url = ZmPTApp.getInstance().getCommonApp().getURLByType(52);
            String title = getResources().getString(R.string.zm_mm_msg_timed_chat_learn_more_33479);

            if (btnLearnMore != null) {
                btnLearnMore.setOnClickListener(v -> openLinkIfPresent(url, title, v));
            }
            if (btnGot != null) {
                btnGot.setOnClickListener(v -> onGotClicked(v));
            }

            // Chooses the meeting-time label when it is currently visible, otherwise the title;
            // the choice is fixed when the listener is added.
            View anchor = pmcMeetingTimeView.getVisibility() == View.VISIBLE ? pmcMeetingTimeView : titleView;
            if (anchor != null) {
                // Showing is deferred to the anchor's next layout pass, so the popup is positioned
                // against measured bounds rather than before layout.
                anchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        tipPopup.show(anchor,
                                R.string.zm_meeting_txt_pmc_tip_title_356334,
                                R.string.zm_lbl_pmc_team_chat_bubble_356328,
                                bubbleView);

                        // The flag is saved when the bubble appears, not only when "Got it" is
                        // tapped, so the bubble appears at most once even if dismissed another
                        // way.
                        PreferenceUtil.saveBooleanValue("pmc_bubble_is_got", true);
                        // The listener removes itself so later relayouts do not show the bubble
                        // again.
                        anchor.removeOnLayoutChangeListener(this);
                    }
                });
            }
        }

    }

    /**
     * Sets up the chat input bar for the given session. Anchored views (opened at a specific
     * message) get no input bar; the anchor is read lazily from the "anchorMsg" argument on first
     * call and cached in the field.
     */
    @Override
    protected void onMessageAction(String buddyJid) {
        if (anchorInfo == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                anchorInfo = (MMContentMessageAnchorInfo) arguments.getSerializable("anchorMsg");
            }
        }
        if (anchorInfo != null) {
            return;
        }
        // Skips once state is saved so no fragment transaction is started after that point.
        if (isStateSaved()) {
            return;
        }
        if ((isGroupMuted() && !isMyselfGroupAdmin()) || (!isGroupMuted() && !isNotificationEnabled())) {
            return;
        }

        // Chats where buddy chat is not allowed or the buddy is muted also get no input bar.
        if (!isBuddyChatAllowed() || isBuddyMuted()) {
            return;
        }

        if (TextUtils.isEmpty(buddyJid)) {
            return;
        }

        // The input fragment goes into the manager of type 2; if none exists the failure is only
        // logged.
        FragmentManager fm = getFragmentManagerByType(2);
        if (fm == null) {
            ZMLog.e(TAG2, "initInputFragment failed");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        (chatInputFragment = new MMChatSendInputFragment()).setOwnerFragment(this);

        chatInputFragment.setKeyboardDetector(keyboardDetector);

        Bundle args = new Bundle();
        args.putString("sessionId", buddyJid);
        // The announcement flag follows the group mute state, so an admin in a muted group gets
        // the announcement-style input.
        args.putBoolean("isAnnounceMent", isGroupMuted());
        chatInputFragment.setArguments(args);
        ft.replace(R.id.panelActions, chatInputFragment);
        // Allows state loss, so the replacement is not an error even if it races with state
        // saving.
        ft.commitAllowingStateLoss();
    }

    /**
     * For group chats, uses the persistent meeting info cached in the group. A valid cached value
     * shows the video button and refreshes the time label through onUhStateChanged with a non-main
     * session; otherwise the button is hidden and getPersistentMeetingInfo is called again with
     * true, its result discarded.
     */
    @Override
    protected void onPostSetup() {
       ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
       if (zoomMessenger == null || StringUtils.isEmptyOrNull(groupId)) {
           return;
       }
       ZoomGroup group = zoomMessenger.getGroupById(groupId);
       if (group == null) {
           return;
       }

       PersistentMeetingInfo pmi = group.getPersistentMeetingInfo(false);
       if (pmi != null && pmi.isValid()) {
           videoCallButton.setVisibility(View.VISIBLE);
           onUhStateChanged(false, pmi);
       } else {
           videoCallButton.setVisibility(View.GONE);
           group.getPersistentMeetingInfo(true);
       }
    }

    @Override
    protected View getContentView() {
        // Inflated without a parent; every title bar field is assigned here, and the rest of the
        // class relies on this running first.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.zm_mm_thread_titlebar_im, null);
        titleBarPanel = rootView.findViewById(R.id.panelTitleBar);
        sharingStatusView = rootView.findViewById(R.id.presence_status_sharing_screen_view);
        searchButton = rootView.findViewById(R.id.btnSearch);
        classificationView = rootView.findViewById(R.id.txt_default_classification_level);
        pmcMeetingTimeView = rootView.findViewById(R.id.txt_pmc_meeting_time);
        titleView = rootView.findViewById(R.id.txtTitle);
        presenceView = rootView.findViewById(R.id.imgPresence);
        e2eFlagView = rootView.findViewById(R.id.imgE2EFlag);
        titleCenterPanel = rootView.findViewById(R.id.panelTitleCenter);
        jumpButton = rootView.findViewById(R.id.btnJump);
        infoButton =  rootView.findViewById(R.id.btnInfo);
        phoneCallButton = rootView.findViewById(R.id.btnPhoneCall);
        videoCallButton = rootView.findViewById(R.id.btnVideoCall);
        backButton = rootView.findViewById(R.id.imageBack);
        closeButton = rootView.findViewById(R.id.btnClose);
        backView =  rootView.findViewById(R.id.btnBack);
        accountStatusView = rootView.findViewById(R.id.account_status_view);

        return rootView;
    }

    @Override
    protected String getSessionName() {
        return  IMThreadsFragment.TAG2;
    }

    /**
     * Resolves the group session. A missing group returns null before anything else changes;
     * otherwise the context menu state is cleared and the group info refreshed first.
     */
    @Override
    protected ZoomChatSession findChatSession(ZoomMessenger zoomMessenger) {
        ZoomGroup group = zoomMessenger.getGroupById(groupId);
        if (group == null) {
            return  null;
        }
        contextMenu.clear();

        refreshGroupInfo();

        ZoomChatSession zoomChatSession = null;
        // In anchored mode no session is fetched and null is returned even though the group
        // exists.
        if (anchorInfo == null) {
            zoomChatSession = zoomMessenger.getSessionById(groupId);
            if (zoomChatSession != null) {
                // Overwrites sessionId with the id the messenger reports, which later menu, badge
                // and notification code uses.
                sessionId = zoomChatSession.getSessionId();

                // Unread info is handed to the list only once unread counts are ready, so an early
                // call leaves the list without it.
                if (ZMSessionsMgr.getInstance().isSessionUnreadCountReady()) {
                    threadsRecyclerView.setUnreadInfo(zoomChatSession.getUnreadMessageCount(),
                            zoomChatSession.getReadedMsgTime());
                }
            }
        }
        // Groups get the generic video call description; getChatSession sets a different one for
        // one-to-one chats.
        videoCallButton.setContentDescription(getResources().getString(R.string.zm_mm_opt_video_call));

        return zoomChatSession;
    }

    /**
     * Builds the long-press menu for one message. Permission flags are worked out once at the top,
     * a pre-switch block adds share and save entries, and then a switch on messageType adds the
     * type-specific entries, in the order they will appear in the list. Types that no case lists
     * get only the pre-switch entries.
     */
    @Override
    protected ArrayList<ReactionMenuItem> buildMenuItems(FragmentActivity activity,
        MMMessageItem messageItem, ZoomMessenger zoomMessenger, ZoomBuddy myself) {
        ArrayList<ReactionMenuItem> items = new ArrayList<>();
        // Build menu items
        boolean is_sendingReply = messageItem.messageState == 4;
        boolean is_sendingText = messageItem.messageState == 1;
        boolean is_sendingPic = messageItem.messageState == 6;

        boolean groupMuted = isGroupMuted();

        // State 4 offers the resend item first, except for message type 44.
        if (is_sendingReply && messageItem.messageType != 44) {
            items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_resend_message), 66));
        }

        boolean isZoomRoom = false;

        // Group chats keep accountEnabled true and isZoomRoom false; only one-to-one chats consult
        // the buddy, where any account status other than 0 disables delete, reply, pin, quote and
        // edit.
        boolean accountEnabled = true;
        if (!isGroupChat) {
            ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(buddyJid);
            if (buddy != null) {
                accountEnabled = buddy.getAccountStatus() == 0;
                isZoomRoom = buddy.isZoomRoom();
            }
        }

        // Blocking is checked only against the one-to-one buddy; in groups mBlocked stays false.
        boolean mBlocked = false;
        if (!isGroupChat) {
            mBlocked = zoomMessenger.blockUserIsBlocked(buddyJid);
        }

        // Delete is offered only for my own messages, in an enabled, unblocked chat that allows
        // buddy chat and has notifications enabled.
        boolean canDelete = accountEnabled
                && !mBlocked
                && messageItem.isMyMessage(sessionId) && isBuddyChatAllowed() && isNotificationEnabled();

        // A message counts as end-to-end if it is flagged so itself or the messenger's E2E option
        // is 2.
        boolean isE2E = messageItem.isE2E || zoomMessenger.e2eGetMyOption() == 2;

        boolean isMsgRestricted = messageItem.isRestricted();

        // Copy is allowed when the messenger option is 1, and sending files when the file-and-text
        // option is 1; any other value disables them.
        boolean canCopy = zoomMessenger.msgCopyGetOption() == 1;
        boolean canSendFile = zoomMessenger.getFileAndTextMsgOption() == 1;
        // Reply requires thread replies to be enabled globally, the group not muted, buddy chat
        // allowed, notifications on, the chat unblocked with an enabled account, and the partner
        // not a room.
        boolean canReply = ListUtils.isThreadReplyEnabled() && !isGroupMuted() && isBuddyChatAllowed()
                && isNotificationEnabled() && !mBlocked && accountEnabled && !isZoomRoom;
        // A thread time of 0 means the message is not part of a thread.
        boolean isThreadMsg = messageItem.threadTime != 0;

        boolean canOperateByRoleAndGroupSetting = (isGroupMuted() && isMyselfGroupAdmin())
                || (!isGroupMuted() && isNotificationEnabled());

        // Pin combines pinEnabled with the role rule above and excludes blocked, disabled, room
        // and restricted cases.
        boolean canPin = pinEnabled && isBuddyChatAllowed() && canOperateByRoleAndGroupSetting && !mBlocked && accountEnabled
                && !isZoomRoom && !isMsgRestricted;

        // In a chat with myself, follow and unfollow are never offered.
        boolean isHidden = ChatSessionUtils.isSelfChat(messageItem.sessionId);

        // Non-null app shortcuts make every text-like message list one extra entry per shortcut.
        boolean isOpenChat = zoomMessenger.getChatAppMessageShortcuts() != null;

        // May be null, so each case checks it before adding; canCopyLink then decides per message.
        ReactionMenuItem copyLinkItem = DeepLinkViewHelper.Companion.createCopyLinkItem(R.string.zm_msg_copy_link_to_message_314715, getActivity(), deepLinkViewModel);

        // Pre-switch share and save entries; they are skipped for messages in state 4.
        if (!is_sendingReply) {
            int type = messageItem.messageType;
            // Types 37 and 38 get share with code 9 unless the message is end-to-end or code
            // snippets are disabled, regardless of the wider isE2E flag.
            if (type == 37 || type == 38) {
                if (!messageItem.isE2E && !zoomMessenger.isCodeSnippetDisabled()) {
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_btn_share), 9));
                }
            } else if (!isE2E) {
                // For other non-E2E types except 62, 63, 64 and 66, share and save depend on
                // message state 3 or 2 only.
                if (type != 63 && type != 62 && type != 64 && type != 66) {
                    int state = messageItem.messageState;
                    if (state == 3 || state == 2) {
                        boolean canShare = !MessengerProvider.isContentSaveDisabled();
                        // External messages need external sharing enabled; internal ones need
                        // content saving to be allowed. Both also need canShare() on the item.
                        if (messageItem.canShare() && ((messageItem.isExternal() && ListUtils.isExternalShareEnabled())
                                || (!messageItem.isExternal() && canShare))) {
                            items.add(new ReactionMenuItem(activity.getString(R.string.zm_btn_share), 9));
                        }
                        // Save needs a preview path or a local file that is an image, plus content
                        // saving allowed.
                        if (messageItem.canSave() && canShare && (!TextUtils.isEmpty(messageItem.previewPath)
                                || ImageFileUtil.isImageFile(messageItem.localFilePath))) {
                            items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_save_emoji_160566), 30));
                        }
                    }
                }
            }
        }

        // Entries for comments and comment headers in a thread; they are added before the switch,
        // so they come first in the menu.
        if (canReply && (messageItem.isComment || messageItem.isCommentHeader) && isThreadMsg) {
            items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_add_reply_88133), 6));
            ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
            // Follow is offered only outside self chat and unmuted groups; isThreadFollowed
            // decides between the unfollow item (63) and the follow item (60).
            if (!isHidden && threadDataProvider != null && !groupMuted) {
                items.add(threadDataProvider.isThreadFollowed(sessionId, messageItem.messageId)
                        ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unfollow_thread_88133), 63)
                        : new ReactionMenuItem(activity.getString(R.string.zm_lbl_follow_thread_88133), 60));
            }
            if (canPin && !messageItem.isComment && !messageItem.isCommentHeader) {
                items.add(isPinnedMessage(messageItem)
                        ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unpin_thread_196619), 42)
                        : new ReactionMenuItem(activity.getString(R.string.zm_lbl_pin_thread_196619), 39));
            }
            if (!messageItem.isE2E && !messageItem.isComment && !messageItem.isCommentHeader && !messageItem.isPreview()) {
                items.add(isStarred(messageItem)
                        ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                        : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
            }
        }

        // Each group of case labels shares one block; within a block the in-flight flags usually
        // pick between the full set and a delete-only entry.
        switch (messageItem.messageType) {
            case 0:
            case 1:
            case 34:
            case 35:
            case 59:
            case 60:
            case 67:
            case 68: {
                // Types 67 and 68 are copy-only: they skip copy, quote, share and edit, though
                // follow, pin, star and delete still apply.
                boolean isCopyOnlyType = messageItem.messageType == 68 || messageItem.messageType == 67;
                // Quote also needs no anchor and no edit mode; in groups ListUtils.canQuoteInGroup
                // decides, in one-to-one chats buddy chat must be allowed.
                boolean canQuote = !isEditMode && !isMsgRestricted && !mBlocked && accountEnabled
                        && canOperateByRoleAndGroupSetting && ListUtils.isQuoteEnabled() && anchorInfo == null
                        && ((isGroupChat && ListUtils.canQuoteInGroup(groupId)) || (!isGroupChat && isBuddyChatAllowed()));

                // copy text
                if (canCopy && !TextUtils.isEmpty(messageItem.body)) {
                    // Types 59 and 60 use the copy-text labels instead of copy-message; all other
                    // types here use copy-message unless copy-only.
                    if (messageItem.messageType != 60 && messageItem.messageType != 59) {
                        if (!isCopyOnlyType) {
                            items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_copy_message), 21));
                            if (canQuote) {
                                items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_quote_message_268214), 22));
                            }
                        }
                    } else {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_copy_text_137127), 21));
                        if (canQuote) {
                            items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_quote_text_268214), 22));
                        }
                    }
                }

                // The full set below is offered only when no in-flight flag is set; otherwise the
                // else branch adds just delete with code 72.
                if (!is_sendingReply && !is_sendingText && !is_sendingPic) {
                    ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
                    // Unlike the comment block above, this also hides follow for a buddy that is a
                    // room.
                    if (!isHidden && !isZoomRoom && threadDataProvider != null && !groupMuted) {
                        items.add(threadDataProvider.isThreadFollowed(sessionId, messageItem.messageId)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unfollow_thread_88133), 63)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_follow_thread_88133), 60));
                    }

                    // reply thread
                    if (canReply && messageItem.isThread) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_add_reply_88133), 6));
                    }

                    // Restricted messages lose share, mark-unread, pin and star, but still reach
                    // the edit/delete checks below.
                    if (!isMsgRestricted) {
                        // share
                        if (canCopy) {
                            if (messageItem.messageType != 60 && messageItem.messageType != 59) {
                                if (!isCopyOnlyType) {
                                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_btn_share), 18));
                                }
                            } else if (!isE2E && canSendFile && !MessengerProvider.isContentSaveDisabled()) {
                                items.add(new ReactionMenuItem(activity.getString(R.string.zm_btn_share), 18));
                            }
                        }

                        // mark as unread
                        if (!ChatSessionUtils.isSelfChat(messageItem.sessionId)) {
                            // isMarkedUnread chooses between mark as read (36) and mark as unread
                            // (33).
                            items.add(isMarkedUnread(messageItem)
                                    ? new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_read_14491), 36)
                                    : new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_unread_95574), 33));
                        }

                        if (canPin) {
                            items.add(isPinnedMessage(messageItem)
                                    ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unpin_thread_196619), 42)
                                    : new ReactionMenuItem(activity.getString(R.string.zm_lbl_pin_thread_196619), 39));
                        }

                        if (!messageItem.isE2E) {
                            items.add(isStarred(messageItem)
                                    ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                                    : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
                        }
                    }
                    // Edit and delete share one gate: enabled, unblocked, editable message, buddy
                    // chat allowed and the role rule.
                    boolean canEdit = accountEnabled && !mBlocked && messageItem.isEditable()
                            && isBuddyChatAllowed() && ((!isGroupMuted() && isNotificationEnabled()) || (isGroupMuted() && isMyselfGroupAdmin()));
                    // In a universal channel without edit rights, both edit and delete are
                    // withdrawn.
                    if (isUniversalChannel(sessionId) && !canEditInChannel()) {
                        canEdit = false;
                    }
                    if (canEdit) {
                        // In an E2E chat only messages in state 7 or 2 can be edited
                        boolean _canEdit = false;
                        // _canEdit stays false unless the chat is E2E and the messenger allows E2E
                        // edits.
                        if (isE2E && zoomMessenger.e2eGetCanEditMessage()) {
                            _canEdit = messageItem.messageState == 7 || messageItem.messageState == 2;
                        }

                        // Edit appears for non-E2E chats, self chats or E2E messages passing the
                        // state check, and never in anchored or copy-only cases; delete is added
                        // either way.
                        if ((!isE2E || ChatSessionUtils.isSelfChat(messageItem.sessionId) || _canEdit) && anchorInfo == null && !isCopyOnlyType) {
                            items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_edit_message_19884), 24));
                        }
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 69, getResources().getColor(R.color.zm_v2_txt_desctructive)));
                    }
                    // The copy-link item is the same object created above, added only when
                    // canCopyLink accepts the message in the current mode.
                    if (copyLinkItem != null
                            && DeepLinkViewHelper.Companion.canCopyLink(messageItem, groupId, buddyJid, Boolean.valueOf(isEditMode), Boolean.valueOf(canOperateByRoleAndGroupSetting))) {
                        items.add(copyLinkItem);
                    }
                } else {
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 72));
                }
                // One item with code 78 is added for every shortcut of every app, each carrying a
                // ShareMessageInfo built from this message and session.
                if (isOpenChat) {
                    for (ZMsgProtos.OneChatAppShortcuts openChat : zoomMessenger.getChatAppMessageShortcuts().getMessageShortcutsList()) {
                        for (ZMsgProtos.OneChatAppShortcut shortcut : openChat.getShortcutsList()) {
                            ShareMessageInfo info = new ShareMessageInfo();
                            info.setAppId(shortcut.getZoomappId());
                            info.setLink(shortcut.getLink());
                            // 12 for a group session, 11 for a one-to-one session
                            info.setSessionType(isGroupChat ? 12 : 11);
                            info.setSessionId(sessionId);
                            info.setMessageId(messageItem.messageId);
                            info.setThreadId(messageItem.threadId);
                            info.setTriggerType(1);
                            info.setActionId(shortcut.getActionId());
                            info.setTitle(shortcut.getTitle());
                            info.setHideApp(shortcut.getIsHideApp());
                            info.setHideTitle(shortcut.getIsHideTitle());
                            // A shortcut without its own icon falls back to the local picture of
                            // the app's robot buddy; if that buddy is unknown the path stays
                            // empty.
                            String robotIconPath = shortcut.getIconLocalPath();
                            if (StringUtils.isEmptyOrNull(robotIconPath)) {
                                ZoomBuddy _buddy = zoomMessenger.getBuddyWithJID(openChat.getRobotJid());
                                if (_buddy != null) {
                                    robotIconPath = _buddy.getLocalPicturePath();
                                }
                            }
                            ReactionMenuItem optionItem =
                                    new ReactionMenuItem(shortcut.getLabel(), 78, robotIconPath, info);
                            // Shortcut labels are kept to one line.
                            optionItem.setSingleLine(true);
                            items.add(optionItem);
                        }
                    }
                }
                break;
            }
            // Types 2, 3, 56 and 57: follow ignores group mute and room status here, and delete
            // uses canDelete rather than the edit gate.
            case 2:
            case 3:
            case 56:
            case 57:
                if (!is_sendingReply && !is_sendingText && !is_sendingPic) {
                    ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
                    if (!isHidden && threadDataProvider != null) {
                        items.add(threadDataProvider.isThreadFollowed(sessionId, messageItem.messageId)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unfollow_thread_88133), 63)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_follow_thread_88133), 60));
                    }
                    if (canReply && messageItem.isThread) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_add_reply_88133), 6));
                    }
                    if (!isMsgRestricted && !ChatSessionUtils.isSelfChat(messageItem.sessionId)) {
                        items.add(isMarkedUnread(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_read_14491), 36)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_unread_95574), 33));
                    }
                    if (canPin) {
                        items.add(isPinnedMessage(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unpin_thread_196619), 42)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_pin_thread_196619), 39));
                    }
                    if (!messageItem.isE2E) {
                        items.add(isStarred(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
                    }
                    if (canDelete) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 69, getResources().getColor(R.color.zm_v2_txt_desctructive)));
                    }
                    if (copyLinkItem != null && DeepLinkViewHelper.Companion.canCopyLink(messageItem, groupId, buddyJid, Boolean.valueOf(isEditMode), Boolean.valueOf(canOperateByRoleAndGroupSetting))) {
                        items.add(copyLinkItem);
                    }
                } else {
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 72));
                }
                break;
            // Types 4, 5, 27 and 28 add save-image (27) when content saving is allowed, both in
            // the full set and in the in-flight branch.
            case 4:
            case 5:
            case 27:
            case 28:
                if (!is_sendingReply && !is_sendingText && !is_sendingPic) {
                    ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
                    if (!isHidden && !isZoomRoom && threadDataProvider != null && !groupMuted) {
                        items.add(threadDataProvider.isThreadFollowed(sessionId, messageItem.messageId)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unfollow_thread_88133), 63)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_follow_thread_88133), 60));
                    }
                    if (canReply && messageItem.isThread) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_add_reply_88133), 6));
                    }
                    if (!isMsgRestricted && !ChatSessionUtils.isSelfChat(messageItem.sessionId)) {
                        items.add(isMarkedUnread(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_read_14491), 36)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_unread_95574), 33));
                    }
                    if (canPin) {
                        items.add(isPinnedMessage(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unpin_thread_196619), 42)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_pin_thread_196619), 39));
                    }
                    if (!messageItem.isE2E) {
                        items.add(isStarred(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
                    }
                    if (!MessengerProvider.isContentSaveDisabled()) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_btn_save_image), 27));
                    }
                    if (canDelete) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 69, getResources().getColor(R.color.zm_v2_txt_desctructive)));
                    }
                    if (copyLinkItem != null && DeepLinkViewHelper.Companion.canCopyLink(messageItem, groupId, buddyJid, Boolean.valueOf(isEditMode), Boolean.valueOf(canOperateByRoleAndGroupSetting))) {
                        items.add(copyLinkItem);
                    }
                } else {
                    if (!MessengerProvider.isContentSaveDisabled()) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_btn_save_image), 27));
                    }
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 72));
                }
                break;
            // Types 6 and 7 offer only copy link, and only when not in flight.
            case 6:
            case 7:
                if (copyLinkItem != null && !is_sendingReply && !is_sendingText && !is_sendingPic
                        && DeepLinkViewHelper.Companion.canCopyLink(messageItem, groupId, buddyJid, Boolean.valueOf(isEditMode), Boolean.valueOf(canOperateByRoleAndGroupSetting))) {
                    items.add(copyLinkItem);
                }
                break;
            // Types 10, 11, 45 and 46 add file-specific entries after the common follow, reply,
            // unread, pin and star entries.
            case 10:
            case 11:
            case 45:
            case 46:
                if (!is_sendingReply && !is_sendingText && !is_sendingPic) {
                    ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
                    if (!isHidden && !isZoomRoom && threadDataProvider != null && !groupMuted) {
                        items.add(threadDataProvider.isThreadFollowed(sessionId, messageItem.messageId)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unfollow_thread_88133), 63)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_follow_thread_88133), 60));
                    }
                    if (canReply && messageItem.isThread) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_add_reply_88133), 6));
                    }
                    if (!isMsgRestricted && !ChatSessionUtils.isSelfChat(messageItem.sessionId)) {
                        items.add(isMarkedUnread(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_read_14491), 36)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_unread_95574), 33));
                    }
                    if (canPin) {
                        items.add(isPinnedMessage(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unpin_thread_196619), 42)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_pin_thread_196619), 39));
                    }
                    if (!messageItem.isE2E) {
                        items.add(isStarred(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
                    }
                    // Save video depends only on the file name's extension, not on the message
                    // type.
                    if (UriFileUtils.isVideoExtension(UriFileUtils.getFileExtension(messageItem.fileName))) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_btn_save_video_315835), 19));
                    }
                    // Types 45 and 46 add copy link (3); downloaded files of types 10 and 11 add
                    // open-with-app (57).
                    if (messageItem.messageType == 46 || messageItem.messageType == 45) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_copy_link_68764), 3));
                    }
                    if (messageItem.isFileDownloaded && (messageItem.messageType == 10 || messageItem.messageType == 11)) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_btn_open_with_app_14906), 57));
                    }
                    if (canDelete) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 69, getResources().getColor(R.color.zm_v2_txt_desctructive)));
                    }
                    if (copyLinkItem != null && DeepLinkViewHelper.Companion.canCopyLink(messageItem, groupId, buddyJid, Boolean.valueOf(isEditMode), Boolean.valueOf(canOperateByRoleAndGroupSetting))) {
                        items.add(copyLinkItem);
                    }
                } else {
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 72));
                }
                break;
            // Types 21, 22, 23, 40, 43 and 44 depend on a call-history entry looked up by xmppId.
            case 21:
            case 22:
            case 23:
            case 40:
            case 43:
            case 44: {
                CallHistoryMgr callHistoryMgr = ZmPTApp.getInstance().getSipApp().getCallHistoryMgr();
                // If there is no history manager, no matching entry or no number, the method
                // returns here with only the items collected so far, skipping the switch's later
                // code.
                if (callHistoryMgr == null) {
                    return items;
                }
                CallHistory callHistory = callHistoryMgr.getCallHistoryById(messageItem.xmppId);
                if (callHistory == null || TextUtils.isEmpty(callHistory.getNumber())) {
                    return items;
                }
                // copy url
                if (canCopy) {
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_copy_url_160566), 12));
                }
                // join
                items.add(new ReactionMenuItem(activity.getString(R.string.zm_btn_mm_join_meeting_160566), 75));

                if (canPin) {
                    items.add(isPinnedMessage(messageItem)
                            ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unpin_thread_196619), 42)
                            : new ReactionMenuItem(activity.getString(R.string.zm_lbl_pin_thread_196619), 39));
                }
                break;
            }
            // Type 29 offers only star or unstar, and only for non-E2E messages.
            case 29:
                if (!messageItem.isE2E) {
                    items.add(isStarred(messageItem)
                            ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                            : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
                }
                break;
            // Types 32 and 33 add save-emoji (30) when not E2E and save-image (27) when content
            // saving is allowed.
            case 32:
            case 33:
                if (!is_sendingReply && !is_sendingText && !is_sendingPic) {
                    ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
                    if (!isHidden && threadDataProvider != null && !groupMuted) {
                        items.add(threadDataProvider.isThreadFollowed(sessionId, messageItem.messageId)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unfollow_thread_88133), 63)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_follow_thread_88133), 60));
                    }
                    if (canReply && messageItem.isThread) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_add_reply_88133), 6));
                    }
                    if (!isMsgRestricted && !ChatSessionUtils.isSelfChat(messageItem.sessionId)) {
                        items.add(isMarkedUnread(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_read_14491), 36)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_unread_95574), 33));
                    }
                    if (!messageItem.isE2E) {
                        items.add(isStarred(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
                    }
                    if (!isE2E && !MessengerProvider.isContentSaveDisabled()) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_save_emoji_160566), 30));
                    }
                    if (!MessengerProvider.isContentSaveDisabled()) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_btn_save_image), 27));
                    }
                    if (canDelete) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 69, getResources().getColor(R.color.zm_v2_txt_desctructive)));
                    }
                    if (copyLinkItem != null && DeepLinkViewHelper.Companion.canCopyLink(messageItem, groupId, buddyJid, Boolean.valueOf(isEditMode), Boolean.valueOf(canOperateByRoleAndGroupSetting))) {
                        items.add(copyLinkItem);
                    }
                } else {
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 72));
                }
                break;
            // Types 37 and 38 ignore the in-flight flags for every entry except copy link.
            case 37:
            case 38: {
                ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
                if (!isHidden && threadDataProvider != null) {
                    items.add(threadDataProvider.isThreadFollowed(sessionId, messageItem.messageId)
                            ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unfollow_thread_88133), 63)
                            : new ReactionMenuItem(activity.getString(R.string.zm_lbl_follow_thread_88133), 60));
                }
                if (canReply && messageItem.isThread) {
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_add_reply_88133), 6));
                }
                if (!isMsgRestricted && !ChatSessionUtils.isSelfChat(messageItem.sessionId)) {
                    items.add(isMarkedUnread(messageItem)
                            ? new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_read_14491), 36)
                            : new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_unread_95574), 33));
                }
                if (canPin) {
                    items.add(isPinnedMessage(messageItem)
                            ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unpin_thread_196619), 42)
                            : new ReactionMenuItem(activity.getString(R.string.zm_lbl_pin_thread_196619), 39));
                }
                if (!messageItem.isE2E) {
                    items.add(isStarred(messageItem)
                            ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                            : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
                }
                if (canDelete) {
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 69, getResources().getColor(R.color.zm_v2_txt_desctructive)));
                }
                if (copyLinkItem != null && !is_sendingReply && !is_sendingText && !is_sendingPic
                        && DeepLinkViewHelper.Companion.canCopyLink(messageItem, groupId, buddyJid, Boolean.valueOf(isEditMode), Boolean.valueOf(canOperateByRoleAndGroupSetting))) {
                    items.add(copyLinkItem);
                }
                break;
            }
            // Type 39 offers share (9) unconditionally.
            case 39:
                items.add(new ReactionMenuItem(activity.getString(R.string.zm_btn_share), 9));
                break;
            // Type 41 needs reply enabled on the item itself as well as canReply; copy is offered
            // without checking the body.
            case 41:
                if (!isMsgRestricted) {
                    if (messageItem.isThread && canReply && messageItem.isReplyEnabled) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_add_reply_88133), 6));
                    }
                    if (!ChatSessionUtils.isSelfChat(messageItem.sessionId)) {
                        items.add(isMarkedUnread(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_read_14491), 36)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_unread_95574), 33));
                    }
                    if (canCopy) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_copy_message), 21));
                    }
                    if (!messageItem.isE2E) {
                        items.add(isStarred(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
                    }
                }
                break;
            // Types 62 and 63 follow the common pattern without save or copy-link entries.
            case 62:
            case 63:
                if (!is_sendingReply && !is_sendingText && !is_sendingPic) {
                    ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
                    if (!isHidden && threadDataProvider != null && !groupMuted) {
                        items.add(threadDataProvider.isThreadFollowed(sessionId, messageItem.messageId)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unfollow_thread_88133), 63)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_follow_thread_88133), 60));
                    }
                    if (canReply && messageItem.isThread) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_add_reply_88133), 6));
                    }
                    if (!isMsgRestricted && !ChatSessionUtils.isSelfChat(messageItem.sessionId)) {
                        items.add(isMarkedUnread(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_read_14491), 36)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_unread_95574), 33));
                    }
                    if (canPin) {
                        items.add(isPinnedMessage(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unpin_thread_196619), 42)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_pin_thread_196619), 39));
                    }
                    if (!messageItem.isE2E) {
                        items.add(isStarred(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
                    }
                    if (canDelete) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 69, getResources().getColor(R.color.zm_v2_txt_desctructive)));
                    }
                } else {
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 72));
                }
                break;
            // Type 64 always gets unread and star toggles, even for E2E or self chats; only delete
            // is gated.
            case 64:
                items.add(isMarkedUnread(messageItem)
                        ? new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_read_14491), 36)
                        : new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_unread_95574), 33));
                items.add(isStarred(messageItem)
                        ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                        : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
                if (canDelete) {
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 69, getResources().getColor(R.color.zm_v2_txt_desctructive)));
                }
                break;
            // Type 66 lists follow last and does not check the in-flight flags or group mute.
            case 66: {
                if (canReply && messageItem.isThread) {
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_add_reply_88133), 6));
                }
                if (!isMsgRestricted && !ChatSessionUtils.isSelfChat(messageItem.sessionId)) {
                    items.add(isMarkedUnread(messageItem)
                            ? new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_read_14491), 36)
                            : new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_unread_95574), 33));
                }
                if (canPin) {
                    items.add(isPinnedMessage(messageItem)
                            ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unpin_thread_196619), 42)
                            : new ReactionMenuItem(activity.getString(R.string.zm_lbl_pin_thread_196619), 39));
                }
                if (!messageItem.isE2E) {
                    items.add(isStarred(messageItem)
                            ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                            : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
                }
                ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
                if (!isHidden && threadDataProvider != null) {
                    items.add(threadDataProvider.isThreadFollowed(sessionId, messageItem.messageId)
                            ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unfollow_thread_88133), 63)
                            : new ReactionMenuItem(activity.getString(R.string.zm_lbl_follow_thread_88133), 60));
                }
                break;
            }
            // Types 69 and 70 have no in-flight branch, so a message in flight gets no entries
            // here.
            case 69:
            case 70:
                if (!is_sendingReply && !is_sendingText && !is_sendingPic) {
                    ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
                    if (!isHidden && threadDataProvider != null && !groupMuted) {
                        items.add(threadDataProvider.isThreadFollowed(sessionId, messageItem.messageId)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unfollow_thread_88133), 63)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_follow_thread_88133), 60));
                    }
                    if (canReply && messageItem.isThread) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_add_reply_88133), 6));
                    }
                    if (!isMsgRestricted && !ChatSessionUtils.isSelfChat(messageItem.sessionId)) {
                        items.add(isMarkedUnread(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_read_14491), 36)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_unread_95574), 33));
                    }
                    if (canPin) {
                        items.add(isPinnedMessage(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unpin_thread_196619), 42)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_pin_thread_196619), 39));
                    }
                    if (!messageItem.isE2E) {
                        items.add(isStarred(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_remove_274700), 54)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mme_menu_bookmark_274700), 51));
                    }
                    if (copyLinkItem != null && DeepLinkViewHelper.Companion.canCopyLink(messageItem, groupId, buddyJid, Boolean.valueOf(isEditMode), Boolean.valueOf(canOperateByRoleAndGroupSetting))) {
                        items.add(copyLinkItem);
                    }
                }
                break;
            // Types 76 and 77 use a second copy-link item with a different label in place of the
            // shared copyLinkItem.
            case 76:
            case 77:
                if (!is_sendingReply && !is_sendingText && !is_sendingPic) {
                    ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
                    if (!isHidden && threadDataProvider != null && !groupMuted) {
                        items.add(threadDataProvider.isThreadFollowed(sessionId, messageItem.messageId)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unfollow_thread_88133), 63)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_follow_thread_88133), 60));
                    }
                    if (canReply && messageItem.isThread) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_add_reply_88133), 6));
                    }
                    if (!isMsgRestricted && !ChatSessionUtils.isSelfChat(messageItem.sessionId)) {
                        items.add(isMarkedUnread(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_read_14491), 36)
                                : new ReactionMenuItem(activity.getString(R.string.zm_mm_lbl_mark_as_unread_95574), 33));
                    }
                    if (canPin) {
                        items.add(isPinnedMessage(messageItem)
                                ? new ReactionMenuItem(activity.getString(R.string.zm_lbl_unpin_thread_196619), 42)
                                : new ReactionMenuItem(activity.getString(R.string.zm_lbl_pin_thread_196619), 39));
                    }
                    if (canDelete) {
                        items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 69, getResources().getColor(R.color.zm_v2_txt_desctructive)));
                    }
                    ReactionMenuItem copyMeetingLinkItem = DeepLinkViewHelper.Companion.createCopyLinkItem(R.string.zm_mm_lbl_copy_meeting_chat_377277, getActivity(), deepLinkViewModel);
                    if (copyMeetingLinkItem != null && DeepLinkViewHelper.Companion.canCopyLink(messageItem, groupId, buddyJid, Boolean.valueOf(isEditMode), Boolean.valueOf(canOperateByRoleAndGroupSetting))) {
                        items.add(copyMeetingLinkItem);
                    }
                } else {
                    items.add(new ReactionMenuItem(activity.getString(R.string.zm_lbl_delete), 72));
                }
                break;
            default:
                break;
        }

        return items;
    }

    /**
     * Tablets in landscape show close instead of back; any other case shows back. Nothing changes
     * if either view is missing.
     */
    @Override
    protected void onConfigChanged(Configuration newConfig) {
        if (backButton != null && closeButton != null) {
            if (AppStateUtils.isTablet(getContext()) && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                backButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onMessageItemClick(View view, int position, MMMessageItem messageItem, CharSequence emoji) {
        if (emoji != null && messageItem != null) {
            // ignore repeated clicks on the same emoji within one second
            Long preTime = mentionTimeMap.get(emoji);
            if (preTime != null && System.currentTimeMillis() - preTime < 1000) {
                return;
            }
            mentionTimeMap.put(emoji, System.currentTimeMillis());

            // isAdd is worked out before the limit check, so a tap that removes an existing
            // reaction is never stopped by the limit dialog.
            boolean isAdd = !hasMatchingTemplateAction(messageItem, emoji);
            // Only additions are checked against the limit, and a refused addition shows a dialog
            // instead of calling the messenger.
            if (isAdd && messageItem.isReactionLimitReached()) {
                showReactionLimitDialog();
                return;
            }

            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }

            // With a stream conflict the tap is dropped silently.
            if (zoomMessenger.isStreamConflict()) {
                return;
            }
            ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
            if (threadDataProvider == null) {
                return;
            }
            String sessionId = messageItem.sessionId;
            String fromMessageId = messageItem.xmppId;
            // The emoji is converted to the provider's string key before being added or removed,
            // using the message's xmppId as the target.
            String strEmojiKey = threadDataProvider.getEmojiStrKey(emoji.toString());
            String result;
            if (isAdd) {
                result = threadDataProvider.addEmojiForMessage(sessionId, fromMessageId, strEmojiKey, null);
            } else {
                result = threadDataProvider.removeEmojiForMessage(sessionId, fromMessageId, strEmojiKey, null);
            }
            // The row is refreshed and the floating +/- text shown only when the provider returns
            // a non-empty result.
            if (!StringUtils.isEmptyOrNull(result)) {
                threadsRecyclerView.refreshMessage(messageItem, false);
                showFloatingText(view, position, isAdd);
            }
        }

    }

    /**
     * Adds or removes a reaction from its label: isChecked true adds, false removes. It does
     * nothing before web sign-on, with null input, without a messenger or provider, or during a
     * stream conflict, and it does not refresh the list itself.
     */
    @Override
    public void onReactionClicked(View view, MMMessageItem messageItem, EmojiReaction reaction, boolean isChecked) {
        if (!WebSignOnUtils.isSignedOn()) {
            ZMLog.i(TAG2, "onClickReactionLabel before web sign on, ignore");
            return;
        }
        if (messageItem == null || reaction == null) {
            return;
        }
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }

        if (zoomMessenger.isStreamConflict()) {
            return;
        }
        ThreadDataProvider threadDataProvider = zoomMessenger.getThreadDataProvider();
        if (threadDataProvider == null) {
            return;
        }
        String result;
        if (isChecked) {
            result = threadDataProvider.addEmojiForMessage(messageItem.sessionId, messageItem.xmppId,
                    threadDataProvider.getEmojiStrKey(reaction.getEmoji()), null);
        } else {
            result = threadDataProvider.removeEmojiForMessage(messageItem.sessionId, messageItem.xmppId,
                    threadDataProvider.getEmojiStrKey(reaction.getEmoji()), null);
        }
        StringUtils.isEmptyOrNull(result);
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    protected void onOpenTeamChatInfo(IMProtos.PMCOpenTeamChatInfo msgInfo) {

    }
    /**
     * Does nothing on this screen.
     */
    @Override
    protected void onCheckInTeamChatResult(ZMsgProtos.PMCCheckInTeamChatRespResult result) {

    }
    /**
     * Does nothing on this screen.
     */
    @Override
    protected void onOpenTeamChatResult(ZMsgProtos.PMCOpenTeamChatRespResult result) {

    }
    /**
     * Does nothing on this screen.
     */
    @Override
    protected void onTeamChatUpdated(ZMsgProtos.PMCTeamChatUpdatedInfo teamChateInfo) {

    }

    /**
     * For the main session the passed info is ignored and the group's cached info is read again;
     * otherwise the passed info is used directly, so a null there leaves the views unchanged.
     */
    @Override
    protected void onUhStateChanged(boolean isMainSession, PersistentMeetingInfo pmiInfo) {
        if (isMainSession) {
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null || StringUtils.isEmptyOrNull(groupId)) {
                return;
            }
            ZoomGroup group = zoomMessenger.getGroupById(groupId);
            if (group != null) {
                PersistentMeetingInfo pmi = group.getPersistentMeetingInfo(false);
                updatePmcMeetingTime(pmi);
            }
        } else {
            updatePmcMeetingTime(pmiInfo);
        }
    }

    /**
     * Cleans the tapped text and routes it: "555-123 4567" becomes "5551234567" and is checked as
     * a SIP number, then a phone number, then a meeting number. Anything else opens the link menu
     * with the original content. Returns true for every non-empty content and false only for empty
     * or null.
     */
    @Override
    public boolean onTextClicked(View view, MMMessageItem messageItem, String content) {
        if (StringUtils.isEmptyOrNull(content)) {
            return false;
        }
        String number = content.replace("-", "").replace(" ", "");
        if (ListUtils.isSipNumber(number)) {
            callSipNumber(number);
        } else if (ListUtils.isPhoneNumber(number)) {
            dialPhone(number);
        } else if (ListUtils.isMeetingNumber(number)) {
            showMeetingMenu(number);
        } else {
            showLinkMenu(content);
        }
        return true;
    }

    /**
     * Resolves the one-to-one session and sets chatTitle: the buddy's phone number if the buddy is
     * known, otherwise the normalized number at index 0 from the meta info's extend info when it
     * is a ZmBuddyExtendInfo.
     */
    @Override
    protected ZoomChatSession getChatSession(ZoomMessenger zoomMessenger) {
        ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(buddyJid);
        if (buddy != null) {
            chatTitle = buddy.getPhoneNumber();
        } else if (buddyMetaInfo != null){
            IBuddyExtendInfo extendInfo = buddyMetaInfo.getBuddyExtendInfo();
            if (extendInfo instanceof ZmBuddyExtendInfo) {
                chatTitle = ((ZmBuddyExtendInfo) extendInfo).getNormalizedPhoneNumber(0);
            }
        }

        // When the messenger reports a large buddy group, presence for this one buddy is
        // subscribed temporarily so the title bar can still show it.
        if (zoomMessenger.isAnyBuddyGroupLarge()) {
            ArrayList<String> bs = new ArrayList<>();
            bs.add(buddyJid);
            zoomMessenger.subBuddyTempPresence(bs);
        }

        ZoomChatSession zoomChatSession = null;
        // As in findChatSession, anchored mode skips the lookup and returns null.
        if (anchorInfo == null) {
            zoomChatSession = zoomMessenger.getSessionById(buddyJid);
            if (zoomChatSession != null) {
                sessionId = zoomChatSession.getSessionId();
                if (ZMSessionsMgr.getInstance().isSessionUnreadCountReady()) {
                    threadsRecyclerView.setUnreadInfo(zoomChatSession.getUnreadMessageCount(),
                            zoomChatSession.getReadedMsgTime());
                }
            }
        }
        // One-to-one chats use a video call description different from the group one.
        videoCallButton.setContentDescription(getResources().getString(R.string.zm_btn_video_call));
        return zoomChatSession;
    }

    @Override
    protected  void handleMessageItem(MMMessageItem messageItem, boolean isImmediatelyShowSoftKeyExceptAt) {
        if (messageItem != null && messageItem.isThread) {
            MMCommentActivity.ThreadUnreadInfo info = new MMCommentActivity.ThreadUnreadInfo();

            info.mAtAllMsgIds = contextMenu.getAtMessageIds(messageItem.messageId, false);
            info.mAtMsgIds = contextMenu.getMentionMessageIds(messageItem.messageId);
            info.mMarkUnreadMsgs = contextMenu.getMarkUnreadMessages(messageItem.messageId);

            info.mAtMeMsgIds = contextMenu.getAtMessageIds(messageItem.messageId, true);
            info.autoOpenKeyboard = isImmediatelyShowSoftKeyExceptAt;

            info.deepLinkMessageId = messageItem.deepLinkMessageId;

            MMMessageActionHelper.ThreadReadInfo unreadInfo = contextMenu.getThreadReadInfo(messageItem.threadTime);
            if (unreadInfo != null) {
                info.readTime = unreadInfo.readTime;
                info.unreadCount = unreadInfo.getUnreadCount();
            }

            // The input fragment is told before the thread screen opens.
            if (this.chatInputFragment != null) {
                this.chatInputFragment.onOpenThread();
            }

            // Inside the tablet panel the thread opens in the manager of type 1 and this panel
            // then finishes itself; elsewhere MMCommentActivity starts with request code 117 and
            // this screen stays.
            if (this instanceof ThreadPanelFragment) {
                if (isGroupChat) {
                    ThreadPanelFragment.showGroupThread(getFragmentManagerByType(1), groupId, messageItem.messageId, info);
                } else {
                    ThreadPanelFragment.showBuddyThread(getFragmentManagerByType(1), buddyMetaInfo, buddyJid, messageItem.messageId, info);
                }
                finishFragment(true);
            } else {
                if (isGroupChat) {
                    MMCommentActivity.showGroupThread(this, groupId, messageItem.messageId, null, info, 117);
                } else {
                    MMCommentActivity.showBuddyThread(this, buddyMetaInfo, buddyJid, messageItem.messageId, info, 117);
                }
            }
        }
    }

    @Override
    protected int getHeaderLayoutId() {
        // Returns the title bar's measured height in pixels, which is 0 before layout or when the
        // view is missing.
        return titleBarPanel == null ? 0 : titleBarPanel.getHeight();
    }

    @Override
    protected void onContentViewClick(View v) {
        int id = v.getId();
        // Back, the image back button (matched by reference) and close all leave through
        // dismissFragment2, so the input fragment is notified first.
        if (id == R.id.btnBack || (v == backButton) || id == R.id.btnClose) {
            dismissFragment2();
        } else if (id == R.id.btnJump) {
            jumpToChat();
        } else if (id == R.id.btnSearch) {
            onSearchClicked();
        } else if (id == R.id.btnPhoneCall) {
            onAudioCallClicked();
        } else if (id == R.id.btnVideoCall) {
            onVideoCallClicked();
        } else if (id == R.id.btnInfo) {
            showChatInfo();
        } else if (id == R.id.btnPinHistory) {
            // Pin history opens for the group id in group chats and the buddy JID otherwise.
            PinHistoryFragment.openPinHistory(this, isGroupChat ? groupId : buddyJid, 0);
        } else if (id == R.id.panelTitleCenter) {
            // The title opens the contact's details in a 1:1 chat and the chat's info in a group.
            if (isGroupChat) {
                showChatInfo();
            } else if (buddyMetaInfo != null && getActivity() instanceof ZMActivity) {
                AddrBookItemDetailsActivity.showFromActivity((ZMActivity) getActivity(), buddyMetaInfo, true, 0);
            }
        }
    }

    /**
     * Opens the profile of the message's sender. The context must be a ZMActivity, otherwise a
     * ClassCastException is reported and nothing opens.
     */
    @Override
    public void onStatusClick(MMMessageItem messageItem) {
        if (!messageItem.hasSenderInfo()) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        if (!(getContext() instanceof ZMActivity)) {
            ExceptionReporter.report(new ClassCastException("IMThreadsFragment-> onClickAvatar: " + getContext()));
            return;
        }
        ZMActivity zmActivity = (ZMActivity) getContext();
        ZmBuddyMetaInfo buddyMetaInfo = getBuddyMetaInfo(messageItem);
        if (buddyMetaInfo == null) {
            return;
        }

        // Contacts of type 1073741824 never open a profile.
        if (buddyMetaInfo.getContactType() == 1073741824) {
            return;
        }

        // A robot sender opens a profile only if it is in my contacts; other senders always do.
        if (buddyMetaInfo.getIsRobot()) {
            if (buddyMetaInfo.isMyContact()) {
                if (AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
                    // On tablets the profile opens from this fragment with a tag name that depends
                    // on whether this is the thread panel; phones start the activity from the
                    // host.
                    AddrBookItemDetailsActivity.showFromFragment(this,
                            (this instanceof ThreadPanelFragment) ? "IMThreadsFragment" : MMThreadsBaseFragment.class.getName(),
                            buddyMetaInfo, !isGroupChat, 0);
                } else {
                    AddrBookItemDetailsActivity.showFromActivity(zmActivity, buddyMetaInfo, !isGroupChat, 0);
                }
            }
        } else {
            if (AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
                AddrBookItemDetailsActivity.showFromFragment(this,
                        (this instanceof ThreadPanelFragment) ? "IMThreadsFragment" : MMThreadsBaseFragment.class.getName(),
                        buddyMetaInfo, !isGroupChat, 0);
            } else {
                AddrBookItemDetailsActivity.showFromActivity(zmActivity, buddyMetaInfo, !isGroupChat, 0);
            }
        }
    }

    /**
     * Restyles the title bar for tablets and wires every click listener. The pin-history button is
     * found inside the title bar panel on each call, so it must exist in the inflated layout.
     */
    @Override
    protected void refreshThreads() {
        if(AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
            sharingStatusView.setTextColor(getResources().getColor(R.color.zm_v2_txt_primary));
            titleBarPanel.setBackgroundColor(getResources().getColor(R.color.zm_white));

            searchButton.setBackground(getResources().getDrawable(R.drawable.zm_search_bar_rounded_bg_tablet));
            titleView.setTextColor(getResources().getColor(R.color.zm_v2_txt_primary));
            videoCallButton.setImageDrawable(getResources().getDrawable(R.drawable.zm_ic_video_tablet));
            infoButton.setImageDrawable(getResources().getDrawable(R.drawable.zm_ic_info_tablet));
            jumpButton.setTextColor(getResources().getColor(R.color.zm_v2_btn_black_text_color));
            closeButton.setOnClickListener(this);

            backButton.setImageDrawable(getResources().getDrawable(R.drawable.zm_ic_back_tablet));
            accountStatusView.setTextColor(getResources().getColor(R.color.zm_v2_txt_secondary));

            // Only landscape changes the back/close pair here; in portrait their current
            // visibility is kept until onConfigChanged runs.
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandscape) {
                closeButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            }
        }

        // Phones use the dark presence style; tablets keep the default.
        if (!AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
            presenceView.setDarkMode(true);
        }
        videoCallButton.setOnClickListener(this);
        phoneCallButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        jumpButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        titleCenterPanel.setOnClickListener(this);
        titleBarPanel.findViewById(R.id.btnPinHistory).setOnClickListener(this);
    }

    /**
     * Updates the screen-sharing label for the one-to-one buddy. With no messenger or no matching
     * buddy (as in group chats) both status views are left alone.
     */
    @Override
    public void onPageVisible() {
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(buddyJid);
        if (buddy == null) {
            return;
        }
        if (zoomMessenger.isConnectionGood()) {
            ZMLog.d(IMThreadsFragment.TAG2, "presenceStatus.getPresence()==" + buddy.getPresence()
                    + "presenceStatus.getPresenceStatus()==" + buddy.getPresenceStatus());

            // Both values must match, presence 2 and presence status 4; when shown, the account
            // status label is hidden to make room.
            boolean isSharingScreen = buddy.getPresence() == 2
                    && buddy.getPresenceStatus() == 4;
            if (isSharingScreen) {
                sharingStatusView.setVisibility(View.VISIBLE);
                accountStatusView.setVisibility(View.GONE);
            } else {
                sharingStatusView.setVisibility(View.GONE);
            }
        } else {
            sharingStatusView.setVisibility(View.GONE);
        }
    }
    /**
     * Redraws the whole title bar from current state. It runs on setup and again from
     * notificationListener, so every step sets views both ways where it can.
     */
    @Override
    protected void setupInputBar() {
        if (!isAdded()) {
            return;
        }
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();

        // Presence is hidden for groups and notes; for a one-to-one chat it depends on whether the
        // buddy can chat, and an unknown buddy leaves it unchanged.
        if (isGroupChat || isMyNotes) {
            presenceView.setVisibility(View.GONE);
        } else if (zoomMessenger != null) {
            ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(buddyJid);
            if (buddy != null) {
                if (buddy.isContactCanChat()) {
                    presenceView.setVisibility(View.VISIBLE);
                    ZmBuddyMetaInfo zmBuddyMetaInfo = ZmBuddyMetaInfo.fromZoomBuddy(buddy);
                    presenceView.setState(zmBuddyMetaInfo);
                    presenceView.refresh();
                } else {
                    presenceView.setVisibility(View.GONE);
                }
            }
        }

        // Missing messenger counts as chat turned off, as does option value 2.
        boolean imChatOff = zoomMessenger == null || zoomMessenger.imChatGetOption() == 2;

        // Search is only ever hidden here; nothing in this method shows it again.
        if (!MessengerProvider.isSearchEnabled() || imChatOff || this.isRobotChat()) {
            searchButton.setVisibility(View.GONE);
        }

        // Notes use middle ellipsis, but for connection states -1, 0 and 1 the switch below resets
        // it to end ellipsis.
        if (isMyNotes) {
            if (titleView != null) {
                titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }
        } else {
            if (titleView != null) {
                titleView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        if (e2eEnabled) {
            e2eFlagView.setVisibility(View.VISIBLE);
        } else {
            e2eFlagView.setVisibility(View.GONE);
        }

        // The unread badge is refreshed on every redraw.
        onPostSessionLoad();

        // States -1, 0 and 1 draw the normal title; state 2 shows the connecting text and hides
        // classification; other values leave the title alone.
        int connectionStatus = ZoomMessengerUIListenerMgr.getInstance().getConnectionStatus();
        switch (connectionStatus) {
            case -1:
            case 0:
            case 1:
                if (titleView != null) {
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    final String title = getSessionTitle();
                    if (zoomMessenger != null) {
                        ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(buddyJid);
                        if (buddy != null) {
                            // Account status 1 and 2 take priority over external and room labels;
                            // any other buddy hides the label.
                            if (buddy.getAccountStatus() == 1) {
                                accountStatusView.setText(R.string.zm_lbl_icon_deactivated_147326);
                                accountStatusView.setContentDescription(getString(R.string.zm_lbl_deactivated_acc_147326));
                                accountStatusView.setVisibility(View.VISIBLE);
                            } else if (buddy.getAccountStatus() == 2) {
                                accountStatusView.setText(R.string.zm_lbl_icon_deleted_147326);
                                accountStatusView.setContentDescription(getString(R.string.zm_lbl_deleted_acc_147326));
                                accountStatusView.setVisibility(View.VISIBLE);
                            } else if (buddy.isExternalContact()) {
                                accountStatusView.setText(R.string.zm_lbl_external_128508);
                                accountStatusView.setContentDescription(getString(R.string.zm_lbl_external_acc_128508));
                                accountStatusView.setVisibility(View.VISIBLE);
                            } else if (buddy.isZoomRoom()) {
                                accountStatusView.setText(R.string.zm_lbl_zoom_room_194181);
                                accountStatusView.setContentDescription(getString(R.string.zm_lbl_zoom_room_194181));
                                accountStatusView.setVisibility(View.VISIBLE);
                            } else {
                                accountStatusView.setVisibility(View.GONE);
                            }
                        }
                    }
                    updateClassificationLevel();
                    // A non-empty topic name list replaces the plain title with a member title
                    // stretched to the full width.
                    IMProtos.MucNameList itemsTopic = getTopicNameList(true, 3);
                    if (itemsTopic != null && itemsTopic.getMembersCount() > 0) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        titleView.setLayoutParams(params);
                        ChannelMembersUtils.setMemberTitle(itemsTopic, itemsTopic.getMembersCount(), titleView,
                                itemsTopic.getMembersList(), true, null);
                        // This break leaves the switch, so the plain setText below is skipped when
                        // a topic title was drawn.
                        break;
                    }
                    titleView.setText(title);
                }
                break;
            case 2:
                if (titleView != null) {
                    titleView.setText(R.string.zm_mm_title_chats_connecting);
                }
                if (classificationView != null) {
                    classificationView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // For one-to-one chats with a known buddy the sharing label is refreshed as part of the
        // redraw.
        if (!isGroupChat && !isMyNotes && zoomMessenger != null) {
            ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(buddyJid);
            if (buddy != null) {
                onPageVisible();
            }
        }

        if (titleView != null) {
            titleView.requestLayout();
        }

        // Everything after here needs the title center panel; without it the video button and
        // title icons are not updated.
        if (titleCenterPanel == null) {
            return;
        }
        // Anchored views never offer a video call and skip the rest of the setup.
        if (anchorInfo != null) {
            videoCallButton.setVisibility(View.GONE);
            return;
        }

        if (isGroupChat) {
            if (zoomMessenger == null) {
                return;
            }
            ZoomGroup group = zoomMessenger.getGroupById(groupId);
            if (group == null) {
                return;
            }

            // Encrypted groups defer to onUhStateChanged with null info, which leaves the video
            // button as onPostSetup set it.
            if (isEncrypted) {
                onUhStateChanged(false, null);
            } else if (!group.amIInGroup() || isGroupMuted() || !isNotificationEnabled()
                    || (ChatFeatureUtils.isMeetingControlled() && !MeetingFeatureUtils.canStartMeeting())) {
                videoCallButton.setVisibility(View.GONE);
            } else {
                videoCallButton.setVisibility(View.VISIBLE);
            }

            infoButton.setVisibility(group.amIInGroup() ? View.VISIBLE : View.GONE);

            NotificationSettingMgr notificationSettingMgr = ZmPTApp.getInstance().getCommonApp().getNotificationSettingMgr();
            if (notificationSettingMgr != null) {
                // A muted session gets a muted prefix in its accessibility text and the
                // notifications-off icon on the left of the title; unmuted sessions have the icon
                // cleared.
                boolean isMuted = notificationSettingMgr.isMutedSession(sessionId);
                if (isMuted) {
                    String mutedTxt = group.isRoom() ? getResources().getString(R.string.zm_accessibility_mute_channel_177633) : getResources().getString(R.string.zm_accessibility_mute_muc_177633);
                    titleView.setContentDescription(UrlBuilderUtil.builderOf(mutedTxt, " ").append(titleView.getText()).toString());
                }
                titleView.setCompoundDrawablesWithIntrinsicBounds(isMuted ? R.drawable.zm_notifications_off_ondark : 0, 0, 0, 0);
            }
        } else {
            // Video is disabled for a blocked buddy or an account status of 1 or 2; an unknown
            // buddy leaves enable true.
            boolean isBlock = zoomMessenger != null && zoomMessenger.blockUserIsBlocked(buddyJid);
            boolean enable = true;
            if (zoomMessenger != null) {
                ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(buddyJid);
                if (buddy != null) {
                    boolean isDeactivated = buddy.getAccountStatus() == 1;
                    boolean isDeleted = buddy.getAccountStatus() == 2;

                    if (isDeactivated || isDeleted) {
                        enable = false;
                    }
                }
            }
            enable = enable && !isBlock;
            // The video button also hides for notes, edit mode, disallowed buddy chat and the
            // meeting-control rule.
            videoCallButton.setVisibility(isMyNotes || isEditMode || !enable || !isBuddyChatAllowed() || (ChatFeatureUtils.isMeetingControlled() && !MeetingFeatureUtils.canStartMeeting()) ? View.GONE : View.VISIBLE);
            // The title is clickable only when buddy meta info exists and is not a room contact.
            titleCenterPanel.setOnClickListener((buddyMetaInfo == null) || buddyMetaInfo.isZoomRoomContact() ? null : this);

            if (isMyNotes) {
                titleView.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    @Override
    protected boolean handleContactItem(MMMessageItem messageItem) {
        if (isGroupChat) {
            ZmBuddyMetaInfo buddyMetaInfo = getBuddyMetaInfo(messageItem);
            if (buddyMetaInfo != null
                    && buddyMetaInfo.getContactType() != 1073741824
                    && chatInputFragment != null) {
                chatInputFragment.insertAtBuddy(buddyMetaInfo);
                return true;
            }
        }

        return false;
    }

    /**
     * Computes the badge for unread items in other chats: total unread by setting plus unread
     * requests plus marked-unread, minus this session's unread. Example: 10 + 2 + 1 − 4 = 9 shows
     * "9"; a result of 150 shows "99+".
     */
    @Override
    protected void onPostSessionLoad() {
        if (unreadBadgeView == null) {
            return;
        }

        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }

        int totalToShow = zoomMessenger.getTotalUnreadMessageCountBySetting();
        totalToShow += zoomMessenger.getUnreadRequestCount();
        totalToShow += zoomMessenger.getTotalMarkedUnreadMsgCount();

        ZoomChatSession sess = zoomMessenger.findSessionById(sessionId);
        if (sess != null) {
            totalToShow -= sess.getUnreadMessageCount();
        }

        // Tablets never show the badge, even with a positive count, but still use the plain back
        // description.
        if (totalToShow > 0) {
            if (AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
                unreadBadgeView.setVisibility(View.GONE);
                backView.setContentDescription(getString(R.string.zm_accessibility_back_button_179220));
            } else {
                unreadBadgeView.setVisibility(View.VISIBLE);
                String countTxt = totalToShow > 99 ? "99+" : String.valueOf(totalToShow);
                unreadBadgeView.setText(countTxt);
                backView.setContentDescription(getString(R.string.zm_accessibility_back_button_unread_message_179220, countTxt));
            }
        } else {
            unreadBadgeView.setVisibility(View.GONE);
            backView.setContentDescription(getString(R.string.zm_accessibility_back_button_179220));
        }

    }

    /**
     * The meeting listener is added before the base class builds the view so no event is missed
     * while it does.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScheduleChannelMeetingUICallback.getInstance().addListener(meetingUIListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The tip popup is closed with the view so it does not outlive its anchor.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.tipPopup != null && this.tipPopup.isShowing()) {
            this.tipPopup.dismiss();
        }
        ScheduleChannelMeetingUICallback.getInstance().removeListener(meetingUIListener);
    }

    /**
     * Tells each visible chat input fragment among this fragment's children that the host has
     * disappeared; hidden or other fragments are skipped.
     */
    @Override
    public void onFragmentDisappear() {
        super.onFragmentDisappear();
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (CollectionUtils.isEmpty(fragments)) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment == null || !(fragment instanceof MMChatSendInputFragment)
                    || !fragment.isVisible()) {
                continue;
            }
            MMChatSendInputFragment inputFragment = (MMChatSendInputFragment) fragment;
            inputFragment.onHostFragmentDisappear();
        }
    }

    /**
     * Tries the tip bubble on every resume; showPmcBubble itself decides whether it still applies.
     */
    @Override
    public void onResume() {
        super.onResume();
        showPmcBubble();
    }

    /**
     * Clears this session's notifications when the screen starts, and the call-event and
     * notification-setting listeners are added to match onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        SIPCallEventListenerUI.getInstance().addListener(callEventListener);
        NotificationMgr.cancelSessionNotification(getActivity(), sessionId);
        NotificationSettingUI.getInstance().addListener(this.notificationListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        SIPCallEventListenerUI.getInstance().removeListener(callEventListener);
        // Notifications are cleared again on stop, so ones that arrived while the screen was
        // visible are also removed.
        NotificationMgr.cancelSessionNotification(getActivity(), sessionId);
        NotificationSettingUI.getInstance().removeListener(this.notificationListener);
    }

    /**
     * The system message is inserted before the base view setup, so it is already present when the
     * base class first loads the session.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
       insertPmcSystemMessage();
       super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void showJumpButton() {
        searchButton.setVisibility(View.GONE);
        jumpButton.setVisibility(View.VISIBLE);
    }

    protected void jumpToChat() {
        if (getActivity() == null) {
            return;
        }

        if (!(getActivity() instanceof ZMActivity)) {
            ExceptionReporter.report(new ClassCastException("IMThreadsFragment-> onClickBtnJump: " + getActivity()));
            return;
        }
        ZMActivity zmActivity = (ZMActivity) getActivity();

        if (StringUtils.isEmptyOrNull(sessionId)) {
            return;
        }
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();

        if (zoomMessenger == null) {
            return;
        }
        ZoomGroup group = zoomMessenger.getGroupById(sessionId);
        final FragmentManager fm = getFragmentManagerByType(1);

        Bundle arguments = getArguments();
        // Read once here and captured by the delayed task, which picks the event to post.
        final boolean showFromChat = (arguments != null) && arguments.getBoolean("show_from_chat");

        if (group != null) {
            String openingGroupId = group.getGroupID();
            if (StringUtils.isEmptyOrNull(openingGroupId)) {
                ZMLog.e(TAG2, "onClickBtnJump, group ID invalid");
                return;
            }

            if (!group.amIInGroup()) {
                ErrorDialogFragment.newInstance(
                        R.string.zm_mm_group_removed_by_owner_59554, true)
                        .show(getFragmentManager(), "SimpleMessageDialog");
                zoomMessenger.deleteSession(sessionId);
                return;
            }
            // Phones start MMChatActivity; tablets post the same route bundle under two result
            // keys so either listening container can open the chat.
            if (!AppStateUtils.isTablet(zmActivity)) {
                MMChatActivity.showGroupChat(zmActivity, openingGroupId, null, false, true);
            } else {
                // Without a fragment manager on a tablet nothing opens, yet the delayed close
                // below still runs.
                if (fm != null) {
                    boolean isGroup = true;
                    String groupId = openingGroupId;
                    boolean pushNotification = false;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isGroup", isGroup);
                    bundle.putString("groupId", groupId);
                    bundle.putBoolean("pushNotification", pushNotification);
                    bundle.putBoolean("jump_to_chat_thread", true);
                    bundle.putString("route_classname", IMThreadsFragment.class.getName());
                    bundle.putString("route_action", "fragment_route_open");
                    bundle.putBoolean("fragment_route_args_returnable", true);
                    bundle.putBoolean("fragment_route_args_clear_all_stack", true);
                    fm.setFragmentResult("TABLET_IM_SEARCH_FRAGMENT_ROUTE", bundle);
                    fm.setFragmentResult("tablet_chats_fragment_route", bundle);
                }
            }
        } else {
            ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(sessionId);
            if (buddy == null) {
                ZMLog.e(TAG2, "onClickBtnJump, cannot get session buddy");
                return;
            }
            if (!AppStateUtils.isTablet(zmActivity)) {
                MMChatActivity.showBuddyChat(zmActivity, buddy, null, false, true);
            } else {
                if (fm != null) {
                    boolean isGroup = false;
                    String buddyId = buddy.getJid();
                    boolean pushNotification = false;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isGroup", isGroup);
                    bundle.putString("buddyId", buddyId);
                    bundle.putBoolean("pushNotification", pushNotification);
                    bundle.putBoolean("jump_to_chat_thread", true);
                    bundle.putString("route_classname", IMThreadsFragment.class.getName());
                    bundle.putString("route_action", "fragment_route_open");
                    bundle.putBoolean("fragment_route_args_returnable", true);
                    bundle.putBoolean("fragment_route_args_clear_all_stack", true);
                    fm.setFragmentResult("TABLET_IM_SEARCH_FRAGMENT_ROUTE", bundle);
                    fm.setFragmentResult("tablet_chats_fragment_route", bundle);
                }
            }
        }

        // After 500 ms, and only if still attached, posts a thread-state event (or a thread-list
        // change when opened from a chat) and finishes this fragment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }

                if (!showFromChat) {
                    EventCenter.getInstance().post(new ThreadStateEvent(0));
                } else {
                    EventCenter.getInstance().post(new ThreadListChangedEvent());
                }
                finishFragment(false);
            }
        }, 500);
    }

    /**
     * Notifies the input fragment before the fragment is dismissed.
     */
    @Override
    protected void dismissFragment2() {
        if (chatInputFragment != null) {
            chatInputFragment.onHostDismiss();
        }
        dismiss();
    }

    /**
     * Opens in-chat search for sessionId. A tap is ignored when the button is hidden or faded to
     * alpha 0 by onInputFocusChanged, before web sign-on, or without a fragment manager.
     */
    protected void onSearchClicked() {
        if (searchButton == null || !searchButton.isShown() || searchButton.getAlpha() == 0) {
            return;
        }

        if (!WebSignOnUtils.isSignedOn()) {
            return;
        }

        if (getFragmentManager() == null) {
            return;
        }

        ZoomLogEventTracking.eventTrackChatSearch(sessionId);
        IMSearchTabFragment.showInChat(this, 0, sessionId);
    }

    /**
     * Trades the title for the search button while input has focus: focus hides the title center
     * (INVISIBLE keeps its space) and fades search to alpha 1; losing focus shows the title and
     * fades search to 0. Anchored views, robot chats or missing views are left alone.
     */
    @Override
    public void onInputFocusChanged(final boolean hasFocus) {
        if (searchButton != null
                && anchorInfo == null
                && titleCenterPanel != null && !isRobotChat()) {
            final ViewPropertyAnimator ani = searchButton.animate();
            // Toggles only on a mismatch: e.g. focus gained while the title is shown hides it;
            // focus gained while already hidden does nothing.
            if (hasFocus == titleCenterPanel.isShown()) {
                titleCenterPanel.setVisibility(hasFocus ? View.INVISIBLE : View.VISIBLE);
            }
            // Without an animator the search button is switched by visibility instead of alpha.
            if (ani == null) {
                if (hasFocus != searchButton.isShown()) {
                    searchButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                }
                return;
            }
            ani.alpha(hasFocus ? 1.0f : 0.0f).setDuration(300).start();

        }
    }

    /**
     * Logs the tap and delegates the call to the input fragment; without one the tap only logs.
     */
    public void onVideoCallClicked() {
        ZoomLogEventTracking.eventTrackChatHeaderVideoCall(sessionId);
        if (chatInputFragment != null) {
            chatInputFragment.onClickVideoCall();
        }
    }

    /**
     * Logs whether this is a group chat and delegates to the input fragment; without one nothing
     * else happens.
     */
    public void onAudioCallClicked() {
        ZoomLogEventTracking.eventTrackChatHeaderAudioCall(isGroupChat);
        if (chatInputFragment != null) {
            chatInputFragment.onClickAudioCall();
        }
    }

    /**
     * Shows the group's classification level name with a background colour from ListUtils.
     * One-to-one chats and any missing group, level or name leave the view as it was.
     */
    protected void updateClassificationLevel() {
        if (classificationView == null) {
            return;
        }
        if (isGroupChat) {
            if (StringUtils.isEmptyOrNull(groupId)) {
                return;
            }
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }
            ZoomGroup group = zoomMessenger.getGroupById(groupId);
            if (group == null) {
                return;
            }
            IMProtos.ChatClassificationInfo level = zoomMessenger.getClassificationLevel(group.getGroupClassificationID());
            if (level == null) {
                return;
            }

            String name = level.getName();
            if (StringUtils.isEmptyOrNull(name)) {
                return;
            }

            classificationView.setText(name);
            classificationView.setBackgroundColor(getResources().getColor(ListUtils.getClassificationColor(level.getColor(), true)));
            classificationView.setVisibility(View.VISIBLE);
        }
    }
}
