/*
 * Controls an in-meeting chat input panel: it decides who the user is sending to, whether the
 * input is shown, and whether a send may go ahead. refreshWebinarState and onConfContextReady set
 * isAttendee from the self user's host, co-host and moderator flags. onConfContextReady then picks
 * a first target from the fragment arguments, the shared last-selected item or a default item.
 * refreshChatInputState shows either the input or the disabled alert from conference status and,
 * for attendees, adjusts the target. refreshCurrentItem draws the target label and stores it as
 * the last-selected item. canReplyTo checks each send and reply, and onSendResult clears the input
 * or retargets after a failure.
 */
package com.belrozo.videobox.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.confapp.qa.ZoomQAComponent;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfStatus;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.ConfChatAttendeeItem;
import com.belrozo.videobox.view.mm.MMMessageItem;

import us.zoom.proguard.AccessibilityUtils;
import us.zoom.proguard.ConfChatAttendeeManager;
import us.zoom.proguard.ChatResourceIdHelper;
import us.zoom.proguard.ChatUiRefresher;
import us.zoom.proguard.ConfChatPermissionUtils;
import us.zoom.proguard.ConfUiModeHelper;
import us.zoom.proguard.ConfMeetingManager;
import us.zoom.proguard.CmmSelfUserHelper;
import us.zoom.proguard.CmmUserListHelper;
import us.zoom.proguard.CmmUserHelper;
import us.zoom.proguard.DensityUtils;
import us.zoom.proguard.KeyboardUtils;
import us.zoom.proguard.ZoomQAHelper;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ToastHelper;
import us.zoom.proguard.MessengerProvider;
import us.zoom.videomeetings.R;

public class MeetingNormalChatInputFragment extends MeetingChatInputFragment {
    private static final String TAG = "ZmMeetingNormalChatInputFragment";

    /**
     * True when the self user is neither host, co-host nor breakout moderator. Only
     * refreshWebinarState and onConfContextReady set it, and only when the self user is found, so
     * otherwise it keeps its previous value (false at first).
     */
    private boolean isAttendee;

    /**
     * Takes the result of a send. On failure it may toast and, for an attendee under chat
     * privilege 3, points the target at findDefaultAttendee's user and redraws it. On success it
     * announces the send for accessibility, hides the disabled alert and clears the input. Both
     * paths end with a chat UI refresh, except failure paths that return early.
     */
    @Override
    protected void onSendResult(boolean success) {
        if (!success) {
            ZoomQAComponent qaComponent = ZoomQAHelper.getQAComponent();
            // A missing Q&A component ends the method here, so ChatUiRefresher.notifyChatUpdated
            // is not called on this path; the same holds for the other early returns below.
            if (qaComponent == null) {
                return;
            }
            // The failure toast shows only when the Q&A component is not connected, the default
            // conference instance does not report DLP on for this user, and the fragment still has
            // a context.
            if (!qaComponent.isConnected() && !ConfMeetingManager.getInstance().getDefaultConfInst().isMyDlpEnabled() && getContext() != null) {
                ToastHelper.showWithGravity(getString(R.string.zm_description_mm_msg_failed), Toast.LENGTH_LONG, Gravity.CENTER);
            }
            if (this.isAttendee) {
                IDefaultConfStatus confStatus = ConfMeetingManager.getInstance().getConfStatus();
                if (confStatus == null) {
                    return;
                }
                if (confStatus.getAttendeeChatPriviledge() == 3) {
                    CmmUser defaultAttendee = findDefaultAttendee();
                    if (defaultAttendee == null) {
                        return;
                    }
                    // A current item is updated in place rather than replaced. Role -1 keeps
                    // refreshCurrentItem off the role 0, 1 and 2 label branches, so the plain
                    // screen name is shown.
                    if (this.selectedAttendee == null) {
                        this.selectedAttendee = new ConfChatAttendeeItem(defaultAttendee.getScreenName(), null, defaultAttendee.getNodeId(), defaultAttendee.getUserGUID(), -1);
                    } else {
                        this.selectedAttendee.name = defaultAttendee.getScreenName();
                        this.selectedAttendee.nodeID = defaultAttendee.getNodeId();
                        this.selectedAttendee.guid = defaultAttendee.getUserGUID();
                        this.selectedAttendee.role = -1;
                    }
                    // Passing false leaves buddyPanelInitialized as it is.
                    refreshCurrentItem(false);
                }
            }
        } else {
            if (AccessibilityUtils.isSpokenFeedbackEnabled(getActivity())) {
                AccessibilityUtils.announceForAccessibility(this.sendButton, R.string.zm_accessibility_sent_19147);
            }
            // A refusal in canReplyTo can leave this alert visible, so a successful send hides it
            // again.
            this.disabledAlertView.setVisibility(View.GONE);
            if (this.inputEditText != null) {
                this.inputEditText.setText("");
            }
        }
        ChatUiRefresher.notifyChatUpdated();
    }

