/*
 * Drives the webinar chat input bar on top of MeetingChatInputFragment: it decides which target
 * the user may send to, whether sending is allowed, and what the recipient selector, alert and
 * input views show. onConfContextReady sets the attendee and panelist flags from the QA component
 * and picks a first selectedAttendee from the arguments, the last selected item or a default.
 * refreshWebinarState and refreshChatInputState then set view visibility and may rewrite
 * selectedAttendee from the conference status privileges. refreshCurrentItem draws the chosen
 * target and stores it back as the last selected item. canReplyTo and canSendMessage check sends
 * against the same privileges, and onSendResult handles the outcome.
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
import com.belrozo.videobox.confapp.gr.GRMgr;
import com.belrozo.videobox.confapp.qa.ZoomQABuddy;
import com.belrozo.videobox.confapp.qa.ZoomQAComponent;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfStatus;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.view.ConfChatAttendeeItem;
import com.belrozo.videobox.view.mm.MMMessageItem;

import us.zoom.proguard.ConfChatPermissionUtils;
import us.zoom.proguard.ConfMeetingManager;
import us.zoom.proguard.DensityUtils;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ConfUiModeHelper;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.CmmUserHelper;
import us.zoom.proguard.AccessibilityUtils;
import us.zoom.proguard.ToastHelper;
import us.zoom.proguard.ConfChatAttendeeManager;
import us.zoom.proguard.CmmUserListHelper;
import us.zoom.proguard.ZoomQAHelper;
import us.zoom.proguard.ChatResourceIdHelper;
import us.zoom.proguard.CmmSelfUserHelper;
import us.zoom.proguard.ChatUiRefresher;
import us.zoom.proguard.KeyboardUtils;
import us.zoom.videomeetings.R;

/**
 * Only the two role flags live here; selectedAttendee, the views and shouldRelayout are inherited
 * and shared with the parent class.
 */
public class WebinarChatInputFragment extends MeetingChatInputFragment {
   private static final String CLASS_TAG = "ZmMeetingWebinarChatInputFragment";
   /**
    * True when there is no QA component or it reports a webinar attendee; nearly every method
    * branches on it.
    */
   private boolean isAttendee;
   /**
    * Also true when there is no QA component, so in that case the user counts as both attendee and
    * panelist.
    */
   private boolean isPanelist;

   /**
    * True only when a conference context exists, the meeting is a webinar and the
    * display-chat-setting flag is on; panelist privileges are applied only when this holds.
    */
   protected boolean isWebinarChatSettingEnabled() {
      IDefaultConfContext context = ConfMeetingManager.getInstance().getConfContext();
      return context != null && context.isWebinar() && context.isDisplayWebinarChatSettingEnabled();
   }

   /**
    * On success it announces the send to screen readers, hides the alert and clears the text. On
    * failure, a missing QA component makes it return before the chat-updated notification. With a
    * component, a centred toast appears only when the component is disconnected, DLP is off for
    * this user and a context exists.
    */
   @Override
   protected void onSendResult(boolean sent) {
      if (sent) {
         if (AccessibilityUtils.isSpokenFeedbackEnabled(this.getActivity())) {
            AccessibilityUtils.announceForAccessibility(this.sendButton, R.string.zm_accessibility_sent_19147);
         }

         this.disabledAlertView.setVisibility(View.GONE);
         if (this.inputEditText != null) {
            this.inputEditText.setText("");
         }
      } else {
         ZoomQAComponent component = ZoomQAHelper.getQAComponent();
         if (component == null) {
            return;
         }

         if (!component.isConnected() && !ConfMeetingManager.getInstance().getDefaultConfInst().isMyDlpEnabled()
                 && this.getContext() != null) {
            ToastHelper.showWithGravity(this.getString(R.string.zm_description_mm_msg_failed), Toast.LENGTH_LONG, Gravity.CENTER);
         }
      }

      // Reached after every success and after any failure that had a QA component, so the chat
      // views refresh in both cases.
      ChatUiRefresher.notifyChatUpdated();
   }

