/*
 * Shows the meeting chat thread list and its title bar, and turns taps on it into meeting-chat
 * actions. getContentView inflates the title bar and stores its views in fields; refreshThreads,
 * updateMuteIcon, updateGuestHint and updateJumpButton use those fields without null checks, so
 * they must run after getContentView. Team chat state goes out as a check-in request and comes
 * back through onCheckInTeamChatResult and onTeamChatUpdated, which write it to ConfMeetingManager
 * and post UI refreshes to the handler. The rest builds per-message context menus, adds or removes
 * emoji reactions through the messenger's ThreadDataProvider, installs the chat input panel, and
 * opens threads in MMCommentActivity.
 */
package com.belrozo.videobox.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrozo.videobox.MMCommentActivity;
import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfInst;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfStatus;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.ThreadDataProvider;
import com.belrozo.videobox.ptapp.ZMsgProtos;
import com.belrozo.videobox.ptapp.ZmPTApp;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.sip.CallHistory;
import com.belrozo.videobox.sip.CallHistoryMgr;
import com.belrozo.videobox.util.zmurl.StatusSync;
import com.belrozo.videobox.view.ConfChatAttendeeItem;
import com.belrozo.videobox.view.mm.MMContentMessageAnchorInfo;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.MMThreadsRecyclerView;

import java.util.ArrayList;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ConfChatPermissionUtils;
import us.zoom.proguard.ListUtils;
import us.zoom.proguard.EmojiReaction;
import us.zoom.proguard.MMMessageActionHelper;
import us.zoom.proguard.ConfMeetingManager;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.WebSignOnUtils;
import us.zoom.proguard.ConfUiModeHelper;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.TipBubbleHelper;
import us.zoom.proguard.AlertDialogHelper;
import us.zoom.proguard.CmmUserListHelper;
import us.zoom.proguard.AppStateUtils;
import us.zoom.proguard.ChatResourceIdHelper;
import us.zoom.proguard.EventTrackUtils;
import us.zoom.proguard.ReactionMenuItem;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/**
 * Fields used here but not declared here, such as threadsRecyclerView, contentView, anchorInfo,
 * tipPopup, handler, chatInputFragment, groupId and isGroupChat, come from MMThreadsBaseFragment.
 */
public class ConfThreadsFragment extends MMThreadsBaseFragment {
    /**
     * Used both as the log tag and as the value getSessionName returns.
     */
    public static final String TAG = "ConfThreadsFragment";
    /**
     * The six title-bar views below are set together in getContentView and are null until it runs.
     */
    private ImageView chatMuteButton;
    private ImageView jumpToTeamChatButton;
    private TextView titleView;
    private Button backButton;
    private TextView moderationView;
    private TextView dlpView;
    /**
     * Held in a field after being set on threadsRecyclerView in getContentView.
     */
    private OnSingleTapListener singleTapListener;
    /**
     * Starts as true and is overwritten from the "chat_send_enable" argument in onMessageAction.
     * Until then, buildMenuItems treats sending as enabled when it decides whether to offer the
     * quote items.
     */
    private boolean chatSendEnabled = true;

    /**
     * handleMessageItem calls this to decide whether the thread intent carries an EXTRA_CHAT_ITEM
     * extra. Every failed lookup step returns null, and the intent is then left null.
     */
    private ConfChatAttendeeItem getChatAttendeeItem(MMMessageItem mMMessageItem) {
        CmmUser userByUserId;
        // A meetChatMsgType of 0 yields a generic attendee item with id -1. A meetChatMsgType of 3 goes on to look up a
        // meeting user, and any other value gives null.
        if (mMMessageItem.meetChatMsgType == 0) {
            return new ConfChatAttendeeItem(getString(ChatResourceIdHelper.getEveryoneStringRes()), null, 0, null,
                    -1);
        } else if (mMMessageItem.meetChatMsgType != 3) {
            return null;
        } else {
            ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
            if (messenger == null) {
                return null;
            }
            // The session is looked up by the messenger's current session id, not by the item's
            // own sessionId field.
            ZoomChatSession sessionById = messenger.getSessionById(messenger.getSeesionID());
            if (sessionById == null) {
                return null;
            }
            // Null is returned when the message is not in that session, when the item's receiverJid is
            // empty, or when no meeting user matches.
            if (sessionById.getMessageById(mMMessageItem.messageId) == null) {
                return null;
            }
            // A missing own buddy ends the lookup with null. The buddy value is not otherwise
            // used.
            ZoomBuddy myself = messenger.getMyself();
            if (myself == null) {
                return null;
            }
            String receiverJid = mMMessageItem.receiverJid;
            if (TextUtils.isEmpty(receiverJid)) {
                return null;
            }
            // A null user list skips this block and reaches the final return null.
            CmmUserList userList = CmmUserListHelper.getUserList();
            if (userList != null) {
                // The item's receiverJid is mapped through getZoomMeetUserId before the user list lookup.
                String zoomMeetUserId = messenger.getZoomMeetUserId(receiverJid);
                if (userList == null || (userByUserId = userList.getUserByUserId(zoomMeetUserId)) == null) {
                    return null;
                }
                return new ConfChatAttendeeItem(userByUserId);
            }
        }
        return null;
    }

    /**
     * Has a single callback. getContentView sets an instance of it on threadsRecyclerView to hide
     * contentView on a single tap.
     */
    public interface OnSingleTapListener {
        void onSingleTap();
    }

    /**
     * Positive-button handler of the mute dialog; the dialog arguments are ignored. It reads the
     * current muted flag, writes its opposite, then redraws the icon so the button matches the new
     * state.
     */
    private void toggleChatMute(DialogInterface dialogInterface, int which) {
        boolean muted = !StatusSync.getInstance().isChatMuted();
        StatusSync.getInstance().setChatMuted(muted);
        updateMuteIcon();
    }