    @Override
    protected void refreshCurrentItem(boolean reinitBuddyPanel) {
        if (reinitBuddyPanel) {
            this.buddyPanelInitialized = false;
        }
        this.currentItemView.setEnabled(true);
        this.buddyPanel.setEnabled(true);
        this.currentItemView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.zm_dropdown), null);
        // Called before the null check below, so a target it clears would be replaced within this
        // same call.
        clearInvalidAttendee();
        if (this.selectedAttendee == null) {
            if (this.isAttendee) {
                IDefaultConfStatus confStatus = ConfMeetingManager.getInstance().getConfStatus();
                if (confStatus == null) {
                    // With no conference status, selectedAttendee may still be null. Returning
                    // here avoids the role check below, but it also skips the last-selected update
                    // and the relayout.
                    return;
                }
                if (confStatus.getAttendeeChatPriviledge() == 3) {
                    resetSelectedAttendee();
                } else {
                    this.selectedAttendee = new ConfChatAttendeeItem(getString(ChatResourceIdHelper.getEveryoneStringRes()), null, 0, null, -1);
                }
            } else {
                this.selectedAttendee = new ConfChatAttendeeItem(getString(ChatResourceIdHelper.getEveryoneStringRes()), null, 0, null, -1);
            }
        }
        ViewParent parent = this.currentItemView.getParent();
        // The ellipsizing path needs a parent view. Role 0 with an empty name falls to the outer
        // else, where role 0 is neither 1 nor 2, so the plain empty name is set.
        if (this.selectedAttendee.role == 0 && (parent instanceof ViewGroup) && !TextUtils.isEmpty(this.selectedAttendee.name)) {
            ViewGroup viewGroup = (ViewGroup) parent;
            // Measured width is 0 before the first layout pass; in that case the full name is
            // formatted without any truncation.
            if (viewGroup.getMeasuredWidth() > 0) {
                // Formats the label with an empty name so its width measures only the fixed part;
                // the rest of the row is left for the name.
                String string = getString(R.string.zm_webinar_txt_label_ccPanelist, new Object[]{"", getString(R.string.zm_webinar_txt_hosts_and_panelists_245295)});
                TextPaint paint = this.currentItemView.getPaint();
                // Without a paint the name cannot be measured, so only the bare name is shown, and
                // the method returns before saving the last-selected item or laying out again.
                if (paint == null) {
                    this.currentItemView.setText(this.selectedAttendee.name);
                    this.buddyPanel.setContentDescription(getString(R.string.zm_webinar_txt_send_to) + this.currentItemView.getText());
                    return;
                } else {
                    float measureText = paint.measureText(string);
                    int measuredWidth = viewGroup.getMeasuredWidth() - viewGroup.getPaddingRight();
                    // Room for the name is parent width minus parent right padding, minus the
                    // view's left and right compound padding, minus the view's left offset, minus
                    // the fixed text width. For example, 600 − 16 − (8 + 40) − 24 − 200 = 312 px;
                    // a wider name is cut at the end with an ellipsis.
                    CharSequence truncatedName = TextUtils.ellipsize(this.selectedAttendee.name, paint, ((measuredWidth - (this.currentItemView.getCompoundPaddingLeft() + this.currentItemView.getCompoundPaddingRight())) - this.currentItemView.getLeft()) - measureText, TextUtils.TruncateAt.END);
                    this.currentItemView.setText(getString(R.string.zm_webinar_txt_label_ccPanelist, new Object[]{truncatedName, getString(R.string.zm_webinar_txt_hosts_and_panelists_245295)}));
                }
                this.buddyPanel.setContentDescription(getString(R.string.zm_webinar_txt_send_to) + this.currentItemView.getText());
            } else {
                this.currentItemView.setText(getString(R.string.zm_webinar_txt_label_ccPanelist, new Object[]{this.selectedAttendee.name, getString(R.string.zm_webinar_txt_hosts_and_panelists_245295)}));
                this.buddyPanel.setContentDescription(getString(R.string.zm_webinar_txt_send_to) + this.currentItemView.getText());
            }
        } else {
            // Roles 1 and 2 get a "direct message" prefix in the warning colour. The span is
            // SPAN_EXCLUSIVE_EXCLUSIVE, so the appended name is not coloured.
            if (this.selectedAttendee.role == 2 || this.selectedAttendee.role == 1) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.zm_webinar_txt_direct_message_label_185482));
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zm_txt_warn)), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(this.selectedAttendee.name);
                this.currentItemView.setText(spannableStringBuilder);
                this.buddyPanel.setContentDescription(getString(R.string.zm_webinar_txt_send_to) + this.currentItemView.getText());
            } else {
                if (this.isAttendee) {
                    // For attendees under privilege 3, the recipient picker is locked and its
                    // arrow removed when the node ID is 0 or 3. The same happens for a host or
                    // co-host other than node ID 1 when hasAttendees returns false.
                    long nodeId = this.selectedAttendee.nodeID;
                    if (nodeId == 0 || nodeId == 3) {
                        IDefaultConfStatus confStatus = ConfMeetingManager.getInstance().getConfStatus();
                        if (confStatus != null && confStatus.getAttendeeChatPriviledge() == 3) {
                            this.currentItemView.setEnabled(false);
                            this.buddyPanel.setEnabled(false);
                            this.currentItemView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    } else if (nodeId != 1 && ConfChatPermissionUtils.isUserHostOrCoHost(1, nodeId)) {
                        IDefaultConfStatus confStatus = ConfMeetingManager.getInstance().getConfStatus();
                        if (confStatus != null && confStatus.getAttendeeChatPriviledge() == 3 && !hasAttendees()) {
                            this.currentItemView.setEnabled(false);
                            this.buddyPanel.setEnabled(false);
                            this.currentItemView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    }
                    // Only attendees get their send hint refreshed here, since the target may have
                    // changed the hint text.
                    if (this.inputEditText != null) {
                        this.inputEditText.setHint(getSendHintResId());
                    }
                }
                this.currentItemView.setText(this.selectedAttendee.name);
                this.buddyPanel.setContentDescription(getString(R.string.zm_webinar_txt_send_to) + this.currentItemView.getText());
            }
        }
        if (this.selectedAttendee != null) {
            // Stores the drawn target as the shared last-selected item, which onConfContextReady
            // reads back when no target is passed in.
            ConfChatAttendeeManager.getInstance().setLastSelectedItem(this.selectedAttendee);
            this.sendButton.setContentDescription(this.selectedAttendee.getSendContentDescription(getActivity()));
        }
        // Asks for a new layout so the parent measures again around the new label text.
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.requestLayout();
            viewGroup.invalidate();
        }
    }

    @Override
    protected void refreshChatInputState() {
        // Read before the mode checks but used only after them, so a null status still lets the
        // DLP and meeting-disabled branches run.
        IDefaultConfStatus confStatus = ConfMeetingManager.getInstance().getConfStatus();
        if (ConfUiModeHelper.isDlpChatDisabled()) {
            setChatInputMode(0, false);
            this.disabledAlertView.setVisibility(View.VISIBLE);
            this.disabledAlertText.setText(R.string.zm_chat_dlp_disable_chat_344217);
            this.normalInputView.setVisibility(View.GONE);
            this.buddyPanel.setVisibility(View.GONE);
        } else if (ConfUiModeHelper.isChatDisabledInMeeting()) {
            setChatInputMode(0, false);
            this.disabledAlertView.setVisibility(View.VISIBLE);
            this.disabledAlertText.setText(R.string.zm_disable_in_meeting_93170);
            this.normalInputView.setVisibility(View.GONE);
            this.buddyPanel.setVisibility(View.GONE);
        } else {
            // When input is not allowed nothing changes here, so the earlier visibility stays
            // until the attendee branch below or a later refresh sets it.
            if (ConfUiModeHelper.isChatInputAllowed()) {
                this.disabledAlertView.setVisibility(View.GONE);
                this.normalInputView.setVisibility(View.VISIBLE);
                this.buddyPanel.setVisibility(View.VISIBLE);
                if (this.inputEditText != null) {
                    this.inputEditText.setHint(getSendHintResId());
                }
            }
            // A missing status skips every attendee check, leaving only the visibility set above.
            if (confStatus == null) {
                return;
            }
            if (this.isAttendee) {
                if (ConfMeetingManager.getInstance().getDefaultConfInst().isAllowAttendeeOrWaitingRoomerChat()) {
                    this.disabledAlertView.setVisibility(View.GONE);
                    this.normalInputView.setVisibility(View.VISIBLE);
                    this.buddyPanel.setVisibility(ConfChatPermissionUtils.shouldHideBuddyPanel() ? View.GONE : View.VISIBLE);
                    // Without a pending relayout the target is left as is and refreshCurrentItem
                    // is skipped.
                    if (!this.shouldRelayout) {
                        return;
                    }
                    IDefaultConfStatus latestStatus = ConfMeetingManager.getInstance().getConfStatus();
                    if (latestStatus == null) {
                        return;
                    }
                    int attendeeChatPriviledge = latestStatus.getAttendeeChatPriviledge();
                    // A hidden buddy panel forces a target reset whatever the privilege value is.
                    if (ConfChatPermissionUtils.shouldHideBuddyPanel()) {
                        resetSelectedAttendee();
                    } else if (attendeeChatPriviledge == 3) {
                        // Under privilege 3 the target is reset when there is none or its node ID
                        // is 0; any other target is kept.
                        if (this.selectedAttendee == null || this.selectedAttendee.nodeID == 0) {
                            resetSelectedAttendee();
                        }
                    } else if (attendeeChatPriviledge == 2) {
                        // Under privilege 2, no target or one with node ID 0 becomes the
                        // hosts-and-panelists item with node ID 1, no GUID and role -1; other
                        // targets are kept.
                        if (this.selectedAttendee == null) {
                            this.selectedAttendee = new ConfChatAttendeeItem(getString(R.string.zm_webinar_txt_hosts_and_panelists_245295), null, 1, null, -1);
                        } else if (this.selectedAttendee.nodeID == 0) {
                            this.selectedAttendee.name = getString(R.string.zm_webinar_txt_hosts_and_panelists_245295);
                            this.selectedAttendee.nodeID = 1;
                            this.selectedAttendee.role = -1;
                            this.selectedAttendee.guid = null;
                        }
                    } else if (attendeeChatPriviledge == 4) {
                        // Privilege 4 turns off input like the branch for a missing allowance, yet
                        // the refreshCurrentItem call after this chain still runs.
                        setChatInputMode(0, false);
                        this.disabledAlertView.setVisibility(View.VISIBLE);
                        this.disabledAlertText.setText(R.string.zm_webinar_txt_chat_disabled_65892);
                        this.normalInputView.setVisibility(View.GONE);
                        this.buddyPanel.setVisibility(View.GONE);
                    }
                } else {
                    // Attendees without the chat allowance get the chat-disabled alert instead of
                    // the input.
                    setChatInputMode(0, false);
                    this.disabledAlertView.setVisibility(View.VISIBLE);
                    this.disabledAlertText.setText(R.string.zm_webinar_txt_chat_disabled_65892);
                    this.normalInputView.setVisibility(View.GONE);
                    this.buddyPanel.setVisibility(View.GONE);
                }
                // Reached for attendees when the allowance check fails, or when it passes with
                // shouldRelayout set and a status present.
                refreshCurrentItem(false);
            }
        }
    }

    @Override
    public void refreshWebinarState() {
        boolean attendee = true;
        CmmUser myself = CmmUserHelper.getMyself(1);
        if (myself != null) {
            if (myself.isHost() || myself.isCoHost() || myself.isBOModerator()) {
                attendee = false;
            }
            this.isAttendee = attendee;
        }
        IDefaultConfContext confContext = ConfMeetingManager.getInstance().getConfContext();
        if (confContext == null) {
            return;
        }
        if (this.isAttendee) {
            if (confContext.isPrivateChatOFF()) {
                this.buddyPanel.setEnabled(false);
                this.currentItemView.setEnabled(false);
                // Removing the drawables takes away the dropdown arrow. The refreshChatInputState
                // call that follows can reach refreshCurrentItem, which enables both views and
                // restores the arrow again.
                this.currentItemView.setCompoundDrawables(null, null, null, null);
            }
            refreshChatInputState();
            return;
        }
        this.disabledAlertView.setVisibility(View.GONE);
        this.normalInputView.setVisibility(View.VISIBLE);
        this.buddyPanel.setVisibility(View.VISIBLE);
        if (this.inputEditText != null) {
            this.inputEditText.setHint(getSendHintResId());
        }
    }

    @Override
    void onConfContextReady(IDefaultConfContext iDefaultConfContext) {
        boolean attendee = true;
        CmmUser myself = CmmUserHelper.getMyself(1);
        if (myself != null) {
            if (myself.isHost() || myself.isCoHost() || myself.isBOModerator()) {
                attendee = false;
            }
            this.isAttendee = attendee;
        }
        if (!this.isAttendee && this.selectedAttendee == null && !iDefaultConfContext.isPrivateChatOFF()) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                this.selectedAttendee = (ConfChatAttendeeItem) arguments.getSerializable("EXTRA_CHAT_ITEM");
            }
        }
        if (this.isAttendee) {
            if (iDefaultConfContext.isPrivateChatOFF()) {
                this.buddyPanel.setEnabled(false);
                this.currentItemView.setEnabled(false);
                this.currentItemView.setCompoundDrawables(null, null, null, null);
            } else {
                Bundle arguments = getArguments();
                if (arguments != null) {
                    this.selectedAttendee = (ConfChatAttendeeItem) arguments.getSerializable("EXTRA_CHAT_ITEM");
                }
            }
            // Attendees fall back to the last-selected item here; the check after this block does
            // the same for non-attendees.
            if (this.selectedAttendee == null) {
                this.selectedAttendee = ConfChatAttendeeManager.getInstance().getLastSelectedItem();
            }
        } else if (this.inputEditText != null) {
            this.inputEditText.setHint(getSendHintResId());
        }
        if (this.selectedAttendee == null) {
            this.selectedAttendee = ConfChatAttendeeManager.getInstance().getLastSelectedItem();
        }
        // The default item is built only when no relayout is pending. Otherwise, or when a target
        // already exists, refreshChatInputState runs, and for attendees it may reset or redraw the
        // target.
        if (!this.shouldRelayout && this.selectedAttendee == null) {
            this.selectedAttendee = new ConfChatAttendeeItem(getString(ChatResourceIdHelper.getEveryoneStringRes()), null, 0, null, -1);
        } else {
            refreshChatInputState();
        }
    }

    @Override
    public void updateReplyMessage(MMMessageItem messageItem) {
        if (!this.isAttendee) {
            ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
            if (messenger != null) {
                CmmUser myself = CmmUserHelper.getMyself(1);
                if (myself != null && !TextUtils.isEmpty(myself.getScreenName()) && !TextUtils.isEmpty(messageItem.getSenderScreenName())) {
                    // The sender ID is mapped to a meeting user ID through the messenger and
                    // compared with the self user's conference user ID, so a reply to one's own
                    // message leaves the target as it is.
                    if (myself.getScreenName() != null && StringUtils.isSameString(myself.getConfUserID(), messenger.getZoomMeetUserId(messageItem.senderId))) {
                        return;
                    }
                    ConfChatAttendeeItem confChatAttendeeItem = null;
                    CmmUserList userList = CmmUserListHelper.getUserList();
                    if (userList != null) {
                        CmmUser userByUserId = userList.getUserByUserId(messenger.getZoomMeetUserId(messageItem.senderId));
                        if (userByUserId != null) {
                            confChatAttendeeItem = new ConfChatAttendeeItem(userByUserId);
                        }
                        if (confChatAttendeeItem != null) {
                            this.selectedAttendee = confChatAttendeeItem;
                            refreshCurrentItem(false);
                            setChatInputMode(0, false);
                            KeyboardUtils.showSoftKeyboard(getActivity(), this.inputEditText);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean canSendMessage() {
        return canReplyTo(null);
    }

    @Override
    public boolean canReplyTo(MMMessageItem messageItem) {
        IDefaultConfStatus confStatus = ConfMeetingManager.getInstance().getConfStatus();
        if (confStatus == null) {
            showNoPermissionTip();
            return false;
        }
        int attendeeChatPriviledge = confStatus.getAttendeeChatPriviledge();
        // Under privilege 4 non-hosts are refused. When a message is given, the toast names the
        // other party: the sender of an incoming message, otherwise the receiver name, the
        // looked-up receiver, or the everyone label.
        if (attendeeChatPriviledge == 4 && !ConfChatPermissionUtils.isHostOrCoHost()) {
            if (messageItem != null) {
                String message = "";
                if (messageItem.isIncomingMessage()) {
                    message = getString(R.string.zm_webinar_msg_no_permisson_11380, new Object[]{messageItem.getSenderScreenName()});
                } else if (TextUtils.isEmpty(messageItem.receiverName)) {
                    ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
                    if (messenger != null) {
                        CmmUserList userList = CmmUserListHelper.getUserList();
                        if (userList != null) {
                            CmmUser userByUserId = userList.getUserByUserId(messenger.getZoomMeetUserId(messageItem.receiverJid));
                            if (userByUserId != null) {
                                ToastHelper.showWithGravity(getString(R.string.zm_webinar_msg_no_permisson_11380, new Object[]{userByUserId.getScreenName()}), Toast.LENGTH_LONG, Gravity.CENTER);
                                return false;
                            }
                        }
                    }
                    message = getString(R.string.zm_webinar_msg_no_permisson_11380, new Object[]{getString(R.string.zm_mi_everyone_122046)});
                } else {
                    message = getString(R.string.zm_webinar_msg_no_permisson_11380, new Object[]{messageItem.receiverName});
                }
                ToastHelper.showWithGravity(message, Toast.LENGTH_LONG, Gravity.CENTER);
            }
            return false;
        }
        // A node ID 2 target is refused for anyone who is not host or co-host, and the alert text
        // is shown instead of a toast.
        if (this.selectedAttendee != null && this.selectedAttendee.nodeID == 2 && !ConfChatPermissionUtils.isHostOrCoHost()) {
            this.disabledAlertView.setVisibility(View.VISIBLE);
            this.disabledAlertText.setText(getString(R.string.zm_webinar_txt_only_host_cohost_send_waiting_room_chat_122046));
            return false;
        }
        if (this.selectedAttendee != null) {
            long nodeId = this.selectedAttendee.nodeID;
            // Node IDs 0, 1, 2, 3 and -1 skip these checks; any other value is looked up as a
            // single user in the master user list.
            if (!(nodeId == 0 || nodeId == 3 || nodeId == 2 || nodeId == 1 || nodeId == -1)) {
                CmmUser myself = CmmSelfUserHelper.getMyself();
                CmmUser userById = ConfMeetingManager.getInstance().getMasterUserList().getUserById(this.selectedAttendee.nodeID);
                // Blocks the send if either this user or the target cannot take private chat
                // messages. The toast is shown 60 dp below the top.
                if ((myself != null && !myself.isSupportPrivateChatMsg()) || (userById != null && !userById.isSupportPrivateChatMsg())) {
                    String targetName = this.selectedAttendee != null ? this.selectedAttendee.name : "";
                    Context context = getContext();
                    if (context != null) {
                        ToastHelper.showToastAt(getString(R.string.zm_webinar_msg_chat_restricted_391575, targetName), Toast.LENGTH_LONG, Gravity.TOP, 0, DensityUtils.dpToPx(context, 60.0f));
                    }
                    return false;
                } else if (userById == null || (!ConfChatPermissionUtils.isInBORoom() && userById.isInBOMeeting())) {
                    this.disabledAlertView.setVisibility(View.VISIBLE);
                    this.disabledAlertText.setText(getString(R.string.zm_webinar_txt_chat_attendee_not_session_11380, new Object[]{this.selectedAttendee.name}));
                    return false;
                }
            }
        }
        if (this.isAttendee) {
            // For attendees under privilege 3, no target or one with node ID 0 or 3 is refused. A
            // single-user target other than node ID 1 needs canChatWith: for example, privilege 3,
            // node ID 57 and canChatWith false gives the no-permission tip and false.
            if (this.selectedAttendee != null && this.selectedAttendee.nodeID != 0 && this.selectedAttendee.nodeID != 3) {
                long nodeId = this.selectedAttendee.nodeID;
                if (!(nodeId == 1 || attendeeChatPriviledge != 3 || ConfChatPermissionUtils.canChatWith(1, nodeId))) {
                    showNoPermissionTip();
                    return false;
                }
            } else if (attendeeChatPriviledge == 3) {
                showNoPermissionTip();
                return false;
            }
            // When the buddy panel is visible, a target under privilege 3 or 5 that is found in
            // the master list but rejected by canChatWith gets a toast naming it, and the send is
            // refused.
            if (!ConfChatPermissionUtils.shouldHideBuddyPanel() && this.selectedAttendee != null) {
                long nodeId = this.selectedAttendee.nodeID;
                if (nodeId != 0 && nodeId != 1
                        && (confStatus.getAttendeeChatPriviledge() == 3 || confStatus.getAttendeeChatPriviledge() == 5)
                        && ConfMeetingManager.getInstance().getMasterUserList().getUserById(this.selectedAttendee.nodeID) != null
                        && !ConfChatPermissionUtils.canChatWith(1, this.selectedAttendee.nodeID)) {
                    if (getContext() != null) {
                        ToastHelper.showWithGravity(getString(R.string.zm_webinar_msg_no_permisson_11380, this.selectedAttendee.name), Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                    return false;
                }
            }
        } else if (this.selectedAttendee == null) {
            // A non-attendee with no target cannot send.
            return false;
        } else {
            long nodeId = this.selectedAttendee.nodeID;
            // For non-attendees, node ID 0 always passes.
            if (nodeId == 0) {
                return true;
            }
            if (nodeId == 3) {
                // Node ID 3 passes only when isGRSessionAvailable is true; otherwise the
                // not-in-session alert is shown.
                if (ConfChatPermissionUtils.isGRSessionAvailable()) {
                    return true;
                }
                this.disabledAlertView.setVisibility(View.VISIBLE);
                this.disabledAlertText.setText(getString(R.string.zm_webinar_txt_chat_attendee_not_session_11380, new Object[]{this.selectedAttendee.name}));
                return false;
            } else if (nodeId != 2 && nodeId != 1) {
                // Node ID -1 counts as a failed send, so onSendResult(false) runs its failure
                // steps before false is returned.
                if (nodeId == -1) {
                    onSendResult(false);
                    return false;
                }
                ConfMeetingManager.getInstance().getMasterUserList().getUserById(this.selectedAttendee.nodeID);
            }
        }
        // Any case not refused above is allowed, including node IDs 1 and 2 for non-attendees.
        return true;
    }
}