   /**
    * Returns false after showing the reason as an alert view, toast or no-permission tip, and true
    * when the send may go ahead. The checks run in a fixed order: node 2 for users who are not
    * host or co-host, missing status, attendee privilege 4, single-user targets, attendee
    * privilege 3 on group targets, then per-node rules for non-attendees.
    */
   @Override
   protected boolean canReplyTo(MMMessageItem item) {
      ConfChatAttendeeItem attendee = this.selectedAttendee;
      // Node 2 is refused to anyone who is neither host nor co-host, before any privilege is read.
      if (attendee != null && attendee.nodeID == 2L && !ConfChatPermissionUtils.isHostOrCoHost()) {
         this.disabledAlertView.setVisibility(View.VISIBLE);
         this.disabledAlertText.setText(this.getString(R.string.zm_webinar_txt_only_host_cohost_send_waiting_room_chat_122046));
         return false;
      }

      IDefaultConfStatus status = ConfMeetingManager.getInstance().getConfStatus();
      // Without status no privilege can be read, so the send is refused.
      if (status == null) {
         this.showNoPermissionTip();
         return false;
      }

      int attendeeChatPrivilege = status.getAttendeeChatPriviledge();
      // Privilege 4 refuses every send. The toast names whoever the message concerns, but it is
      // skipped when there is no context or item, and the item is always null when called from
      // canSendMessage.
      if (attendeeChatPrivilege == 4) {
         if (this.getContext() != null && item != null) {
            String message;
            // Incoming messages name their sender. Outgoing ones with no receiverName resolve the
            // receiver from its JID through the messenger and user list, toast that user's screen
            // name and return at once; if that lookup fails, the everyone label is used.
            if (item.isIncomingMessage()) {
               message = this.getString(R.string.zm_webinar_msg_no_permisson_11380, item.getSenderScreenName());
            } else if (TextUtils.isEmpty(item.receiverName)) {
               ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
               if (messenger != null) {
                  CmmUserList userList = CmmUserListHelper.getUserList();
                  if (userList != null) {
                     CmmUser receiver = userList.getUserByUserId(messenger.getZoomMeetUserId(item.receiverJid));
                     if (receiver != null) {
                        ToastHelper.showWithGravity(this.getString(R.string.zm_webinar_msg_no_permisson_11380,
                                receiver.getScreenName()), Toast.LENGTH_LONG, Gravity.CENTER);
                        return false;
                     }
                  }
               }

               message = this.getString(R.string.zm_webinar_msg_no_permisson_11380,
                       this.getString(R.string.zm_mi_everyone_122046));
            } else {
               // An outgoing message with a receiverName uses that name as is.
               message = this.getString(R.string.zm_webinar_msg_no_permisson_11380, item.receiverName);
            }

            ToastHelper.showWithGravity(message, Toast.LENGTH_LONG, Gravity.CENTER);
         }

         return false;
      }

      ConfChatAttendeeItem target = this.selectedAttendee;
      if (target != null) {
         long nodeID = target.nodeID;
         // Node IDs 0, 1, 2, 3 and -1 are group targets; any other value is a single user.
         if (nodeID != 0L && nodeID != 3L && nodeID != 2L && nodeID != 1L && nodeID != -1L) {
            // Either side lacking private-chat support blocks the send; a null myself or a null
            // target user does not block on its own.
            CmmUser myself = CmmSelfUserHelper.getMyself();
            CmmUser targetUser = ConfMeetingManager.getInstance().getMasterUserList().getUserById(this.selectedAttendee.nodeID);
            if (myself != null && !myself.isSupportPrivateChatMsg()
                    || targetUser != null && !targetUser.isSupportPrivateChatMsg()) {
               String targetName = this.selectedAttendee != null ? this.selectedAttendee.name : "";
               Context context = this.getContext();
               if (context != null) {
                  // The toast sits at the top, offset by 60 dp converted to pixels for this
                  // screen.
                  ToastHelper.showToastAt(this.getString(R.string.zm_webinar_msg_chat_restricted_391575, targetName), Toast.LENGTH_LONG, Gravity.TOP, 0,
                          DensityUtils.dpToPx(context, 60.0F));
               }

               return false;
            }

            // The buddy is looked up by node, then by JID. A JID hit replaces selectedAttendee
            // with an item built from the buddy and redraws the selector, so the later checks and
            // the alert text use the fresh item.
            ZoomQABuddy buddy = ConfChatPermissionUtils.getBuddyByNodeId(this.selectedAttendee.nodeID);
            if (buddy == null) {
               buddy = ConfChatPermissionUtils.getBuddyByJid(this.selectedAttendee.jid);
               if (buddy != null) {
                  this.selectedAttendee = new ConfChatAttendeeItem(buddy);
                  this.refreshCurrentItem(false);
               }
            }

            // No buddy, or an offline one, means the target is not in the session, and this is
            // shown in the alert view rather than a toast.
            if (buddy == null || buddy.isOfflineUser()) {
               this.disabledAlertView.setVisibility(View.VISIBLE);
               this.disabledAlertText.setText(this.getString(R.string.zm_webinar_txt_chat_attendee_not_session_11380, this.selectedAttendee.name));
               return false;
            }
         }
      }

      // For attendees, privilege 3 refuses a missing target or node 0 or 3; other attendee targets
      // go on.
      boolean attendeeMode = this.isAttendee;
      if (attendeeMode) {
         ConfChatAttendeeItem current = this.selectedAttendee;
         if ((current == null || current.nodeID == 0L || current.nodeID == 3L) && attendeeChatPrivilege == 3) {
            this.showNoPermissionTip();
            return false;
         }
      }

      // An attendee who passed the checks above may always send.
      if (attendeeMode) {
         ConfChatPermissionUtils.shouldHideBuddyPanel();
         return true;
      }

      // Non-attendees need a target. Nodes 0, 1 and 2 pass at once, and node 3 passes only when
      // ConfChatPermissionUtils reports a GR session available.
      ConfChatAttendeeItem current = this.selectedAttendee;
      if (current == null) {
         return false;
      }

      long currentNodeID = current.nodeID;
      if (currentNodeID == 0L) {
         return true;
      } else if (currentNodeID == 3L) {
         if (ConfChatPermissionUtils.isGRSessionAvailable()) {
            return true;
         }
         this.disabledAlertView.setVisibility(View.VISIBLE);
         this.disabledAlertText.setText(this.getString(R.string.zm_webinar_txt_chat_attendee_not_session_11380, this.selectedAttendee.name));
         return false;
      } else if (currentNodeID == 2L) {
         return true;
      } else if (currentNodeID == 1L) {
         return true;
      } else if (currentNodeID == -1L) {
         // Node -1 is treated as a failed send, so the failure path in onSendResult runs,
         // including its possible toast.
         this.onSendResult(false);
         return false;
      } else if (ZoomQAHelper.getQAComponent() == null) {
         return false;
      }

      ZoomQABuddy buddy = ConfChatPermissionUtils.getBuddyByNodeId(this.selectedAttendee.nodeID);
      if (buddy != null && !buddy.isOfflineUser()) {
         return true;
      }

      this.disabledAlertView.setVisibility(View.VISIBLE);
      this.disabledAlertText.setText(this.getString(R.string.zm_webinar_txt_chat_attendee_not_session_11380, this.selectedAttendee.name));
      return false;
   }