    /**
     * Shows the tip bubble against the given view, but only while the fragment is added and both
     * the tip popup and the view exist.
     */
    private void anchorView(View view, int titleResId, int contentResId) {
        // tipPopup is only created in refreshThreads when ChatResourceIdHelper.isPmcMeeting() holds.
        // Without it no tip is ever shown.
        if (isAdded() && this.tipPopup != null && view != null) {
            // A measured height of zero means the view has not been laid out, so a tip placed now
            // would have no position to anchor to.
            if (view.getMeasuredHeight() > 0) {
                this.tipPopup.show(view, titleResId, contentResId, null);
            } else {
                // Wait for the first layout so the tip can be placed against a measured view
                view.addOnLayoutChangeListener(
                        new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View changedView, int left, int top, int right, int bottom,
                                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                ConfThreadsFragment.this.tipPopup.show(view, titleResId, contentResId, null);
                                // The listener removes itself after its first call, so one
                                // anchorView call shows the tip once rather than on every later
                                // layout pass.
                                view.removeOnLayoutChangeListener(this);
                            }
                        });
            }
        }
    }

    /**
     * Same as the full overload with chatSendEnable set to true.
     */
    public static void start(ZMActivity zMActivity, String groupId, boolean saveOpenTime, boolean pushNotification,
            boolean jumpToChatThread, Intent intent, ConfChatAttendeeItem confChatAttendeeItem) {
        start(zMActivity, groupId, saveOpenTime, pushNotification, jumpToChatThread, intent, confChatAttendeeItem, true);
    }

    /**
     * Packs the launch options into the fragment's argument bundle and opens this fragment inside
     * SimpleActivity. A null activity or null groupId opens nothing. "isGroup" is always true
     * here, and onMessageAction reads back "chat_send_enable" and "EXTRA_CHAT_ITEM".
     */
    public static void start(ZMActivity zMActivity, String groupId, boolean saveOpenTime, boolean pushNotification,
            boolean jumpToChatThread, Intent intent, ConfChatAttendeeItem confChatAttendeeItem, boolean chatSendEnable) {
        if (zMActivity != null && groupId != null) {
            Bundle bundle = new Bundle();
            bundle.putString("groupId", groupId);
            bundle.putBoolean("isGroup", true);
            bundle.putBoolean("saveOpenTime", saveOpenTime);
            bundle.putParcelable("sendIntent", intent);
            bundle.putBoolean("pushNotification", pushNotification);
            bundle.putBoolean("jump_to_chat_thread", jumpToChatThread);
            bundle.putBoolean("chat_send_enable", chatSendEnable);
            // With no attendee item the key is absent, so onMessageAction passes no attendee item
            // to the input fragment.
            if (confChatAttendeeItem != null) {
                bundle.putSerializable("EXTRA_CHAT_ITEM", confChatAttendeeItem);
            }
            SimpleActivity.show(zMActivity, ConfThreadsFragment.class.getName(), bundle, 0, false, 2);
        }
    }

    /**
     * Negative-button handler; doing nothing leaves the muted state as it was.
     */
    private static void noOp(DialogInterface dialogInterface, int which) {
    }

    /**
     * Called from getContentView and again from onTeamChatUpdated for actions 0 and 2. A null
     * messenger sends nothing, and the call's return value is not used here.
     */
    private void checkInTeamChat() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger != null) {
            ZMsgProtos.PMCCheckInTeamChatReqParam.Builder request = ZMsgProtos.PMCCheckInTeamChatReqParam.newBuilder();
            // A null conf context leaves the account id unset instead of skipping the request.
            IDefaultConfContext confContext = ConfMeetingManager.getInstance().getConfContext();
            if (confContext != null) {
                String confUserAccountId = confContext.getConfUserAccountId();
                // The account id and group id are set only when StringUtils.isEmptyOrNull returns false for
                // them. Otherwise the request is sent without them.
                if (!StringUtils.isEmptyOrNull(confUserAccountId)) {
                    request.setMyAccountId(confUserAccountId);
                }
            }
            String zoomMeetPMCChannelID = messenger.getZoomMeetPMCChannelID();
            if (!StringUtils.isEmptyOrNull(zoomMeetPMCChannelID)) {
                request.setGroupId(zoomMeetPMCChannelID);
            }
            messenger.isPmcUserRelevantTeamChat(request.build());
        }
    }

    /**
     * Reached from a tap on btnChatMute through onContentViewClick. Nothing is shown once the
     * fragment has no activity.
     */
    private void showMuteConfirmDialog() {
        int positiveButtonResId;
        if (getActivity() != null) {
            String title;
            String message;
            // The dialog offers mute when StatusSync.getInstance().isChatMuted() is false and unmute otherwise.
            // toggleChatMute then flips that same value.
            if (!StatusSync.getInstance().isChatMuted()) {
                title = getString(R.string.zm_mute_chat_notification_title_118362);
                message = getString(R.string.zm_mute_chat_notification_msg_316915);
                positiveButtonResId = R.string.zm_mi_mute;
            } else {
                title = getString(R.string.zm_unmute_chat_notification_title_118362);
                message = getString(R.string.zm_unmute_chat_notification_msg_316915);
                positiveButtonResId = R.string.zm_mi_unmute;
            }
            // Not cancelable, so the dialog closes only through one of its two buttons.
            new AlertDialogHelper.Builder(getActivity()).setTitle(title).setMessage(message).setCancelable(false)
                    .setPositiveButton(positiveButtonResId, (dialogInterface, which) -> toggleChatMute(dialogInterface, which))
                    .setNegativeButton(R.string.zm_btn_cancel, (dialogInterface, which) -> noOp(dialogInterface, which)).create().show();
        }
    }

    /**
     * The icon and content description describe the action the button offers. When chat is not
     * muted it shows the "on" icon with the mute title, and when muted it shows the "off" icon
     * with the unmute title. It does nothing unless the fragment is added.
     */
    private void updateMuteIcon() {
        if (isAdded()) {
            if (!StatusSync.getInstance().isChatMuted()) {
                this.chatMuteButton.setImageResource(R.drawable.zm_ic_chat_notification_on);
                this.chatMuteButton
                        .setContentDescription(getString(R.string.zm_mute_chat_notification_title_118362));
            } else {
                this.chatMuteButton.setImageResource(R.drawable.zm_ic_chat_notification_off);
                this.chatMuteButton
                        .setContentDescription(getString(R.string.zm_unmute_chat_notification_title_118362));
            }
        }
    }

    /**
     * Posted to the handler by onCheckInTeamChatResult, so it runs after the new group id and
     * belong-to flag are stored. It repeats updateJumpButton's visibility step, then picks which
     * view gets a tip and which text it shows.
     */
    private void updateGuestHint() {
        int titleResId;
        int contentResId;
        View view;
        boolean showJumpButton = ChatResourceIdHelper.isJumpToTeamChatShown();
        this.jumpToTeamChatButton.setVisibility(showJumpButton ? View.VISIBLE : View.GONE);
        if (this.threadsRecyclerView != null) {
            this.threadsRecyclerView.refreshJumpState();
        }
        // When either check holds, the tip goes on the jump button. Otherwise the title gets one
        // of three guest tips, or no tip at all when none of the guest checks holds.
        if (!ChatResourceIdHelper.isBelongToTeamChat() && !ConfChatPermissionUtils.isHostRole()) {
            // The guest checks are tried in order and the first that holds wins. All three use the
            // same title and differ only in content text.
            if (ChatResourceIdHelper.isChattingGuest()) {
                view = this.titleView;
                titleResId = R.string.zm_lbl_pmc_chatting_guest_title_in_meet_chat_356328;
                contentResId = R.string.zm_lbl_pmc_chatting_guest_content_in_meet_chat_356328;
            } else if (ChatResourceIdHelper.isGroupChatGuest()) {
                view = this.titleView;
                titleResId = R.string.zm_lbl_pmc_chatting_guest_title_in_meet_chat_356328;
                contentResId = R.string.zm_lbl_pmc_group_chat_content_in_meet_chat_356328;
            } else if (!ChatResourceIdHelper.isTeamChatDisabledGuest()) {
                // A non-member, non-host user who matches no guest case gets no tip, though the
                // jump button state has already been updated.
                return;
            } else {
                view = this.titleView;
                titleResId = R.string.zm_lbl_pmc_chatting_guest_title_in_meet_chat_356328;
                contentResId = R.string.zm_lbl_pmc_team_chat_disable_in_meet_chat_356328;
            }
        } else {
            view = this.jumpToTeamChatButton;
            titleResId = R.string.zm_lbl_pmc_continue_conversation_title_in_meet_chat_356328;
            contentResId = R.string.zm_lbl_pmc_continue_conversation_content_in_meet_chat_356328;
        }
        anchorView(view, titleResId, contentResId);
    }

    /**
     * Visibility-only counterpart of updateGuestHint, used when the team chat has been removed and
     * no tip should appear.
     */
    private void updateJumpButton() {
        boolean showJumpButton = ChatResourceIdHelper.isJumpToTeamChatShown();
        this.jumpToTeamChatButton.setVisibility(showJumpButton ? View.VISIBLE : View.GONE);
        if (this.threadsRecyclerView != null) {
            this.threadsRecyclerView.refreshJumpState();
        }
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE, and VISIBLE becomes
     * GONE.
     */
    private void toggleDlpView() {
        if (this.contentView != null) {
            this.contentView.setVisibility(this.contentView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Installs the chat input panel for the given session in R.id.panelActions. Several checks in
     * turn leave the list without an input panel.
     */
    @Override
    protected void onMessageAction(String sessionId) {
        // The "anchorMsg" argument is read only once, while anchorInfo is still null. Any anchor,
        // from the field or the argument, means no input panel.
        if (this.anchorInfo == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                this.anchorInfo = (MMContentMessageAnchorInfo) arguments.getSerializable("anchorMsg");
            }
        }
        if (this.anchorInfo != null) {
            return;
        }
        // Skipping the transaction once state is saved avoids replacing the panel while the
        // fragment's state is being stored.
        if (isStateSaved()) {
            return;
        }
        // The user can post only when a muted group has them as admin, or when an unmuted group
        // has notifications enabled. canSend in buildMenuItems computes the same condition.
        if ((isGroupMuted() && !isMyselfGroupAdmin()) || (!isGroupMuted() && !isNotificationEnabled())) {
            return;
        }
        // Buddy chat must also be allowed and not muted, and an empty sessionId installs nothing.
        if (isBuddyChatAllowed() && !isBuddyMuted()) {
            if (!TextUtils.isEmpty(sessionId)) {
                FragmentManager fragmentManager = getFragmentManagerByType(2);
                if (fragmentManager == null) {
                    ZMLog.e(TAG, "initInputFragment failed");
                    return;
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                IDefaultConfContext confContext = ConfMeetingManager.getInstance().getConfContext();
                // Webinars get WebinarChatInputFragment and every other case, including a null
                // conf context, gets MeetingNormalChatInputFragment.
                if (confContext != null && confContext.isWebinar()) {
                    this.chatInputFragment = new WebinarChatInputFragment();
                } else {
                    this.chatInputFragment = new MeetingNormalChatInputFragment();
                }
                this.chatInputFragment.setOwnerFragment(this);
                this.chatInputFragment.setKeyboardDetector(this.keyboardDetector);
                ConfChatAttendeeItem confChatAttendeeItem = null;
                Bundle arguments = getArguments();
                if (arguments != null) {
                    confChatAttendeeItem = (ConfChatAttendeeItem) arguments.getSerializable("EXTRA_CHAT_ITEM");
                }
                Bundle bundle = new Bundle();
                if (confChatAttendeeItem != null) {
                    bundle.putSerializable("EXTRA_CHAT_ITEM", confChatAttendeeItem);
                }
                // A missing argument bundle or a missing key both give true. The field is updated
                // here so buildMenuItems sees the same value the input fragment receives.
                this.chatSendEnabled = getArguments() == null || getArguments().getBoolean("chat_send_enable", true);
                bundle.putBoolean("chat_send_enable", this.chatSendEnabled);
                bundle.putString("sessionId", sessionId);
                // The input fragment is told the group is in announcement mode exactly when the
                // group is muted.
                bundle.putBoolean("isAnnounceMent", isGroupMuted());
                this.chatInputFragment.setArguments(bundle);
                // replace swaps out any input fragment already in the panel, so repeated calls
                // leave one panel, and chatInputFragment points at the newest one.
                transaction.replace(R.id.panelActions, this.chatInputFragment);
                // The isStateSaved check above comes earlier, so the commit still allows state
                // loss in case state is saved before it runs.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Inflating with a null parent means the layout params of the title bar's root element are not
     * applied by the inflater.
     */
    @Override
    protected View getContentView() {
        View titleBar = LayoutInflater.from(getContext()).inflate(R.layout.zm_mm_thread_titlebar_meeting, null);
        this.chatMuteButton = titleBar.findViewById(R.id.btnChatMute);
        this.jumpToTeamChatButton = titleBar.findViewById(R.id.btnChatJumpToTeamChat);
        this.titleView = titleBar.findViewById(R.id.txtTitle);
        this.backButton = titleBar.findViewById(R.id.btnBack);
        this.moderationView = titleBar.findViewById(R.id.txtModeration);
        this.dlpView = titleBar.findViewById(R.id.txtDlp);
        // This fragment is the click listener for the DLP label and jump button;
        // onContentViewClick switches on their view ids.
        this.dlpView.setOnClickListener(this);
        this.jumpToTeamChatButton.setOnClickListener(this);
        // The spoken description joins the two strings with one space.
        this.jumpToTeamChatButton.setContentDescription(String.format("%s %s", new Object[] { getString(R.string.zm_mm_setting_team_chat_432965),
                getString(R.string.zm_sip_sms_session_member_item_detail_desc_137657) }));
        // Sets a first visibility; updateDlpVisibility at the end of this method recomputes both
        // the moderation and DLP labels, so its result is what stays.
        this.moderationView.setVisibility(ConfMeetingManager.getInstance().getDefaultConfInst().isMyDlpEnabled() ? View.VISIBLE : View.GONE);
        // A team chat check-in request goes out each time the title bar is built.
        checkInTeamChat();
        // The single-tap hide only gets wired when threadsRecyclerView already exists at this
        // point.
        if (this.threadsRecyclerView != null) {
            this.singleTapListener = new OnSingleTapListener() {
                @Override
                public void onSingleTap() {
                    if (ConfThreadsFragment.this.contentView != null) {
                        ConfThreadsFragment.this.contentView
                                .setVisibility(View.GONE);
                    }
                }
            };
            this.threadsRecyclerView.setOnSingleTapListener(this.singleTapListener);
        }
        updateDlpVisibility();
        return titleBar;
    }

    @Override
    protected String getSessionName() {
        return TAG;
    }

    /**
     * Neither session hook supplies a session here; both always return null.
     */
    @Override
    protected ZoomChatSession getChatSession(ZoomMessenger messenger) {
        return null;
    }

    @Override
    protected ZoomChatSession findChatSession(ZoomMessenger zoomMessenger) {
        return null;
    }

    /**
     * Collects ReactionMenuItem entries of label, action id and sometimes a text color. The order
     * of the add calls is the order of the menu. After the early null returns the result is never
     * null, though it may be empty.
     */
    @Override
    protected ArrayList<ReactionMenuItem> buildMenuItems(FragmentActivity fragmentActivity, MMMessageItem mMMessageItem,
            ZoomMessenger zoomMessenger, ZoomBuddy zoomBuddy) {
        // Null, not an empty list, means no menu at all in these modes. It is also returned when
        // the attendee chat privilege is 4 and ConfChatPermissionUtils.isHostRole() is false.
        if (ConfUiModeHelper.isChatDisabledInMeeting()) {
            return null;
        }
        if (ConfUiModeHelper.isChatOff()) {
            return null;
        }
        IDefaultConfStatus confStatus = ConfMeetingManager.getInstance().getConfStatus();
        if (confStatus != null && confStatus.getAttendeeChatPriviledge() == 4 && !ConfChatPermissionUtils.isHostRole()) {
            return null;
        }
        ArrayList<ReactionMenuItem> arrayList = new ArrayList<>();
        // Any one of the three state flags below switches delete to action 72 instead of action 69
        // with the destructive color.
        boolean hasThread = mMMessageItem.threadTime != 0;
        boolean isSendFailed = mMMessageItem.messageState == 4;
        boolean isSending = mMMessageItem.messageState == 1;
        boolean isNotSent = mMMessageItem.messageState == 6;
        // Resend goes first in the list and is offered for failed messages of every type except
        // 44.
        if (isSendFailed && mMMessageItem.messageType != 44) {
            arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_mm_lbl_resend_message), 66));
        }
        // Availability and blocking only apply to one-to-one chats. In a group chat both stay in
        // their permissive state, true and false.
        boolean isBuddyAvailable = true;
        boolean isGroup = this.isGroupChat;
        ZoomBuddy chatBuddy;
        if (!isGroup && (chatBuddy = zoomMessenger.getBuddyWithJID(this.buddyJid)) != null
                && chatBuddy.getAccountStatus() != 0) {
            isBuddyAvailable = false;
        }
        boolean isBuddyBlocked = !isGroup && zoomMessenger.blockUserIsBlocked(this.buddyJid);
        boolean canDelete = ChatResourceIdHelper.canDeleteMessage(mMMessageItem);
        // Copy stays enabled only when msgCopyGetOption returns exactly 1; any other value turns
        // off every copy item below.
        int copyEnabled = 1;
        if (!mMMessageItem.isE2E) {
            zoomMessenger.e2eGetMyOption();
        }
        boolean isQuoteBlocked = mMMessageItem.isRestricted();
        if (zoomMessenger.msgCopyGetOption() != 1) {
            copyEnabled = 0;
        }
        // Reply also requires thread replies enabled, an unmuted group with notifications on, a
        // reachable, unblocked buddy, and ChatResourceIdHelper.canReplyMessage for this item.
        boolean canReply = ListUtils.isThreadReplyEnabled() && !isGroupMuted() && isBuddyChatAllowed() && isNotificationEnabled() && !isBuddyBlocked && isBuddyAvailable && ChatResourceIdHelper.canReplyMessage(mMMessageItem);
        boolean canSend = (isGroupMuted() && isMyselfGroupAdmin()) || (!isGroupMuted() && isNotificationEnabled());
        // Reply needs canReply, a message not sent from my own jid, no anchor, and a non-zero threadTime.
        if (canReply && !TextUtils.equals(zoomBuddy.getJid(), mMMessageItem.senderId) && this.anchorInfo == null
                && hasThread) {
            arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_lbl_add_reply_88133), 6));
        }
        int messageType = mMMessageItem.messageType;
        // Only these message types go on to the copy and quote actions below
        if (!(messageType == 0 || messageType == 1 || messageType == 67 || messageType == 68 || messageType == 59
                || messageType == 60 || messageType == 34 || messageType == 35)) {
            // For these types the only item added is delete: action 72 while failed, sending or
            // not sent, otherwise action 69 when canDelete holds.
            if (messageType == 2 || messageType == 3 || messageType == 4 || messageType == 5 || messageType == 10
                    || messageType == 11 || messageType == 27 || messageType == 28 || messageType == 56
                    || messageType == 57 || messageType == 32 || messageType == 33 || messageType == 45
                    || messageType == 46) {
                if (isSendFailed || isSending || isNotSent) {
                    arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_lbl_delete), 72));
                } else if (canDelete) {
                    arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_lbl_delete), 69,
                            getResources().getColor(R.color.zm_v2_txt_desctructive)));
                }
            } else if (messageType == 37 || messageType == 38) {
                if (canDelete) {
                    arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_lbl_delete), 69,
                            getResources().getColor(R.color.zm_v2_txt_desctructive)));
                }
            } else if (messageType == 62 || messageType == 63) {
                if (isSendFailed || isSending || isNotSent) {
                    arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_lbl_delete), 72));
                } else {
                    if (copyEnabled != 0) {
                        arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_mm_lbl_copy_message), 21));
                    }
                    if (canDelete) {
                        arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_lbl_delete), 69,
                                getResources().getColor(R.color.zm_v2_txt_desctructive)));
                    }
                }
            } else if (messageType == 40 || messageType == 21 || messageType == 22 || messageType == 23
                    || messageType == 44) {
                CallHistoryMgr callHistoryMgr = ZmPTApp.getInstance().getSipApp().getCallHistoryMgr();
                if (callHistoryMgr == null) {
                    return arrayList;
                }
                CallHistory callHistory = callHistoryMgr.getCallHistoryById(mMMessageItem.xmppId);
                if (callHistory != null && !TextUtils.isEmpty(callHistory.getNumber())) {
                    if (copyEnabled != 0) {
                        arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_lbl_copy_url_160566), 12));
                    }
                    arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_btn_mm_join_meeting_160566), 75));
                }
            }
            // Types in none of the groups above return only the resend and reply items, if any.
            return arrayList;
        }
        // Types 67 and 68 pass the first type filter but get neither copy nor quote. They still
        // reach the delete logic below.
        boolean isNoCopyType = mMMessageItem.messageType == 68 || mMMessageItem.messageType == 67;
        // An empty or null body adds no copy or quote item even when copying is enabled.
        if (copyEnabled != 0 && !TextUtils.isEmpty(mMMessageItem.body)) {
            int currentType = mMMessageItem.messageType;
            // Types 59 and 60 use the "copy text" and "quote text" labels and other types the
            // "message" labels. The action ids are the same, 21 and 22.
            if (currentType == 60 || currentType == 59) {
                arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_mm_lbl_copy_text_137127), 21));
                // Quote also needs no edit mode, an unrestricted message, the canSend rule, no
                // anchor, group or buddy quoting allowed, and sending enabled from the launch
                // arguments.
                if (!this.isEditMode && !isQuoteBlocked && !isBuddyBlocked && isBuddyAvailable && canSend && ListUtils.isQuoteEnabled() && this.anchorInfo == null
                        && ((this.isGroupChat && ListUtils.canQuoteInGroup(groupId)) || (!this.isGroupChat && isBuddyChatAllowed()))
                        && this.chatSendEnabled) {
                    arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_mm_lbl_quote_text_268214), 22));
                }
            } else if (!isNoCopyType) {
                arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_mm_lbl_copy_message), 21));
                if (!this.isEditMode && !isQuoteBlocked && !isBuddyBlocked && isBuddyAvailable && canSend && ListUtils.isQuoteEnabled() && this.anchorInfo == null
                        && ((this.isGroupChat && ListUtils.canQuoteInGroup(groupId)) || (!this.isGroupChat && isBuddyChatAllowed()))
                        && this.chatSendEnabled) {
                    arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_mm_lbl_quote_message_268214), 22));
                }
            }
        }
        // Delete always comes last in the list for these types.
        if (isSendFailed || isSending || isNotSent) {
            arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_lbl_delete), 72));
        } else {
            if (isBuddyAvailable && !isBuddyBlocked && mMMessageItem.isEditable()) {
                isBuddyChatAllowed();
            }
            if (!isGroupMuted()) {
                isNotificationEnabled();
            }
            // Without delete permission the list ends with the copy and quote items already added.
            if (!canDelete) {
                return arrayList;
            }
            arrayList.add(new ReactionMenuItem(fragmentActivity.getString(R.string.zm_lbl_delete), 69,
                    getResources().getColor(R.color.zm_v2_txt_desctructive)));
        }
        return arrayList;
    }

    @Override
    protected void onConfigChanged(Configuration configuration) {
    }

    /**
     * Handles an emoji tap on a message. When the input panel is a MeetingChatInputFragment, the
     * tap only counts if that panel's canReplyTo accepts the message.
     */
    @Override
    public void onMessageItemClick(View view, int position, MMMessageItem mMMessageItem, CharSequence emoji) {
        MMChatInputFragment mMChatInputFragment = this.chatInputFragment;
        if (!(mMChatInputFragment instanceof MeetingChatInputFragment)
                || ((MeetingChatInputFragment) mMChatInputFragment).canReplyTo(mMMessageItem)) {
            if (!(emoji == null || mMMessageItem == null)) {
                // mentionTimeMap keys the last accepted time by emoji, so each emoji has its own
                // 1000 ms window. With taps at 0 ms and 600 ms the second is dropped, and a tap at
                // 1000 ms is accepted.
                Long lastClickTime = mentionTimeMap.get(emoji);
                if (lastClickTime == null || System.currentTimeMillis() - lastClickTime.longValue() >= 1000) {
                    // The timestamp is recorded before the reaction limit check below, so a tap stopped by
                    // the reaction limit dialog still starts a new 1000 ms window.
                    mentionTimeMap.put(emoji, Long.valueOf(System.currentTimeMillis()));
                    // A matching template action means the reaction is already there, so the tap
                    // removes it. Otherwise it adds one, and only adds are stopped by the reaction
                    // limit.
                    boolean isAdd = !hasMatchingTemplateAction(mMMessageItem, emoji);
                    if (isAdd && mMMessageItem.isReactionLimitReached()) {
                        showReactionLimitDialog();
                        return;
                    }
                    ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
                    if (messenger == null) {
                        return;
                    }
                    // During a stream conflict the tap is dropped after its timestamp was
                    // recorded.
                    if (!messenger.isStreamConflict()) {
                        ThreadDataProvider threadDataProvider = messenger.getThreadDataProvider();
                        if (threadDataProvider == null) {
                            return;
                        }
                        String messageLabel = "";
                        if (!TextUtils.isEmpty(mMMessageItem.fileName)) {
                            messageLabel = mMMessageItem.fileName;
                        } else {
                            CharSequence body = mMMessageItem.body;
                            if (body != null) {
                                // The reaction notice text uses the item's fileName when it is non-empty,
                                // otherwise the message text cut to 20 characters. A 25-character
                                // message becomes its first 20 characters plus "...", and a
                                // message of exactly 20 characters is kept whole.
                                messageLabel = body.length() > 20 ? mMMessageItem.body.subSequence(0, 20) + "..." : mMMessageItem.body.toString();
                            }
                        }
                        // The add notice puts the message label before the emoji key, and the
                        // remove notice puts the emoji key first.
                        String requestId = isAdd ? threadDataProvider.addEmojiForMessage(mMMessageItem.sessionId, mMMessageItem.xmppId,
                                threadDataProvider.getEmojiStrKey(emoji.toString()), getString(R.string.zm_meeting_txt_add_reaction_393200, new Object[] { messageLabel, threadDataProvider.getEmojiStrKey(emoji.toString()) })) : threadDataProvider.removeEmojiForMessage(mMMessageItem.sessionId,
                                mMMessageItem.xmppId, threadDataProvider.getEmojiStrKey(emoji.toString()),
                                getString(R.string.zm_meeting_txt_remove_reaction_393200,
                                        new Object[] { threadDataProvider.getEmojiStrKey(emoji.toString()), messageLabel }));
                        // The list row refresh and floating text happen only when StringUtils.isEmptyOrNull
                        // returns false for the value returned by the add or remove call.
                        if (!StringUtils.isEmptyOrNull(requestId)) {
                            this.threadsRecyclerView.refreshMessage(mMMessageItem, false);
                            showFloatingText(view, position, isAdd);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike onMessageItemClick, isChecked decides between add and remove here. There is no
     * per-emoji time window, no reaction-limit check and no row refresh.
     */
    @Override
    public void onReactionClicked(View view, MMMessageItem mMMessageItem, EmojiReaction emojiReaction, boolean isChecked) {
        // Messages for which ChatResourceIdHelper.isReactionBlocked holds ignore the click.
        if (!ChatResourceIdHelper.isReactionBlocked(mMMessageItem)) {
            // When WebSignOnUtils.isSignedOn() is false, the click is only logged.
            if (!WebSignOnUtils.isSignedOn()) {
                ZMLog.i(TAG, "onClickReactionLabel before web sign on, ignore");
            } else if (mMMessageItem != null && emojiReaction != null) {
                ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
                if (messenger == null) {
                    return;
                }
                if (!messenger.isStreamConflict()) {
                    ThreadDataProvider threadDataProvider = messenger.getThreadDataProvider();
                    if (threadDataProvider == null) {
                        return;
                    }
                    // Same label rule as onMessageItemClick: the fileName, or the body cut to 20
                    // characters plus "...".
                    String messageLabel = "";
                    if (!TextUtils.isEmpty(mMMessageItem.fileName)) {
                        messageLabel = mMMessageItem.fileName;
                    } else {
                        CharSequence body = mMMessageItem.body;
                        if (body != null) {
                            messageLabel = body.length() > 20 ? mMMessageItem.body.subSequence(0, 20) + "..." : mMMessageItem.body.toString();
                        }
                    }
                    String requestId = isChecked ? threadDataProvider.addEmojiForMessage(mMMessageItem.sessionId, mMMessageItem.xmppId,
                            threadDataProvider.getEmojiStrKey(emojiReaction.getEmoji()), getString(R.string.zm_meeting_txt_add_reaction_393200, new Object[] { messageLabel, threadDataProvider.getEmojiStrKey(emojiReaction.getEmoji()) })) : threadDataProvider.removeEmojiForMessage(mMMessageItem.sessionId,
                            mMMessageItem.xmppId, threadDataProvider.getEmojiStrKey(emojiReaction.getEmoji()),
                            getString(R.string.zm_meeting_txt_remove_reaction_393200,
                                    new Object[] { threadDataProvider.getEmojiStrKey(emojiReaction.getEmoji()), messageLabel }));
                    StringUtils.isEmptyOrNull(requestId);
                }
            }
        }
    }

    @Override
    protected void onOpenTeamChatInfo(IMProtos.PMCOpenTeamChatInfo pMCOpenTeamChatInfo) {
    }

    /**
     * Stores the response's group id and belong-to flag in ConfMeetingManager first, so the posted
     * updateGuestHint reads the new values when it runs.
     */
    @Override
    public void onCheckInTeamChatResult(ZMsgProtos.PMCCheckInTeamChatRespResult pMCCheckInTeamChatRespResult) {
        ConfMeetingManager.getInstance().setPmcGroupId(pMCCheckInTeamChatRespResult.getGroupId());
        ConfMeetingManager.getInstance().setBelongToTeamChat(pMCCheckInTeamChatRespResult.getIsBelongTo());
        this.handler.post(() -> updateGuestHint());
    }

    @Override
    protected void onOpenTeamChatResult(ZMsgProtos.PMCOpenTeamChatRespResult pMCOpenTeamChatRespResult) {
    }

    /**
     * Action 1 clears the stored team chat and marks it removed. Actions 0 and 2 send a fresh
     * check-in, and any other action is ignored.
     */
    @Override
    protected void onTeamChatUpdated(ZMsgProtos.PMCTeamChatUpdatedInfo pMCTeamChatUpdatedInfo) {
        if (pMCTeamChatUpdatedInfo.getAction() != 0) {
            if (pMCTeamChatUpdatedInfo.getAction() == 1) {
                ConfMeetingManager.getInstance().setPmcGroupId(null);
                ConfMeetingManager.getInstance().setBelongToTeamChat(false);
                ConfMeetingManager.getInstance().setTeamChatRemoved(true);
                // Only the jump button is refreshed after removal; no tip is shown.
                this.handler.post(() -> updateJumpButton());
                return;
            } else if (pMCTeamChatUpdatedInfo.getAction() != 2) {
                return;
            }
        }
        checkInTeamChat();
    }

    /**
     * Returns false, so text taps are reported as not handled here.
     */
    @Override
    public boolean onTextClicked(View view, MMMessageItem mMMessageItem, String content) {
        return false;
    }

    /**
     * Opens a thread only when the item is not null, is a thread and is not blocked by
     * isThreadOpenBlocked. Unread details are gathered from contextMenu using the item's
     * messageId.
     */
    @Override
    protected void handleMessageItem(MMMessageItem mMMessageItem, boolean autoOpenKeyboard) {
        if (!ChatResourceIdHelper.isThreadOpenBlocked(mMMessageItem)) {
            if (mMMessageItem != null && mMMessageItem.isThread) {
                MMCommentActivity.ThreadUnreadInfo threadUnreadInfo = new MMCommentActivity.ThreadUnreadInfo();
                // getAtMessageIds is called twice, with false to fill mAtAllMsgIds and with true
                // to fill mAtMeMsgIds.
                threadUnreadInfo.mAtAllMsgIds = this.contextMenu.getAtMessageIds(mMMessageItem.messageId, false);
                threadUnreadInfo.mAtMsgIds = this.contextMenu.getMentionMessageIds(mMMessageItem.messageId);
                threadUnreadInfo.mMarkUnreadMsgs = this.contextMenu.getMarkUnreadMessages(mMMessageItem.messageId);
                threadUnreadInfo.mAtMeMsgIds = this.contextMenu.getAtMessageIds(mMMessageItem.messageId, true);
                threadUnreadInfo.autoOpenKeyboard = autoOpenKeyboard;
                threadUnreadInfo.deepLinkMessageId = mMMessageItem.deepLinkMessageId;
                // readTime and unreadCount keep their defaults when no read info exists for this
                // threadTime.
                MMMessageActionHelper.ThreadReadInfo readInfo = this.contextMenu.getThreadReadInfo(mMMessageItem.threadTime);
                if (readInfo != null) {
                    threadUnreadInfo.readTime = readInfo.readTime;
                    threadUnreadInfo.unreadCount = readInfo.getUnreadCount();
                }
                // The input panel is told a thread is opening before the thread screen is
                // launched.
                if (this.chatInputFragment != null) {
                    this.chatInputFragment.onOpenThread();
                }
                Intent intent = null;
                ConfChatAttendeeItem chatAttendeeItem = getChatAttendeeItem(mMMessageItem);
                if (chatAttendeeItem != null) {
                    intent = new Intent();
                    intent.putExtra("EXTRA_CHAT_ITEM", chatAttendeeItem);
                }
                // Only group chats launch the thread screen here, with request code 117 and
                // groupId; other chats stop after gathering the details.
                if (this.isGroupChat) {
                    MMCommentActivity.showGroupThread(this, this.groupId, mMMessageItem.messageId, intent,
                            threadUnreadInfo, 117);
                }
            }
        }
    }

    @Override
    protected int getHeaderLayoutId() {
        return 0;
    }

    /**
     * Dispatches title-bar taps by view id. Ids not listed are ignored.
     */
    @Override
    protected void onContentViewClick(View view) {
        int id = view.getId();
        if (id == R.id.btnBack) {
            onBackClicked();
        } else if (id == R.id.btnChatMute) {
            showMuteConfirmDialog();
        } else if (id == R.id.txtDlp) {
            toggleDlpView();
        } else if (id == R.id.btnChatJumpToTeamChat) {
            ChatResourceIdHelper.jumpToTeamChat(getActivity());
        }
    }

    /**
     * Only a MeetingChatInputFragment receives the tapped message as its reply target.
     */
    @Override
    public void onStatusClick(MMMessageItem mMMessageItem) {
        if (this.chatInputFragment != null && (this.chatInputFragment instanceof MeetingChatInputFragment)) {
            ((MeetingChatInputFragment) this.chatInputFragment).updateReplyMessage(mMMessageItem);
        }
    }

    /**
     * Sets the title, shows or hides and wires the mute button, creates the tip popup for PMC
     * meetings, and wires the back button.
     */
    @Override
    protected void refreshThreads() {
        boolean isWebinar;
        IDefaultConfInst confInst = ConfMeetingManager.getInstance().getDefaultConfInst();
        // The conf context is read only while connected; a disconnected meeting is treated as not
        // a webinar and falls through to the waiting-room check.
        boolean isConfConnected = confInst.isConfConnected();
        if (!isConfConnected) {
            isWebinar = false;
        } else {
            IDefaultConfContext confContext = ConfMeetingManager.getInstance().getConfContext();
            isWebinar = confContext != null && confContext.isWebinar();
        }
        // Webinar wins over waiting room, and waiting room wins over the normal meeting title.
        if (isWebinar) {
            this.titleView.setText(R.string.zm_title_webinar_chat_419060);
        } else if (!ChatResourceIdHelper.isWaitingRoomChat()) {
            this.titleView.setText(R.string.zm_title_meeting_chat_419060);
            // When isPmcMeeting() holds, the meeting topic replaces the meeting chat title just set.
            if (ChatResourceIdHelper.isPmcMeeting()) {
                this.titleView.setText(confInst.getMeetingTopic());
            }
        } else {
            this.titleView.setText(R.string.zm_lbl_in_meeting_settings_enable_waiting_room_150183);
        }
        this.chatMuteButton.setOnClickListener(this);
        // The mute button is hidden when ConfChatPermissionUtils.isInWaitingRoom() holds.
        this.chatMuteButton.setVisibility(ConfChatPermissionUtils.isInWaitingRoom() ? View.GONE : View.VISIBLE);
        updateMuteIcon();
        if (ChatResourceIdHelper.isPmcMeeting()) {
            // Each call for a PMC meeting replaces the tip popup reference with a new
            // TipBubbleHelper.
            this.tipPopup = new TipBubbleHelper(getContext());
        }
        this.backButton.setOnClickListener(this);
    }

    @Override
    protected void setupInputBar() {
        isAdded();
    }

    /**
     * Every message is allowed here; the click handlers do the blocking through
     * ChatResourceIdHelper.isReactionBlocked.
     */
    @Override
    public boolean isReactionAllowed(MMMessageItem mMMessageItem) {
        return true;
    }

    /**
     * Sets the back-button badge to unread items outside this session. For example, 5 unread
     * messages, 1 request and 2 marked unread give 8; if this session has 3 unread, the badge
     * shows 5. A total above 99, such as 150, shows "99+".
     */
    @Override
    protected void onPostSessionLoad() {
        // Nothing happens without a badge view or without a messenger.
        if (this.unreadBadgeView != null) {
            ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
            if (messenger == null) {
                return;
            }
            int unreadCount = messenger.getTotalUnreadMessageCountBySetting() + messenger.getUnreadRequestCount();
            int totalMarkedUnreadMsgCount = unreadCount + messenger.getTotalMarkedUnreadMsgCount();
            ZoomChatSession session = messenger.findSessionById(this.sessionId);
            if (session != null) {
                totalMarkedUnreadMsgCount -= session.getUnreadMessageCount();
            }
            // A total of zero or less, or AppStateUtils.isTablet holding, hides the badge. The back
            // button then gets the plain description rather than the one with the count.
            if (totalMarkedUnreadMsgCount <= 0 || AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
                this.unreadBadgeView.setVisibility(View.GONE);
                this.backButton.setContentDescription(getString(R.string.zm_accessibility_back_button_179220));
                return;
            }
            this.unreadBadgeView.setVisibility(View.VISIBLE);
            // The same badge text is placed into the back button's spoken description.
            String badgeText = totalMarkedUnreadMsgCount > 99 ? "99+" : String.valueOf(totalMarkedUnreadMsgCount);
            this.unreadBadgeView.setText(badgeText);
            this.backButton.setContentDescription(getString(R.string.zm_accessibility_back_button_unread_message_179220, new Object[] { badgeText }));
        }
    }

    /**
     * Releases threadsRecyclerView after the base view teardown, and closes the tip popup.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.threadsRecyclerView.release();
        // The tip popup is closed only if it exists and isShowing() holds.
        if (this.tipPopup != null && this.tipPopup.isShowing()) {
            this.tipPopup.dismiss();
        }
    }

    /**
     * Opening the keyboard hides contentView, the same panel the single tap and the DLP label
     * toggle.
     */
    @Override
    public void onKeyboardOpen() {
        super.onKeyboardOpen();
        if (this.contentView != null) {
            this.contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ChatResourceIdHelper.buildMessageId(getString(R.string.zm_lbl_pmc_sys_msg_in_meet_chat_356328),
                63);
    }

    @Override
    protected void onPreloadData() {
    }

    /**
     * Decides which of the two title-bar labels shows. With DLP chat disabled, only the DLP label
     * can show, and it stays hidden if meeting chat is disabled too. Otherwise only moderation can
     * show, when isMyDlpEnabled holds, and with neither true both are hidden.
     */
    public void updateDlpVisibility() {
        if (this.dlpView != null && this.moderationView != null) {
            // When isDlpChatDisabled() holds, moderation is hidden and the DLP label shows unless
            // isChatDisabledInMeeting() also holds.
            if (ConfUiModeHelper.isDlpChatDisabled()) {
                this.moderationView.setVisibility(View.GONE);
                if (!ConfUiModeHelper.isChatDisabledInMeeting()) {
                    this.dlpView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    this.dlpView.setVisibility(View.GONE);
                    return;
                }
            }
            IDefaultConfInst confInst = ConfMeetingManager.getInstance().getDefaultConfInst();
            if (confInst.isMyDlpEnabled()) {
                this.dlpView.setVisibility(View.GONE);
                this.moderationView.setVisibility(View.VISIBLE);
                return;
            }
            this.dlpView.setVisibility(View.GONE);
            this.moderationView.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the input panel react to dismissal before the event is tracked and the fragment
     * finishes.
     */
    @Override
    protected void onBackClicked() {
        if (this.chatInputFragment != null) {
            this.chatInputFragment.onHostDismiss();
        }
        EventTrackUtils.trackEvent(94, 22, 19);
        finishFragment(true);
    }
}