   /**
    * Passing null means the privilege-4 branch refuses without a toast, while the alert views, the
    * tip and the private-chat toast still appear.
    */
   @Override
   protected boolean canSendMessage() {
      return this.canReplyTo(null);
   }

   /**
    * For nodes other than 0, 1 and 3, it resolves the buddy again (node first, then JID, replacing
    * selectedAttendee on a JID hit) and hides the alert once that buddy is online; it never shows
    * the alert. selectedAttendee must be non-null, since its nodeID is read without a check.
    */
   @Override
   protected void refreshWebinarCurrentItem() {
      long nodeID = this.selectedAttendee.nodeID;
      if (nodeID != 0L && nodeID != 3L && nodeID != 1L) {
         ZoomQABuddy buddy = ConfChatPermissionUtils.getBuddyByNodeId(nodeID);
         if (buddy == null) {
            buddy = ConfChatPermissionUtils.getBuddyByJid(this.selectedAttendee.jid);
            if (buddy != null) {
               this.selectedAttendee = new ConfChatAttendeeItem(buddy);
               this.refreshCurrentItem(false);
            }
         }

         if (buddy != null && !buddy.isOfflineUser()) {
            this.disabledAlertView.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Attendees with private chat off get a disabled selector without its dropdown icon; everyone
    * else gets the alert hidden and the input and buddy views shown. Both paths end in
    * refreshChatInputState, which may hide them again.
    */
   @Override
   public void refreshWebinarState() {
      ConfMeetingManager.getInstance().getUserList(1).getMyself();
      IDefaultConfContext context = ConfMeetingManager.getInstance().getConfContext();
      if (context == null) {
         return;
      }

      if (this.isAttendee) {
         if (context.isPrivateChatOFF()) {
            this.buddyPanel.setEnabled(false);
            this.currentItemView.setEnabled(false);
            this.currentItemView.setCompoundDrawables(null, null, null, null);
         }
      } else {
         this.disabledAlertView.setVisibility(View.GONE);
         this.normalInputView.setVisibility(View.VISIBLE);
         this.buddyPanel.setVisibility(View.VISIBLE);
         if (this.inputEditText != null) {
            this.inputEditText.setHint(this.getSendHintResId());
         }
      }

      this.refreshChatInputState();
   }

   /**
    * Applies conference state in priority order: DLP chat disable, then meeting-wide chat disable,
    * then role privileges. The first two hide input and buddy views, show an alert and skip the
    * selector redraw; the role branch may rewrite selectedAttendee and normally ends in
    * refreshCurrentItem.
    */
   @Override
   protected void refreshChatInputState() {
      IDefaultConfStatus status = ConfMeetingManager.getInstance().getConfStatus();
      if (ConfUiModeHelper.isDlpChatDisabled()) {
         this.setChatInputMode(0, false);
         this.disabledAlertView.setVisibility(View.VISIBLE);
         this.disabledAlertText.setText(R.string.zm_chat_dlp_disable_chat_344217);
         this.normalInputView.setVisibility(View.GONE);
         this.buddyPanel.setVisibility(View.GONE);
      } else if (ConfUiModeHelper.isChatDisabledInMeeting()) {
         this.setChatInputMode(0, false);
         this.disabledAlertView.setVisibility(View.VISIBLE);
         this.disabledAlertText.setText(R.string.zm_disable_in_meeting_93170);
         this.normalInputView.setVisibility(View.GONE);
         this.buddyPanel.setVisibility(View.GONE);
      } else {
         // Input is reopened before the role checks, so any later branch that blocks chat must
         // hide it again.
         if (ConfUiModeHelper.isChatInputAllowed()) {
            this.disabledAlertView.setVisibility(View.GONE);
            this.normalInputView.setVisibility(View.VISIBLE);
            this.buddyPanel.setVisibility(View.VISIBLE);
            if (this.inputEditText != null) {
               this.inputEditText.setHint(this.getSendHintResId());
            }
         }

         // Without status only the general visibility above applies, and the selector is not
         // redrawn.
         if (status == null) {
            return;
         }

         if (this.isAttendee) {
            // Attendees not allowed to chat get the disabled alert. When shouldRelayout is false
            // nothing more happens, not even a selector redraw.
            if (!ConfMeetingManager.getInstance().getDefaultConfInst().isAllowAttendeeOrWaitingRoomerChat()) {
               this.setChatInputMode(0, false);
               this.disabledAlertView.setVisibility(View.VISIBLE);
               this.disabledAlertText.setText(R.string.zm_webinar_txt_chat_disabled_65892);
               this.normalInputView.setVisibility(View.GONE);
               this.buddyPanel.setVisibility(View.GONE);
            } else if (!this.shouldRelayout) {
               return;
            } else {
               this.disabledAlertView.setVisibility(View.GONE);
               this.normalInputView.setVisibility(View.VISIBLE);
               this.buddyPanel.setVisibility(ConfChatPermissionUtils.shouldHideBuddyPanel() ? View.GONE : View.VISIBLE);
               IDefaultConfStatus currentStatus = ConfMeetingManager.getInstance().getConfStatus();
               if (currentStatus == null) {
                  return;
               }

               // The privilege picks the target. A hidden buddy panel resets it; 3 resets only a
               // missing or node-0 target; 2 moves a missing or node-0 target to node 1; 4 closes
               // the input; 1 chooses node 1 or node 0 from the attendee default-chat-to setting.
               // Existing items are changed field by field, with guid cleared and role set to -1.
               // For example, privilege 2 leaves a node-5 target alone but turns a node-0 target
               // into node 1 with the hosts-and-panelists label.
               int privilege = currentStatus.getAttendeeChatPriviledge();
               if (ConfChatPermissionUtils.shouldHideBuddyPanel()) {
                  this.resetSelectedAttendee();
               } else if (privilege == 3) {
                  if (this.selectedAttendee == null || this.selectedAttendee.nodeID == 0L) {
                     this.resetSelectedAttendee();
                  }
               } else if (privilege == 2) {
                  if (this.selectedAttendee == null) {
                     this.selectedAttendee = new ConfChatAttendeeItem(this.getString(R.string.zm_webinar_txt_hosts_and_panelists_245295), null, 1L, null, -1);
                  } else if (this.selectedAttendee.nodeID == 0L) {
                     this.selectedAttendee.name = this.getString(R.string.zm_webinar_txt_hosts_and_panelists_245295);
                     this.selectedAttendee.nodeID = 1L;
                     this.selectedAttendee.role = -1;
                     this.selectedAttendee.guid = null;
                  }
               } else if (privilege == 4) {
                  this.setChatInputMode(0, false);
                  this.disabledAlertView.setVisibility(View.VISIBLE);
                  this.disabledAlertText.setText(R.string.zm_webinar_txt_chat_disabled_65892);
                  this.normalInputView.setVisibility(View.GONE);
                  this.buddyPanel.setVisibility(View.GONE);
               } else if (privilege == 1) {
                  IDefaultConfContext context = ConfMeetingManager.getInstance().getConfContext();
                  if (context != null && context.getAttendeeDefaultChatTo() == 2) {
                     if (this.selectedAttendee == null) {
                        this.selectedAttendee = new ConfChatAttendeeItem(this.getString(R.string.zm_webinar_txt_hosts_and_panelists_245295), null, 1L, null, -1);
                     } else {
                        this.selectedAttendee.name = this.getString(R.string.zm_webinar_txt_hosts_and_panelists_245295);
                        this.selectedAttendee.nodeID = 1L;
                        this.selectedAttendee.role = -1;
                        this.selectedAttendee.guid = null;
                     }
                  } else if (this.selectedAttendee == null) {
                     this.selectedAttendee = new ConfChatAttendeeItem(this.getString(ChatResourceIdHelper.getEveryoneStringRes()), null, 0L, null, -1);
                  } else {
                     this.selectedAttendee.name = this.getString(ChatResourceIdHelper.getEveryoneStringRes());
                     this.selectedAttendee.nodeID = 0L;
                     this.selectedAttendee.role = -1;
                     this.selectedAttendee.guid = null;
                  }
               }
            }
         } else {
            // Non-attendees change only when they are panelists and the webinar chat setting is
            // on. Panelist privilege 1 targets node 1; 2 targets node 3 inside GR and node 0
            // otherwise; any other value keeps the current target.
            if (!this.isWebinarChatSettingEnabled() || !this.isPanelist) {
               return;
            }

            this.disabledAlertView.setVisibility(View.GONE);
            this.normalInputView.setVisibility(View.VISIBLE);
            this.buddyPanel.setVisibility(ConfChatPermissionUtils.shouldHideBuddyPanel() ? View.GONE : View.VISIBLE);
            int panelistPrivilege = status.getPanelistChatPrivilege();
            if (panelistPrivilege != 1) {
               if (panelistPrivilege == 2) {
                  if (GRMgr.getInstance().isInGR()) {
                     this.selectedAttendee = new ConfChatAttendeeItem(this.getString(R.string.zm_mi_everyone_chat_gr_267913), null, 3L, null, -1);
                  } else {
                     this.selectedAttendee = new ConfChatAttendeeItem(this.getString(ChatResourceIdHelper.getEveryoneStringRes()), null, 0L, null, -1);
                  }
               }
            } else {
               this.selectedAttendee = new ConfChatAttendeeItem(this.getString(R.string.zm_webinar_txt_hosts_and_panelists_245295), null, 1L, null, -1);
            }
         }

         // Redraws the selector for whatever target the branches above chose.
         this.refreshCurrentItem(false);
      }
   }

   /**
    * This is the only place the private role flags are set, so it must run before other methods
    * read them. A missing QA component makes the user both attendee and panelist.
    */
   @Override
   void onConfContextReady(IDefaultConfContext context) {
      ZoomQAComponent component = ZoomQAHelper.getQAComponent();
      this.isAttendee = component == null || component.isWebinarAttendee();
      this.isPanelist = component == null || component.isWebinarPanelist();
      // Non-attendees take the passed chat item only when they have no target yet and private chat
      // is on.
      if (!this.isAttendee && this.selectedAttendee == null && !context.isPrivateChatOFF()) {
         Bundle arguments = this.getArguments();
         if (arguments != null) {
            this.selectedAttendee = (ConfChatAttendeeItem)arguments.getSerializable("EXTRA_CHAT_ITEM");
         }
      }

      if (this.isAttendee) {
         if (context.isPrivateChatOFF()) {
            this.buddyPanel.setEnabled(false);
            this.currentItemView.setEnabled(false);
            this.currentItemView.setCompoundDrawables(null, null, null, null);
         } else {
            // Attendees with private chat on always take the argument item, which overwrites any
            // current target, even with null; the fallback below then applies.
            Bundle arguments = this.getArguments();
            if (arguments != null) {
               this.selectedAttendee = (ConfChatAttendeeItem)arguments.getSerializable("EXTRA_CHAT_ITEM");
            }
         }

         // Falls back to the last selected item kept by ConfChatAttendeeManager, which
         // refreshCurrentItem updates.
         if (this.selectedAttendee == null) {
            this.selectedAttendee = ConfChatAttendeeManager.getInstance().getLastSelectedItem();
         }
      } else {
         if (this.inputEditText != null) {
            this.inputEditText.setHint(this.getSendHintResId());
         }
      }

      // Non-attendees use the same fallback when the arguments gave nothing.
      if (this.selectedAttendee == null) {
         this.selectedAttendee = ConfChatAttendeeManager.getInstance().getLastSelectedItem();
      }

      // With relayout off and still no target, node 0 with the everyone label is used and no
      // refresh follows. In every other case non-panelists run refreshChatInputState here.
      if (!this.shouldRelayout && this.selectedAttendee == null) {
         this.selectedAttendee = new ConfChatAttendeeItem(this.getString(ChatResourceIdHelper.getEveryoneStringRes()), null, 0L, null, -1);
      } else if (!this.isPanelist) {
         this.refreshChatInputState();
      }
   }

   /**
    * For non-attendees, it sets the input target to the sender of the message being replied to,
    * then opens the keyboard. It returns without change when the local or sender screen name is
    * empty, when the sender has the local user's name, or when no user matches. The first user
    * with a matching screen name wins, so duplicate names pick the earliest in list order.
    */
   @Override
   public void updateReplyMessage(MMMessageItem item) {
      if (this.isAttendee) {
         return;
      }

      CmmUser myself = CmmUserHelper.getMyself(1);
      if (myself != null && !StringUtils.isEmptyOrNull(myself.getScreenName())) {
         if (StringUtils.isEmptyOrNull(item.getSenderScreenName())) {
            return;
         }

         if (myself.getScreenName().equals(item.getSenderScreenName())) {
            return;
         }

         ConfChatAttendeeItem target = null;
         CmmUserList userList = CmmUserListHelper.getUserList();
         if (userList == null) {
            return;
         }

         for (int index = 0; index < userList.getUserCount(); index++) {
            CmmUser user = userList.getUserAt(index);
            if (user != null && StringUtils.isSameString(user.getScreenName(), item.getSenderScreenName())) {
               // Role -1 and a null JID are used, so refreshCurrentItem draws a plain-name label
               // for it.
               target = new ConfChatAttendeeItem(user.getScreenName(), null, user.getNodeId(), user.getUserGUID(), -1);
               break;
            }
         }

         if (target != null) {
            this.selectedAttendee = target;
            this.refreshCurrentItem(false);
            this.setChatInputMode(0, false);
            KeyboardUtils.showSoftKeyboard(this.getActivity(), this.inputEditText);
         }
      }
   }

   /**
    * First re-enables the selector and its dropdown icon so that later branches can disable them
    * again; true also marks the buddy panel for rebuilding. A null target gets a default: node 0,
    * or node 3 inside GR, when panelists or attendees may chat with everyone, and node 1
    * otherwise. The result is saved as the last selected item and put on the send button's
    * description.
    */
   @Override
   protected void refreshCurrentItem(boolean resetPanel) {
      if (resetPanel) {
         this.buddyPanelInitialized = false;
      }

      this.currentItemView.setEnabled(true);
      this.buddyPanel.setEnabled(true);
      this.currentItemView.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.zm_dropdown), null);
      this.clearInvalidAttendee();
      if (this.selectedAttendee == null) {
         IDefaultConfContext context = ConfMeetingManager.getInstance().getConfContext();
         IDefaultConfStatus status = ConfMeetingManager.getInstance().getConfStatus();
         if (status == null) {
            return;
         }

         // For example, an attendee who is not a panelist, with privilege 1, default-chat-to 1 and
         // not in GR, gets node 0 with the everyone label; privilege 3 instead gives node 1.
         boolean panelistChatsEveryone = this.isWebinarChatSettingEnabled() && this.isPanelist
                 && status.getPanelistChatPrivilege() == 2;
         boolean attendeeChatsEveryone = this.isAttendee && context != null && status.getAttendeeChatPriviledge() == 1
                 && context.getAttendeeDefaultChatTo() == 1;
         if (!panelistChatsEveryone && !attendeeChatsEveryone) {
            this.selectedAttendee = new ConfChatAttendeeItem(this.getString(R.string.zm_webinar_txt_hosts_and_panelists_245295), null, 1L, null, -1);
         } else if (GRMgr.getInstance().isInGR()) {
            this.selectedAttendee = new ConfChatAttendeeItem(this.getString(R.string.zm_mi_everyone_chat_gr_267913), null, 3L, null, -1);
         } else {
            this.selectedAttendee = new ConfChatAttendeeItem(this.getString(ChatResourceIdHelper.getEveryoneStringRes()), null, 0L, null, -1);
         }
      }

      ViewParent parent = this.currentItemView.getParent();
      ConfChatAttendeeItem attendee = this.selectedAttendee;
      // Role 0 targets show the cc label, which joins the name with the hosts-and-panelists text;
      // once the parent has been measured, the name is shortened to fit.
      if (attendee.role == 0 && parent instanceof ViewGroup && !TextUtils.isEmpty(attendee.name)) {
         ViewGroup group = (ViewGroup)parent;
         if (group.getMeasuredWidth() > 0) {
            // Formatting the label with an empty name gives the width of its fixed text alone.
            String emptyLabel = this.getString(R.string.zm_webinar_txt_label_ccPanelist, "", this.getString(R.string.zm_webinar_txt_hosts_and_panelists_245295));
            TextPaint paint = this.currentItemView.getPaint();
            // With no paint the plain name is shown and the method returns early, skipping the
            // locks, the save and the relayout below.
            if (paint == null) {
               this.currentItemView.setText(this.selectedAttendee.name);
               this.buddyPanel.setContentDescription(this.getString(R.string.zm_webinar_txt_send_to) + this.currentItemView.getText());
               return;
            }

            float labelWidth = paint.measureText(emptyLabel);
            // For example, a 600 px parent with 20 px right padding, 60 px compound padding, a 40
            // px left edge and a 200 px label leaves 280 px for the name.
            int availableWidth = group.getMeasuredWidth() - group.getPaddingRight();
            int compoundPadding = this.currentItemView.getCompoundPaddingLeft() + this.currentItemView.getCompoundPaddingRight();
            int left = this.currentItemView.getLeft();
            // Shorten the name so the whole cc label fits into the parent's width.
            CharSequence ellipsizedName = TextUtils.ellipsize(this.selectedAttendee.name, paint, availableWidth - compoundPadding - left - labelWidth, TextUtils.TruncateAt.END);
            this.currentItemView.setText(this.getString(R.string.zm_webinar_txt_label_ccPanelist, ellipsizedName, this.getString(R.string.zm_webinar_txt_hosts_and_panelists_245295)));
         } else {
            this.currentItemView.setText(this.getString(R.string.zm_webinar_txt_label_ccPanelist, this.selectedAttendee.name, this.getString(R.string.zm_webinar_txt_hosts_and_panelists_245295)));
         }
      } else {
         ConfChatAttendeeItem current = this.selectedAttendee;
         int role = current.role;
         // Roles 1 and 2 get the direct-message prefix; other roles show the plain name, and for
         // attendees privilege 3 may lock the selector.
         if (role != 2 && role != 1) {
            if (this.isAttendee) {
               long nodeID = current.nodeID;
               // Attendees on node 0 or 3 under privilege 3 get a locked selector. A host or
               // co-host target other than node 1 is locked only when hasAttendees also returns
               // false.
               if (nodeID != 0L && nodeID != 3L) {
                  if (nodeID != 1L && ConfChatPermissionUtils.isUserHostOrCoHost(1, nodeID)) {
                     IDefaultConfStatus status = ConfMeetingManager.getInstance().getConfStatus();
                     if (status != null && status.getAttendeeChatPriviledge() == 3 && !this.hasAttendees()) {
                        this.currentItemView.setEnabled(false);
                        this.buddyPanel.setEnabled(false);
                        this.currentItemView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                     }
                  }
               } else {
                  IDefaultConfStatus status = ConfMeetingManager.getInstance().getConfStatus();
                  if (status != null && status.getAttendeeChatPriviledge() == 3) {
                     this.currentItemView.setEnabled(false);
                     this.buddyPanel.setEnabled(false);
                     this.currentItemView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                  }
               }

               if (this.inputEditText != null) {
                  this.inputEditText.setHint(this.getSendHintResId());
               }
            }

            this.currentItemView.setText(this.selectedAttendee.name);
         } else {
            SpannableStringBuilder directLabel = new SpannableStringBuilder(this.getString(R.string.zm_webinar_txt_direct_message_label_185482));
            // The span is SPAN_EXCLUSIVE_EXCLUSIVE, so the name appended next is not coloured. Only
            // the direct-message prefix shows in the warning colour.
            directLabel.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.zm_txt_warn)), 0, directLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            directLabel.append(this.selectedAttendee.name);
            this.currentItemView.setText(directLabel);
         }
      }

      this.buddyPanel.setContentDescription(this.getString(R.string.zm_webinar_txt_send_to) + this.currentItemView.getText());
      // Attendee privilege 2 always locks the selector after drawing, which undoes the re-enable
      // at the top.
      if (this.isAttendee) {
         IDefaultConfStatus status = ConfMeetingManager.getInstance().getConfStatus();
         if (status != null && status.getAttendeeChatPriviledge() == 2) {
            this.currentItemView.setEnabled(false);
            this.buddyPanel.setEnabled(false);
            this.currentItemView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
         }
      }

      // Past the early return selectedAttendee is always set, so this keeps it as the fallback for
      // onConfContextReady and gives the send button its description.
      if (this.selectedAttendee != null) {
         ConfChatAttendeeManager.getInstance().setLastSelectedItem(this.selectedAttendee);
         this.sendButton.setContentDescription(this.selectedAttendee.getSendContentDescription(this.getActivity()));
      }

      // The label width may have changed, so the parent is laid out and redrawn.
      if (parent instanceof ViewGroup) {
         ViewGroup group = (ViewGroup)parent;
         group.requestLayout();
         group.invalidate();
      }
   }
}
