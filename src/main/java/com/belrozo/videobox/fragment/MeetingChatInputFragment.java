/*
 * Provides the meeting-chat variant of the chat input panel. It tracks which meeting participant a
 * message goes to, checks silent mode, chat privileges and data-loss-prevention (DLP) results, and
 * turns typed text, photos, videos and files into SendMessageParamBean requests for the messenger.
 * Text sends run through sendTextWithListener, which may stop at a DLP dialog, and then through
 * the private sendTextMessage, which builds mentions, reply data, font styles and the chat message
 * type from selectedAttendee. Attachment sends fan out from checkAttachmentsAndSend to photo, file
 * and cloud paths, some of which copy or compress files on an IO thread before sending on the main
 * thread. A static nested listener, registered in onViewCreated and removed in onDestroyView,
 * forwards conference status, user join and leave, and message deletion events back into the
 * fragment. Subclasses supply the recipient label refresh, send-result handling and input-state
 * refresh through abstract hooks.
 */
package com.belrozo.videobox.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrozo.cmmlib.AppUtil;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.CmmUserList;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.gr.GRMgr;
import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfStatus;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.ZMsgProtos;
import com.belrozo.videobox.ptapp.ZoomMessengerUIListenerMgr;
import com.belrozo.videobox.ptapp.mm.EmbeddedFileIntegrationMgr;
import com.belrozo.videobox.ptapp.mm.MentionGroupMgr;
import com.belrozo.videobox.ptapp.mm.SendMessageParamBean;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.util.TextCommandHelper;
import com.belrozo.videobox.util.ZMActionMsgUtil;
import com.belrozo.videobox.view.CommandEditText;
import com.belrozo.videobox.view.ConfChatAttendeeItem;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.MMThreadsRecyclerView;
import com.belrozo.videobox.view.mm.sticker.StickerInputView;
import com.belrozo.videobox.viewmodel.MMThreadsFragmentViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import us.zoom.core.data.FileInfo;
import us.zoom.core.event.EventAction;
import us.zoom.core.event.IUIElement;
import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.storage.PreferenceUtil;
import us.zoom.libtools.utils.ZmMimeTypeUtils;
import us.zoom.proguard.ActivityCheckUtils;
import us.zoom.proguard.AlertDialogHelper;
import us.zoom.proguard.AlertUtils;
import us.zoom.proguard.AttendeePickerHelper;
import us.zoom.proguard.BuddyDisplayUtils;
import us.zoom.proguard.ChatMessageDeletedEvent;
import us.zoom.proguard.ChatResourceIdHelper;
import us.zoom.proguard.ChatSessionUtils;
import us.zoom.proguard.CmmSelfUserHelper;
import us.zoom.proguard.CmmUserListHelper;
import us.zoom.proguard.CollectionUtils;
import us.zoom.proguard.ConfChatMessage;
import us.zoom.proguard.ConfChatPermissionUtils;
import us.zoom.proguard.ConfInstHandle;
import us.zoom.proguard.ConfMeetingManager;
import us.zoom.proguard.ConfStatusEvent;
import us.zoom.proguard.ConfUICommand;
import us.zoom.proguard.ConfUIListenerManager;
import us.zoom.proguard.ConfUIProxy;
import us.zoom.proguard.ConfUiModeHelper;
import us.zoom.proguard.ConfUserEvent;
import us.zoom.proguard.ContactUtil;
import us.zoom.proguard.ContextMenuAdapter;
import us.zoom.proguard.ContextMenuClickListener;
import us.zoom.proguard.ContextMenuDialogs;
import us.zoom.proguard.DialogTitleHelper;
import us.zoom.proguard.DlpPolicyUtils;
import us.zoom.proguard.ErrorDialogFragment;
import us.zoom.proguard.ExceptionReporter;
import us.zoom.proguard.FileCopyUtils;
import us.zoom.proguard.FilePathUtils;
import us.zoom.proguard.FileSizeLimiter;
import us.zoom.proguard.FontStyleUtils;
import us.zoom.proguard.ImageFileUtil;
import us.zoom.proguard.KeyboardUtils;
import us.zoom.proguard.LegalNoticeDialogHelper;
import us.zoom.proguard.ListUtils;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.SelfEmojiInfo;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ToastHelper;
import us.zoom.proguard.UriFileUtils;
import us.zoom.proguard.VideoThumbnailUtils;
import us.zoom.proguard.WebinarRoleHelper;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.uicommon.widget.view.ZmLegelNoticeQuestionPanel;
import us.zoom.videomeetings.R;

public abstract class MeetingChatInputFragment extends MMChatInputFragment {

  /**
   * Request code passed to AttendeePickerHelper in onClick and matched again in onActivityResult
   * to read the picked attendee.
   */
  private static final int REQUEST_PICK_ATTENDEE = 10;

  /**
   * Current chat recipient. A non-empty guid means one specific participant; otherwise nodeID
   * decides, with 2L and 3L checked as special targets in the send, photo and cleanup paths, and
   * other values falling back to chat message type 0.
   */
  @Nullable
  protected ConfChatAttendeeItem selectedAttendee;
  /**
   * When true, being in silent mode hides the sticker button and forces the reply-only input
   * state.
   */
  protected boolean silentBlocksSend = true;
  @Nullable
  protected TextView currentItemView;
  @Nullable
  protected View buddyPanel;
  @Nullable
  protected ZmLegelNoticeQuestionPanel legalNoticePanel;
  @Nullable
  protected View disabledAlertView;
  @Nullable
  protected TextView disabledAlertText;
  /**
   * Copied from the relayout flag of the last updateHintViews call.
   */
  protected boolean shouldRelayout = true;
  /**
   * Set after the first layout pass of the buddy panel, so refreshCurrentItem(true) runs only on
   * that first pass while the flag stays set.
   */
  protected boolean buddyPanelInitialized = false;
  private static final String LOG_TAG = "ZmMeetingChatInputFragment";

  /**
   * Command types this fragment subscribes to. The same set is passed to both addListener and
   * removeListener, so registration and removal match.
   */
  private static final HashSet<ZmConfUICmdType> UI_COMMAND_TYPES = new HashSet<>();

  /**
   * Created once and kept across view recreation; onViewCreated points it back at this fragment
   * instead of making a new one.
   */
  @Nullable
  private MeetingChatUiListener uiCommandHandler;
  
  /**
   * Opens the legal notice dialog under id 3 only when both notice ids from ConfUiModeHelper are
   * non-zero. With no host activity or a zero id, nothing is shown.
   */
  private void showLegalNoticeDialog() {
    FragmentActivity fragmentActivity = getActivity();
    if (fragmentActivity == null) {
      return;
    }
    int[] legalNoticeType = ConfUiModeHelper.getLegalNoticeIds();
    if (legalNoticeType[0] == 0 || legalNoticeType[1] == 0) {
      return;
    }
    LegalNoticeDialogHelper.show(fragmentActivity.getSupportFragmentManager(), 3, legalNoticeType[0], legalNoticeType[1]);
  }

  static {
    // Filled once at class load, before any instance registers the listener.
    UI_COMMAND_TYPES.add(ZmConfUICmdType.CONF_CMD_STATUS_CHANGED);
    UI_COMMAND_TYPES.add(ZmConfUICmdType.CHAT_MESSAGE_DELETED);
    UI_COMMAND_TYPES.add(ZmConfUICmdType.USER_EVENTS);
    UI_COMMAND_TYPES.add(ZmConfUICmdType.USER_STATUS_CHANGED);
    UI_COMMAND_TYPES.add(ZmConfUICmdType.ON_JOIN_LEAVE_BACKSTAGE_RESULT);
  }

  /**
   * Picks a recipient from findDefaultAttendee. With no host or co-host present, it falls back to
   * an Everyone item with nodeID 0 and a null guid, which the send paths treat as no specific
   * participant.
   */
  protected void resetSelectedAttendee() {
    CmmUser attende = findDefaultAttendee();
    if (attende != null) {
      selectedAttendee = new ConfChatAttendeeItem(attende.getScreenName(),
          null, attende.getNodeId(), attende.getUserGUID(), -1);
    } else {
      selectedAttendee = new ConfChatAttendeeItem(getString(ChatResourceIdHelper.getEveryoneStringRes()),
          null, 0L, null, -1);
    }
  }
  
  /**
   * Re-resolves the selected participant by guid, because the node id can change while the guid
   * stays the same. Example: the selected user rejoins and gets a new node id; the lookup finds
   * them by guid, the stored nodeID differs, so a fresh item is built and the label is refreshed.
   * Items with no guid, and users no longer in the list, are left alone.
   */
  private void refreshSelectedAttendee() {
    if (selectedAttendee == null || StringUtils.isEmptyOrNull(selectedAttendee.guid)) {
      return;
    }
    CmmUserList userList = CmmUserListHelper.getUserList();
    if (userList == null) {
      return;
    }
    CmmUser user = userList.getUserByGuid(selectedAttendee.guid);
    if (user == null) {
      return;
    }
    long nodeId = user.getNodeId();
    if (selectedAttendee.nodeID != nodeId) {
      selectedAttendee = new ConfChatAttendeeItem(user.getScreenName(),
          null, user.getNodeId(), user.getUserGUID(), -1);
      refreshCurrentItem(false);
    }
  }
  
  /**
   * Re-shows the legal notice dialog only if one with id 3 is already on screen, so a notice
   * change updates an open dialog without opening a new one.
   */
  private void refreshLegalNoticeDialog() {
    if (getActivity() == null) {
      return;
    }
    if (LegalNoticeDialogHelper.find(getActivity().getSupportFragmentManager(), 3) == null) {
      return;
    }
    showLegalNoticeDialog();
  }
  
  /**
   * A zero first notice id hides the panel; otherwise the panel shows that notice. Only the first
   * id matters here, unlike showLegalNoticeDialog, which needs both.
   */
  private void updateLegalNotice() {
    if (legalNoticePanel == null) {
      return;
    }
    int[] legalNoticeType = ConfUiModeHelper.getLegalNoticeIds();
    if (legalNoticeType[0] == 0) {
      legalNoticePanel.setVisibility(View.GONE);
      return;
    }
    legalNoticePanel.showNotice(legalNoticeType[0]);
  }

  /**
   * Returns true as soon as ConfChatPermissionUtils.isAttendee(1, nodeId) holds for one user in
   * the list. A missing or empty list gives false.
   */
  protected boolean hasAttendees() {
    CmmUserList userList = CmmUserListHelper.getUserList();
    if (userList == null) {
      return false;
    }
    int count = userList.getUserCount();
    if (count > 0) {
      for (int i = 0; i < count; i++) {
        CmmUser user = userList.getUserAt(i);
        if (user != null && ConfChatPermissionUtils.isAttendee(1, user.getNodeId())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Chooses who gets messages by default. The current selection is kept if it is still a co-host.
   * Otherwise the first host in list order wins at once, and failing that the last co-host seen in
   * the scan, since defaultUser is overwritten for each one. Example: a list of co-host A then
   * co-host B with no host returns B. A missing user list returns null.
   */
  @Nullable
  protected CmmUser findDefaultAttendee() {
    CmmUserList userList = CmmUserListHelper.getUserList();
    if (userList == null) {
      return null;
    }
    if (selectedAttendee != null) {
      CmmUser user = userList.getUserById(selectedAttendee.nodeID);
      if (user != null && ConfChatPermissionUtils.isCoHost(1, selectedAttendee.nodeID)) {
        return user;
      }
    }
    int count = userList.getUserCount();
    CmmUser defaultUser = null;
    if (count > 0) {
      for (int i = 0; i < count; i++) {
        CmmUser user = userList.getUserAt(i);
        if (user != null) {
          if (ConfChatPermissionUtils.isHost(1, user.getNodeId())) {
            return user;
          } else if (ConfChatPermissionUtils.isCoHost(1, user.getNodeId())) {
            defaultUser = user;
          }
        }
      }
    }
    return defaultUser;
  }

  /**
   * Shows a menu of file sources. A selected participant in silent mode blocks the menu with a
   * toast, and checkSendable(true) must pass before anything else happens.
   */
  @Override
  protected void onClickBtnSendFile() {
    if (selectedAttendee != null && !TextUtils.isEmpty(selectedAttendee.guid)) {
      CmmUserList userList = CmmUserListHelper.getUserList();
      if (userList != null && selectedAttendee.guid != null) {
        CmmUser user = userList.getUserByGuid(selectedAttendee.guid);
        if (user != null && user.inSilentMode()) {
          ToastHelper.show(getString(R.string.zm_meeting_txt_wr_msg_file_tip_429180), 1);
          return;
        }
      }
    }

    if (!checkSendable(true)) {
      return;
    }

    ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
    if (zoomMessenger == null) {
      return;
    }
    if (getActivity() == null) {
      return;
    }
    if (!(getActivity() instanceof ZMActivity)) {
      ExceptionReporter.report(new ClassCastException("ZmMeetingChatInputFragment-> onClickBtnSendFile: " + getActivity()));
      return;
    }
    ZMActivity zmActivity = (ZMActivity) getActivity();
    FragmentManager fm = getFragmentManager();
    if (fm == null) {
      return;
    }
    // The all-files entry is added first without condition. File integrations are added only when
    // the messenger reports some and the activity supports them; type 1 entries and types that
    // createShareItem does not map are skipped. Everything is then ordered by MenuItemComparator.
    List<ShareMenuItem> menuItems = new ArrayList<>();
    menuItems.add(new ShareMenuItem(getString(R.string.zm_btn_share_all_file), 0, 0));
    IMProtos.FileIntegrations fileIntegrationsList = zoomMessenger.getListForFileIntegrationShare();
    if (fileIntegrationsList != null && fileIntegrationsList.getDataCount() > 0
        && MMChatInputFragment.isFileIntegrationAvailable(zmActivity)) {
      for (IMProtos.FileIntegrationData fid : fileIntegrationsList.getDataList()) {
        if (fid.getType() == 1) {
          continue;
        }
        ShareMenuItem item = createShareItem(fid.getType());
        if (item == null) {
          continue;
        }
        menuItems.add(item);
      }
    }
    Collections.sort(menuItems, new MenuItemComparator());
    final ContextMenuAdapter<ShareMenuItem> menuAdapter = new ContextMenuAdapter<>(zmActivity);
    menuAdapter.addAll(menuItems);
    new ContextMenuDialogs.ContextMenuBuilder(zmActivity)
        .setTitleView(DialogTitleHelper.createTitleView(zmActivity, null, getString(R.string.zm_lbl_content_send_a_file_256640)))
         .setAdapter(menuAdapter, new ContextMenuClickListener() {
           @Override
           public void onContextMenuClick(View v, int which) {
             // The item is read back from the adapter by position; a null item at that position is
             // ignored.
             ShareMenuItem item = menuAdapter.getItem(which);
             if (item == null) {
               return;
             }
             handleShareItem(item);
           }
         })
        .build()
        .show(fm);
  }

  /**
   * Works like onClickBtnSendFile, but also refuses when the target is nodeID 2L with no guid. For
   * session type 0 it defers to fileStorageViewModel before opening the picker.
   */
  @Override
  protected void onClickBtnSendPhoto() {
    if (selectedAttendee != null && !TextUtils.isEmpty(selectedAttendee.guid)) {
      CmmUserList userList = CmmUserListHelper.getUserList();
      if (userList != null && selectedAttendee.guid != null) {
        CmmUser user = userList.getUserByGuid(selectedAttendee.guid);
        if (user != null && user.inSilentMode()) {
          ToastHelper.show(getString(R.string.zm_meeting_txt_wr_msg_file_tip_429180), 1);
          return;
        }
      }
    } else if (selectedAttendee != null && selectedAttendee.nodeID == 2L) {
      ToastHelper.show(getString(R.string.zm_meeting_txt_wr_msg_file_tip_429180), 1);
      return;
    }

    if (!checkSendable(true)) {
      return;
    }

    if (getSessionType() == 0) {
      if (this.fileStorageViewModel != null && !this.fileStorageViewModel.isSendPhotoAllowed()) {
        return;
      }
    }

    // Below API 23, permissions are granted at install time. Reading storage is declared up to
    // API 32; the picker needs no permission after.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ||
        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
      openPhotoPicker();
    } else {
      zm_requestPermissions(
          new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
          7001);
    }
  }

  /**
   * Uses the selected recipient's name in the toast, or an empty name when no one is selected.
   * Nothing is shown once the fragment has no context.
   */
  protected void showNoPermissionTip() {
    String name = selectedAttendee != null ? selectedAttendee.name : "";
    if (getContext() != null) {
      ToastHelper.showWithGravity(getString(R.string.zm_webinar_msg_no_permisson_11380, name), Toast.LENGTH_LONG, Gravity.CENTER);
    }
  }

  /**
   * Only when isAllowAttendeeOrWaitingRoomerChat() holds does the input go back to mode 0. That
   * also closes the sticker panel through setChatInputMode.
   */
  @Override
  public void resetInputMode() {
    if (ConfMeetingManager.getInstance().getDefaultConfInst().isAllowAttendeeOrWaitingRoomerChat()) {
      inputMode = 0;
      setChatInputMode(0, false);
    }
  }

  /**
   * Fixed at 2 for this class. onClickBtnSendPhoto compares it with 0 to decide whether the file
   * storage check applies.
   */
  @Override
  public int getSessionType() {
    return 2;
  }

  @Override
  public void refreshInputPanel() {
  }

  /**
   * Stickers are off while the user is in silent mode with silentBlocksSend set, and whenever
   * isInputBlocked() is true.
   */
  @Override
  protected boolean isStickerEnabled() {
    CmmUser self = CmmSelfUserHelper.getMyself();
    if (self != null && self.inSilentMode() && silentBlocksSend) {
      return false;
    }
    return !isInputBlocked();
  }

  @Override
  protected boolean hasExtraInputActions() {
    return false;
  }

  @Override
  public void updateBuddyState() {
  }

  @Override
  public void updateE2EState() {
  }

  /**
   * Reply-only is forced by silent mode when silentBlocksSend is set. Otherwise it holds only when
   * the contact is not restricted and a reply message was loaded.
   */
  @Override
  protected boolean shouldShowReplyOnly() {
    CmmUser self = CmmSelfUserHelper.getMyself();
    if (self != null && self.inSilentMode() && silentBlocksSend) {
      return true;
    }

    return !(isContactRestricted() || !hasReplyMessage);
  }

  /**
   * The button is visible only for announcement input that also passes isStickerEnabled. INVISIBLE
   * rather than GONE keeps its space in the layout.
   */
  @Override
  protected void updateStickerButtonVisibility(boolean announceMessage) {
    stickerButton.setVisibility((announceMessage && isStickerEnabled()) ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Visible only while the sticker panel is open and stickers are allowed; in every other case the
   * button stays INVISIBLE.
   */
  @Override
  protected void updateStickerButton() {
    if (isInputBlocked() || !isStickerEnabled()) {
      stickerButton.setVisibility(View.INVISIBLE);
    } else {
      if (stickerInputView != null && stickerInputView.isInputVisible()) {
        stickerButton.setVisibility(View.VISIBLE);
      } else {
        stickerButton.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Opens the keyboard only when chat is neither off nor disabled, and the attendee chat privilege
   * is not 4 unless the user has the host role. A null status skips the privilege check.
   */
  @Override
  public void tryShowKeyboard() {
    boolean enableTextSending = !ConfUiModeHelper.isChatOff();
    boolean canShow = ConfUiModeHelper.isChatDisabled() ? false : enableTextSending;
    IDefaultConfStatus status = ConfMeetingManager.getInstance().getConfStatus();
    if ((status == null || status.getAttendeeChatPriviledge() != 4 || ConfChatPermissionUtils.isHostRole())
        ? canShow : false) {
      KeyboardUtils.showSoftKeyboard(getActivity(), inputEditText);
    }
  }

  /**
   * Uses the same gate as tryShowKeyboard, but only sets showKeyboardOnResume so the keyboard
   * opens later, on resume.
   */
  @Override
  public void requestKeyboardOnResume() {
    boolean enableTextSending = !ConfUiModeHelper.isChatOff();
    boolean canShow = ConfUiModeHelper.isChatDisabled() ? false : enableTextSending;
    IDefaultConfStatus status = ConfMeetingManager.getInstance().getConfStatus();
    if ((status == null || status.getAttendeeChatPriviledge() != 4 || ConfChatPermissionUtils.isHostRole())
        ? canShow : false) {
      showKeyboardOnResume = true;
    }
  }

  /**
   * Called from the nested listener for user statuses 1, 50 and 51.
   */
  protected abstract void refreshWebinarState();

  /**
   * Empty by default; it runs as a deferred task when users join a webinar.
   */
  protected void refreshWebinarCurrentItem() {}

  /**
   * Called after user-left events, for status events 30, 31 and 186, and from the chat-disable and
   * E2EE archive tasks.
   */
  protected abstract void refreshChatInputState();

  @Override
  public void updateUI() {
  }

  /**
   * Restricted when chat is off for the messenger, unless the buddy is a room contact. A null
   * buddyInfo counts as restricted in that case.
   */
  @Override
  public boolean isContactRestricted() {
    if (!MessengerProvider.isChatEnabled()) {
      if (this.buddyInfo == null || !this.buddyInfo.isZoomRoomContact()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Any focus change, gained or lost, closes the sticker panel.
   */
  @Override
  protected void onInputFocusChanged(boolean focused) {
    StickerInputView view = stickerInputView;
    if (view != null) {
      view.setInputVisible(false);
    }
  }

  /**
   * Both the buddy panel and the current-item label open the attendee picker. The result comes
   * back through onActivityResult with REQUEST_PICK_ATTENDEE.
   */
  @Override
  public void onClick(View v) {
    super.onClick(v);
    int id = v.getId();
    if (id == R.id.panelLegelNotice) {
      showLegalNoticeDialog();
    } else if (id == R.id.chatBuddyPanel
               || id == R.id.txtCurrentItem) {
      AttendeePickerHelper.show(this, ZmContextGroupSessionType.CONF_NORMAL, REQUEST_PICK_ATTENDEE);
    }
  }

  /**
   * Restores the session from the arguments sessionId, isAnnounceMent and threadId. Each missing
   * piece (arguments, session id, messenger, session) ends setup early, so initSession, the GIF
   * fetch and callback registration then do not run.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments == null) {
      return;
    }
    sessionId = arguments.getString("sessionId");
    isAnnouncement = arguments.getBoolean("isAnnounceMent");
    if (TextUtils.isEmpty(sessionId)) {
      return;
    }
    String threadId = arguments.getString("threadId");
    ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
    if (zoomMessenger == null) {
      return;
    }
    ZoomChatSession session = zoomMessenger.getSessionById(sessionId);
    if (session == null) {
      return;
    }
    // A threadId turns this input into a reply: the thread's root message becomes replyMessage and
    // hasReplyMessage is set. That later drives reply-only mode and the reply fields on every
    // send.
    if (!TextUtils.isEmpty(threadId)) {
      ZoomBuddy myself = zoomMessenger.getMyself();
      if (myself == null) {
        return;
      }
      ZoomMessage message = session.getMessageById(threadId);
      if (message != null) {
        boolean isMine = TextUtils.equals(message.getSenderID(), myself.getJid());
        replyMessage = MMMessageItem.fromZoomMessage(message, sessionId, zoomMessenger, isGroupChat, isMine,
            getContext(), buddyInfo, null);
        if (replyMessage != null) {
          hasReplyMessage = true;
        }
      }
    }
    initSession(sessionId, session.isGroup(), ChatSessionUtils.getSessionState(sessionId));
    // Cached GIF ids fill the sticker view at once; with none cached, a fetch for the session is
    // requested instead.
    List<String> giphyIds = zoomMessenger.checkIfNeedUpdateHotGiphyInfo();
    if (giphyIds != null && !giphyIds.isEmpty()) {
      StickerInputView view = stickerInputView;
      if (view != null) {
        view.setGifs(0, "", giphyIds, "", sessionId);
      }
    } else {
      zoomMessenger.getHotGiphyInfo(sessionId, 8);
    }
    // Registers chatCallback under this session's key.
    ChatPanelHelper.register(getSessionKey(), chatCallback);
    updateInputHint();
    if (hasReplyMessage) {
      EditText editText = inputEditText;
      if (editText != null) {
        editText.requestFocus();
      }
    }
    // onDraftLoaded compares against sessionId and replyMessage, which are both set above.
    restoreDraft();
  }

  /**
   * Reads the picked ConfChatAttendeeItem from the EXTRA_WEBINAR_BUDDY extra and hides the
   * disabled alert when one arrives.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The current item is refreshed even when no attendee came back.
    if (requestCode == REQUEST_PICK_ATTENDEE && resultCode == Activity.RESULT_OK && data != null) {
      ConfChatAttendeeItem attendee = (ConfChatAttendeeItem) data
          .getSerializableExtra("EXTRA_WEBINAR_BUDDY");
      if (attendee != null) {
        selectedAttendee = attendee;
        disabledAlertView.setVisibility(View.GONE);
      }
      refreshCurrentItem(false);
    }
  }

  /**
   * Removes the listener with the same command set it was added with, before the base view
   * teardown runs.
   */
  @Override
  public void onDestroyView() {
    MeetingChatUiListener listener = uiCommandHandler;
    if (listener != null) {
      ConfUIListenerManager.removeListener(this, ZmUISessionType.Dialog, listener, UI_COMMAND_TYPES, true);
    }
    super.onDestroyView();
  }

  /**
   * Registers the listener for dialog-scoped UI events. On a recreated view the existing listener
   * is retargeted rather than replaced, so one proxy instance serves the fragment across views.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    MeetingChatUiListener listener = uiCommandHandler;
    if (listener == null) {
      uiCommandHandler = new MeetingChatUiListener(this);
    } else {
      listener.setTarget(this);
    }
    ConfUIListenerManager.addListener(this, ZmUISessionType.Dialog, uiCommandHandler, UI_COMMAND_TYPES);
  }

  /**
   * The edit text's parent becomes normalInputView; the hint views are then built with relayout on
   * and the buddy panel included.
   */
  @Override
  protected void initViews(View rootView) {
    normalInputView = (View) inputEditText.getParent();
    updateHintViews((ViewGroup) rootView, true, true);
  }

  /**
   * Builds the stack above the input: the buddy panel is inserted at index 0, then the disabled
   * alert bar and the legal notice panel are appended after the existing children. With
   * needBuddyPanel false, the whole panel is hidden instead and nothing is inflated.
   */
  @Override
  protected void updateHintViews(ViewGroup panel, final boolean relayout, boolean needBuddyPanel) {
    if (panel == null) {
      return;
    }
    if (!needBuddyPanel) {
      panel.setVisibility(View.GONE);
      return;
    }

    View contentView = LayoutInflater.from(getContext()).inflate(
        R.layout.zm_meeting_channel_buddy, null);
    buddyPanel = contentView.findViewById(R.id.chatBuddyPanel);
    currentItemView = contentView.findViewById(R.id.txtCurrentItem);
    currentItemView.setTextColor(getResources().getColorStateList(R.color.zm_button_text_no_disable));
    panel.addView(contentView, 0);
    currentItemView.setOnClickListener(this);
    buddyPanel.setOnClickListener(this);

    View disabledAlertBar = LayoutInflater.from(getContext()).inflate(R.layout.zm_meeting_disabled_alert_view, null);
    disabledAlertView = disabledAlertBar.findViewById(R.id.llDisabledAlert);
    disabledAlertText = disabledAlertBar.findViewById(R.id.txtDisabledAlert);
    panel.addView(disabledAlertBar);

    View legelNoticeView = LayoutInflater.from(getContext()).inflate(R.layout.zm_meeting_legel_notice_question_view, null);
    legalNoticePanel = legelNoticeView.findViewById(R.id.panelLegelNotice);
    if(legalNoticePanel != null) {
      updateLegalNotice();
      legalNoticePanel.setOnClickListener(this);
    }
    panel.addView(legelNoticeView);
    
    shouldRelayout = relayout;
    // Runs on every layout of the buddy panel. The first pass sets the recipient label with
    // autoSwitched true. When relayout is false, each pass also disables the picker, removes the
    // label's drawables and greys its text.
    buddyPanel.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        if (!buddyPanelInitialized) {
          refreshCurrentItem(true);
          buddyPanelInitialized = true;
        }
        if (!relayout) {
            currentItemView.setEnabled(false);
            buddyPanel.setEnabled(false);
            currentItemView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            currentItemView.setTextColor(getResources().getColorStateList(R.color.zm_ui_kit_color_gray_747487));
        }
    });

    // Subclasses get onConfContextReady only when a conference context exists at this point.
    IDefaultConfContext context = ConfMeetingManager.getInstance().getConfContext();
    if (context == null) {
      return;
    }
    onConfContextReady(context);
  }

  abstract void onConfContextReady(IDefaultConfContext context);

  /**
   * Files from the base class go through the same path dispatch as photo picker results.
   */
  @Override
  void sendFiles(List<String> list, boolean sendAsFile) {
    onResultChoosePhoto(list, sendAsFile);
  }

  /**
   * Sends one picture. For an existing file, checks run in order: GIFs over 8388608 bytes (8 MiB)
   * are refused, then the file type restriction for the extension and peer, then the size limit.
   * The external limit applies only in a one-to-one chat with an external buddy. A missing file
   * skips these checks and goes on to the messenger.
   */
  @Override
  public void sendImage(@NonNull String filePath, boolean sendAsFile) {
    if (!canSendMessage()) {
      return;
    }
    if (getContext() == null) {
      return;
    }

    ZMLog.d(LOG_TAG, "sendImage, filePath=%s", filePath);
    if (StringUtils.isEmptyOrNull(filePath)) {
      ZMLog.e(LOG_TAG, "sendImage, failed");
      return;
    }

    ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
    if (zoomMessenger == null) {
      return;
    }

    String mimeType = ImageFileUtil.getMimeType(filePath);
    File file = new File(filePath);
    if (file.exists() && file.isFile()) {
      if ("image/gif".equals(mimeType)) {
        if (file.length() > 8388608L) {
          AlertUtils.showAlert(getActivity(), null, getString(R.string.zm_msg_img_too_large));
          return;
        }
      }
      String fileExtension = UriFileUtils.getFileExtension(file.getName());
      String buddyJid = "";
      String checkedExtension = fileExtension != null ? UriFileUtils.getFileExtension(file.getName()) : "";
      FragmentActivity activity = getActivity();
      if (!isGroupChat) {
        if (this.buddyInfo != null) {
          buddyJid = this.buddyInfo.getJid();
        }
      }
      if (!ContactUtil.checkFileTypeRestriction(activity, checkedExtension, buddyJid)) {
        return;
      }

      if (isGroupChat || buddyInfo == null || !buddyInfo.isExternalUser()) {
        if (!FileSizeLimiter.isWithinLimit(file.length())){
          ContactUtil.showFileSizeAlert(getActivity());
          return;
        }
      } else {
        if (!FileSizeLimiter.isWithinExternalLimit(file.length())){
          ContactUtil.showExternalFileSizeAlert(getActivity());
          return;
        }
      }
    }

    String inviteUserId = null;

    // These recipient rules are shared with sendFileMessage. A guid whose user is found makes a
    // direct message to that user's jid with chat type 3. nodeID 2L without a guid gives type 4,
    // and anything else gives type 0. A guid whose user or messenger lookup fails leaves the chat
    // type unset.
    SendMessageParamBean sendMessageParamBean = new SendMessageParamBean();
    sendMessageParamBean.setUseeMeetChat(true);
    if (selectedAttendee != null && !TextUtils.isEmpty(selectedAttendee.guid)) {
      CmmUserList userList = CmmUserListHelper.getUserList();
      if (userList != null && selectedAttendee.guid != null) {
        CmmUser user = userList.getUserByGuid(selectedAttendee.guid);
        ZoomMessenger local_zoomMessenger = MessengerProvider.getZoomMessenger();
        if (local_zoomMessenger != null && user != null) {
          inviteUserId = local_zoomMessenger.getZoomMeetUserJid(
              user.getConfUserID());
          sendMessageParamBean.setDirectMsgRecvJid(inviteUserId);
          sendMessageParamBean.setChatMsgType(3);
        }
      }
    } else if (selectedAttendee != null && selectedAttendee.nodeID == 2L) {
      sendMessageParamBean.setChatMsgType(4);
    } else {
      sendMessageParamBean.setChatMsgType(0);
    }
    // Sub type is 1 without a reply message and 2 with one, matching the CommentInfo added below.
    sendMessageParamBean.setMsgSubType(replyMessage == null ? 1 : 2);
    sendMessageParamBean.setE2E(e2eEnabled);
    sendMessageParamBean.setSessionID(sessionId);
    sendMessageParamBean.setFile(filePath);
    sendMessageParamBean.setE2EMessageFakeBody(getString(R.string.zm_msg_e2e_fake_message));


    if (replyMessage != null) {
      ZMsgProtos.CommentInfo.Builder builder = ZMsgProtos.CommentInfo.newBuilder();
      builder.setThrId(replyMessage.messageId);
      builder.setThrTime(replyMessage.serverSideTime);
      builder.setThrOwnerJid(replyMessage.senderId);
      sendMessageParamBean.setCommentInfo(builder.build());
    }

    sendMessageParamBean.setMyNote(myNote);

    // Message type follows the MIME type: GIF gives 6, PNG gives 5, anything else gives 1.
    if ("image/gif".equals(mimeType)) {
      sendMessageParamBean.setMsgType(6);
    } else if ("image/png".equals(mimeType)) {
      sendMessageParamBean.setMsgType(5);
    } else {
      sendMessageParamBean.setMsgType(1);
    }

    // With file integration enabled and sendAsFile false, the picture is sent instead as a share
    // notice with message type 15. If the integration root node is not cached yet, it is requested
    // and this send is dropped rather than queued.
    if (!sendAsFile && fileStorageViewModel != null && fileStorageViewModel.isFileIntegrationEnabled(sessionId)) {
      EmbeddedFileIntegrationMgr fileIntegrationMgr = MessengerProvider.getEmbeddedFileIntegrationMgr();
      if (fileIntegrationMgr == null || StringUtils.isEmptyOrNull(sessionId)) {
        return;
      }
      if (fileIntegrationMgr.getRootNodeInfoFromCache(sessionId) == null) {
        fileIntegrationMgr.getRootNodeInfo(sessionId);
        return;
      }

      ZoomBuddy myself = zoomMessenger.getMyself();
      if (myself == null) {
        return;
      }

      String buddyName = BuddyDisplayUtils.getDisplayName(myself, null);
      String msgToSend = getString(R.string.zm_msg_share_file_unsupported_68764, buddyName,
              getTimeLimitText(5), getString(R.string.zm_app_name));
      // Share type is 5 when groupFileStorageType returns 2, otherwise 4.
      int shareType = zoomMessenger.groupFileStorageType(sessionId) == 2 ? 5 : 4;
      sendMessageParamBean.setBody(msgToSend);
      ZMsgProtos.FileIntegrationShareInfo fileIntegrationShareInfo = ZMsgProtos.FileIntegrationShareInfo
              .newBuilder().setThirdFileStorage(true)
              .setType(shareType)
              .setFileSize((int) file.length())
              .setFileName(file.getName())
              .build();
      sendMessageParamBean.setMsgType(15);
      sendMessageParamBean.setFileIntegrationInfo(fileIntegrationShareInfo);

    }

    // A non-empty message id means the messenger accepted the message. Only then is the listener
    // told; onSendResult reports either outcome.
    String msgID = zoomMessenger.sendMessage(sendMessageParamBean, true);

    ZMLog.i(LOG_TAG, "sendImage, sendPicture msgId=%s", msgID);

    if (!StringUtils.isEmptyOrNull(msgID)) {// success
      if (chatInputListener != null) {
        chatInputListener.onMessageSent(sessionId, msgID);
      }

      onSendResult(true);
    } else {
      onSendResult(false);
    }
  }

  /**
   * Sends one file, attaching a video thumbnail when one can be made.
   */
  @Override
  public void sendFileMessage(@NonNull String filePath, @NonNull String fileName, long fileSize) {
    if (!canSendMessage()) {
      return;
    }

    ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
    if (StringUtils.isEmptyOrNull(sessionId) || zoomMessenger == null) {
      return;
    }


    // The size is later cast to int for the integration info, so sizes at or above
    // Integer.MAX_VALUE are dropped here with no message.
    if (fileSize >= Integer.MAX_VALUE) {
      return;
    }

    ZoomBuddy myself = zoomMessenger.getMyself();
    if(null == myself) {
      return;
    }
    // 30 MiB in bytes; larger videos are sent without a preview.
    final long VIDEO_MAX_SIZE = 30 * 1024 * 1024;
    String previewPath = "";
    int width = 0;
    int height = 0;

    // For previewable video files up to that size, a JPEG thumbnail is written to a temp path with
    // arguments 420, 320 and 80. On failure previewPath is reset to empty, so no preview is
    // attached.
    boolean isMedia = isPreviewable(filePath);
    if (isMedia) {
      ZmMimeTypeUtils.MimeTypeInfo mimeTypeInfo = ZmMimeTypeUtils.getMimeTypeInfo(filePath);
      if (mimeTypeInfo != null && !StringUtils.isEmptyOrNull(mimeTypeInfo.mimeType)
          && mimeTypeInfo.mimeType.startsWith("video/")) {
        File fileSrc = new File(filePath);
        if (fileSrc.length() <= VIDEO_MAX_SIZE) {
          previewPath = UriFileUtils.createTempPath(VideoBoxApplication.getNonNullInstance(), "preview", null, "jpg");
          if (VideoThumbnailUtils.createThumbnail(filePath, previewPath, 420, 320, 80)) {
            // inJustDecodeBounds reads only the image header, giving the thumbnail's width and
            // height without loading its pixels.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;
            BitmapFactory.decodeFile(previewPath, opts);
            width = opts.outWidth;
            height = opts.outHeight;
          } else {
            previewPath = "";
          }
        }
      }
    }

    SendMessageParamBean sendMessageParamBean = new SendMessageParamBean();
    sendMessageParamBean.setUseeMeetChat(true);

    String inviteUserId = null;
    if (selectedAttendee != null && !TextUtils.isEmpty(selectedAttendee.guid)) {
      CmmUserList userList = CmmUserListHelper.getUserList();
      if (userList != null && selectedAttendee.guid != null) {
        CmmUser user = userList.getUserByGuid(selectedAttendee.guid);
        ZoomMessenger local_zoomMessenger = MessengerProvider.getZoomMessenger();
        if (local_zoomMessenger != null && user != null) {
          inviteUserId = local_zoomMessenger.getZoomMeetUserJid(
              user.getConfUserID());
          sendMessageParamBean.setDirectMsgRecvJid(inviteUserId);
          sendMessageParamBean.setChatMsgType(3);
        }
      }
    } else if (selectedAttendee != null && selectedAttendee.nodeID == 2L) {
      sendMessageParamBean.setChatMsgType(4);
    } else {
      sendMessageParamBean.setChatMsgType(0);
    }
    if (!StringUtils.isEmptyOrNull(previewPath)) {
      sendMessageParamBean.setPreviewPath(previewPath);
      sendMessageParamBean.setPlayableVideo(true);
      sendMessageParamBean.setPreviewDimension(
          ZMsgProtos.PreviewDimension.newBuilder()
              .setX(width)
              .setY(height)
              .build());
    }
    // Type 10 is the default; the integration branch below may replace it with 15.
    sendMessageParamBean.setMsgType(10);
    sendMessageParamBean.setMsgSubType(replyMessage == null ? 1 : 2);
    sendMessageParamBean.setE2E(e2eEnabled);
    sendMessageParamBean.setSessionID(sessionId);

    sendMessageParamBean.setE2EMessageFakeBody(getString(R.string.zm_msg_e2e_fake_message));

    sendMessageParamBean.setFile(filePath);
    // isVideo ends true only for previewable files when ListUtils.isVideoMessageSupported() holds.
    // Only non-video files are rerouted through file integration.
    boolean isVideo = isMedia;
    if (isVideo && ListUtils.isVideoMessageSupported()) {
      isVideo = true;
    } else {
      isVideo = false;
    }
    if (fileStorageViewModel != null && fileStorageViewModel.isFileIntegrationEnabled(sessionId) && !isVideo) {
      EmbeddedFileIntegrationMgr fileIntegrationMgr = MessengerProvider.getEmbeddedFileIntegrationMgr();
      if (fileIntegrationMgr == null || StringUtils.isEmptyOrNull(sessionId)) {
        return;
      }
      if (fileIntegrationMgr.getRootNodeInfoFromCache(sessionId) == null) {
        fileIntegrationMgr.getRootNodeInfo(sessionId);
        return;
      }

      String buddyName = BuddyDisplayUtils.getDisplayName(myself, null);

      String msgToSend = getString(R.string.zm_msg_share_file_unsupported_68764, buddyName,
              getTimeLimitText(5), getString(R.string.zm_app_name));

      int shareType = 5;
      if (zoomMessenger.groupFileStorageType(sessionId) != 2) {
        shareType = 4;
      }
      sendMessageParamBean.setBody(msgToSend);
      ZMsgProtos.FileIntegrationShareInfo fileIntegrationShareInfo = ZMsgProtos.FileIntegrationShareInfo
              .newBuilder().setThirdFileStorage(true)
              .setType(shareType)
              .setFileSize((int) fileSize)
              .setFileName(fileName)
              .build();
      sendMessageParamBean.setMsgType(15);
      sendMessageParamBean.setFileIntegrationInfo(fileIntegrationShareInfo);

    }

    if (replyMessage != null) {
      ZMsgProtos.CommentInfo.Builder builder = ZMsgProtos.CommentInfo.newBuilder();
      builder.setThrId(replyMessage.messageId);
      builder.setThrTime(replyMessage.serverSideTime);
      builder.setThrOwnerJid(replyMessage.senderId);
      sendMessageParamBean.setCommentInfo(builder.build());
    }

    sendMessageParamBean.setMyNote(myNote);

    // Success needs both a message id and the message being found in the session. If the session
    // or message lookup fails, the method returns without calling onSendResult.
    String messageId = zoomMessenger.sendMessage(sendMessageParamBean, true);

    if (!StringUtils.isEmptyOrNull(messageId)) {
      ZoomChatSession session = zoomMessenger.getSessionById(sessionId);
      if (session == null) {
        return;
      }

      ZoomMessage message = session.getMessageById(messageId);
      if (message == null) {
        return;
      }

      if (chatInputListener != null) {
        chatInputListener.onMessageSent(sessionId, message.getMessageID());
      }

      onSendResult(true);
    } else {
      onSendResult(false);
    }
  }

  /**
   * Rebuilds attachments from a saved draft. Drafts for other sessions, for a thread other than
   * the open reply, or without font style items are ignored.
   */
  @Override
  public void onDraftReceived(String draftSessionId, String threadId, Object draft) {
    if (!(draft instanceof TextCommandHelper.DraftBean)) {
      return;
    }
    TextCommandHelper.DraftBean draftBean = (TextCommandHelper.DraftBean) draft;
    if (!StringUtils.isSameString(sessionId, draftSessionId)) {
      return;
    }
    if ((this.replyMessage != null && !StringUtils.isSameString(this.replyMessage.threadId, threadId))
        || CollectionUtils.isEmpty(draftBean.getFontStyle())) {
      return;
    }
    HashSet<MMChatInputFragment.PendingAttachment> attachments = new HashSet<>();
    ArrayList<String> photos = new ArrayList<>();
    ArrayList<String> files = new ArrayList<>();
    // Custom emoji entries from the draft are merged into selfEmojiMap before the items are read.
    if (draftBean.getSelfEmojiLinkedHashMap().size() > 0) {
      selfEmojiMap.putAll(draftBean.getSelfEmojiLinkedHashMap());
    }
    // Item types 1048576, 8388608 and 16777216 are classified with getFileType(path, true), and
    // type 33554432 with getFileType(path, false); other types are skipped. State 1 goes to the
    // photo list, except that a 33554432 item goes to the files list unless the draft came from
    // the photo album and the path is a video. Any other state becomes a PendingAttachment.
    for (ZMsgProtos.FontStyleItem item : draftBean.getFontStyle()) {
      MMChatInputFragment.PendingAttachment attachment;
      if (item.getType() != 1048576L && item.getType() != 8388608L && item.getType() != 16777216L) {
        if (item.getType() != 33554432L) {
          continue;
        }
        int state = getFileType(item.getFilePath(), false);
        if (state == 1) {
          if (!draftBean.isFromPhotoAlbum() || !ListUtils.isVideoPath(item.getFilePath())) {
            files.add(item.getFilePath());
            continue;
          }
          photos.add(item.getFilePath());
          continue;
        }
        attachment = new MMChatInputFragment.PendingAttachment(state, item.getFilePath());
      } else {
        int state = getFileType(item.getFilePath(), true);
        if (state == 1) {
          photos.add(item.getFilePath());
          continue;
        }
        attachment = new MMChatInputFragment.PendingAttachment(state, item.getFilePath());
      }
      attachments.add(attachment);
    }
    // Photos take priority over files. A list that passes validatePaths is sent only when no paths
    // of that kind are pending. One that fails clears the pending list of that kind and refreshes
    // the previews instead.
    setAttachments(attachments);
    List<String> pending;
    if (!CollectionUtils.isEmpty(photos)) {
      if (validatePaths(photos)) {
        if (CollectionUtils.isEmpty(pendingImagePaths)) {
          sendPendingImages(photos);
        }
        return;
      }
      pending = pendingImagePaths;
    } else {
      if (CollectionUtils.isEmpty(files)) {
        return;
      }
      if (validatePaths(files)) {
        if (CollectionUtils.isEmpty(pendingFilePaths)) {
          sendPendingFiles(files);
        }
        return;
      }
      pending = pendingFilePaths;
    }
    pending.clear();
    refreshPreviews();
  }

  /**
   * Integration-enabled sessions never offer the combined file-and-text option; otherwise the
   * messenger's option value must be 1.
   */
  @Override
  public boolean isFileAndTextOptionEnabled() {
    if (fileStorageViewModel != null && fileStorageViewModel.isFileIntegrationEnabled(sessionId)) {
      return false;
    }
    ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
    if (zoomMessenger == null) {
      return false;
    }
    return zoomMessenger.getFileAndTextMsgOption() == 1;
  }
  
  /**
   * Shown for DLP level 3. Its only button closes the dialog, and the message is not sent.
   */
  private void showDlpBlockDialog() {
    Activity hostActivity = getActivity();
    if (!(hostActivity instanceof ZMActivity)) {
      return;
    }
    String message =
        hostActivity.getString(R.string.zm_mm_lbl_dlp_user_action_block_dialog_message_341192);
    DialogTitleHelper.showAlertDialog(
        (ZMActivity) hostActivity,
        hostActivity.getString(R.string.zm_mm_lbl_dlp_user_action_block_dialog_title_216991),
        message,
        R.string.zm_btn_ok,
        /* cancelable= */ true,
        MeetingChatInputFragment::ignoreDlpDialogResult);
  }

  /**
   * No-op button handler, so the dialog only closes.
   */
  private static void ignoreDlpDialogResult(DialogInterface dialog, int which) {
    // ignore the result
  }
  
  /**
   * Shown for DLP level 2. Every argument of the held-back send is captured so that pressing Send
   * can resend it later; Cancel does nothing.
   */
  private void showDlpPromptDialog(@NonNull CharSequence content, @NonNull String buddyJid,
      @NonNull CommandEditText.SendMsgType sendMsgType,
      @Nullable List<String> images, @Nullable List<String> files, @Nullable SendResultListener listener,
      @Nullable LinkedHashMap<String, SelfEmojiInfo> selfEmojiInfoLinkedHashMap) {
    Activity hostActivity = getActivity();
    if (!(hostActivity instanceof ZMActivity)) {
      return;
    }
    String message =
            hostActivity.getString(R.string.zm_mm_lbl_dlp_user_action_prompt_dialog_message_341192);
    DialogTitleHelper.showConfirmDialog(
            (ZMActivity) hostActivity,
            hostActivity.getString(R.string.zm_mm_lbl_dlp_user_action_prompt_dialog_title_216991),
            message,
            R.string.zm_btn_send,
            R.string.zm_btn_cancel,
            /* cancelable= */ true,
            (dialog, which) ->
                    sendAfterDlpPrompt(content, buddyJid, sendMsgType, images, files, listener,
                            selfEmojiInfoLinkedHashMap, dialog, which),
            MeetingChatInputFragment::ignoreConfirmDialogResult);
  }
  
  private static void ignoreConfirmDialogResult(DialogInterface dialog, int which) {
    // ignore the result
  }
  
  /**
   * Runs when the user confirms the DLP prompt. The send skips the DLP check a second time. On
   * success the input is cleared and the listener gets result 2; onSendResult is not called on
   * this path.
   */
  private void sendAfterDlpPrompt(@NonNull CharSequence content, @NonNull String buddyJid,
      @NonNull CommandEditText.SendMsgType sendMsgType,
      @Nullable List<String> images, @Nullable List<String> files, @Nullable SendResultListener listener,
      @Nullable LinkedHashMap<String, SelfEmojiInfo> selfEmojiInfoLinkedHashMap,
      @SuppressWarnings("unused") DialogInterface dialog,
      @SuppressWarnings("unused") int which) {
    ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
    if (zoomMessenger == null) {
      return;
    }
    // Yes should send anyway
    boolean r = false;
    r = sendTextMessageNoDlp(content, buddyJid, sendMsgType, images, files, zoomMessenger, selfEmojiInfoLinkedHashMap);
    if (!r) {
      return;
    }
    EditText editText = inputEditText;
    if (editText != null) {
      editText.setText("");
    }
    if (listener != null) {
      listener.onResult(2);
    }
  }
  
  /**
   * Core text send. It returns true when the message was handed off or a command was handled. It
   * fails early when the session is missing, mention groups are on without a manager, the activity
   * is not alive, or the connection status is 0.
   */
  private boolean sendTextMessage(@NonNull CharSequence content, @NonNull String buddyJid,
                                  @NonNull CommandEditText.SendMsgType sendMsgType,
                                  @Nullable List<String> images, @Nullable List<String> files,
                                  @NonNull ZoomMessenger zoomMessenger,
                                  @Nullable IMProtos.DlpPolicyEvent.Builder dlpEventBuilder,
                                  @Nullable LinkedHashMap<String, SelfEmojiInfo> selfEmojiInfoLinkedHashMap) {
    ZoomChatSession session = zoomMessenger.getSessionById(sessionId);
    if (session == null) {
      return false;
    }

    MentionGroupMgr mentionGroupMgr = zoomMessenger.getMentionGroupMgr();
    if (zoomMessenger.isEnableMentionGroups() && mentionGroupMgr == null) {
      return false;
    }

    FragmentActivity activity = getActivity();
    if (!ActivityCheckUtils.isActivityAlive(activity)) {
      return false;
    }
    int connectStatus = ZoomMessengerUIListenerMgr.getInstance().getConnectionStatus();
    if (connectStatus == 0) {
      return false;
    }

    String msgID = "";
    // SLASH_COMMAND, MESSAGE and GIPHY are handled here. Only MESSAGE and robot slash commands
    // reach the message-building code after the switch.
    switch (sendMsgType) {
      // Sends the add-on command. In a one-to-one chat with a robot, the words after the command
      // become the body and fall through to a normal send. Example: "/weather today now" is sent
      // as "today now", while a single word is sent unchanged. Otherwise the command is stored as
      // the last used robot command and nothing else is sent.
      case SLASH_COMMAND: {
        session.sendAddonCommand(content.toString(), buddyJid);

        if (!session.isGroup()) {
          ZoomBuddy zoomBuddy = session.getSessionBuddy();
          if (zoomBuddy != null && zoomBuddy.isRobot()) {
            // a robot receives the command arguments as a plain message
            String[] cmds = content.toString().split(" ");
            if (cmds.length > 1) {
              StringBuffer buffer = new StringBuffer();
              for (int idx = 1; idx < cmds.length; idx++) {
                buffer.append(cmds[idx]);
                if (idx != (cmds.length - 1)) {
                  buffer.append(" ");
                }
              }
              content = buffer.toString();
            }
            break;
          }
        }

        // Save the command as the last command.
        IMProtos.RobotCommand.Builder robotCommandBuilder = IMProtos.RobotCommand.newBuilder();
        robotCommandBuilder.setCommand(content.toString());
        robotCommandBuilder.setJid(buddyJid);
        robotCommandBuilder.setShortDescription("");
        zoomMessenger.setLastUsedRobotCommand(robotCommandBuilder.build());
        return true;
      }

      case MESSAGE:
        break;

      // "/giphy cats" becomes the query "cats" for a GIF lookup. No chat message is sent here, and
      // an empty query simply returns true.
      case GIPHY: {
        String txt = content.toString().replace("/giphy", "").trim();
        if (!TextUtils.isEmpty(txt)) {
          zoomMessenger.getGiphyInfoByStr(txt.toString(), sessionId, 1);
        }
        return true;
      }

      default:
        if (TextUtils.isEmpty(msgID)) {
          ToastHelper.show(R.string.zm_hint_msg_send_failed, 1);
          return false;
        }
        ZoomMessage message = session.getMessageById(msgID);
        if (message == null) {
          return false;
        }

        if (chatInputListener != null) {
          chatInputListener.onMessageSent(sessionId, msgID);
        }
        return true;
    }

    // Mention and my-note spans from the edit text become AtInfoItems. A plain CharSequence, such
    // as the String from an action message, carries no spans.
    ArrayList<ZMsgProtos.AtInfoItem> atInfos = new ArrayList<>();
    String sessionID = sessionId;
    ArrayList<TextCommandHelper.CommandSpan> commandSpans = new ArrayList<>();
    if (content instanceof Editable) {
      if (inputEditText != null) {
        Editable inputString = (Editable) content;
        commandSpans.addAll(inputEditText.getCommandSpans(inputString, 2));
        commandSpans.addAll(inputEditText.getCommandSpans(inputString, 3));
      }
    }

    boolean hasAtAll = false;
    if (!commandSpans.isEmpty()) {
      for (TextCommandHelper.CommandSpan spanItem : commandSpans) {
        // A span is dropped when it is a type 3 span pointing at this session, when the text under
        // it no longer matches its label, or when it ends at or past 4096.
        if (spanItem.getType() == 3 && TextUtils.equals(spanItem.getJid(), sessionId)) {
          // ignore my note type in sending message
          continue;
        }

        String itemContent = content.subSequence(spanItem.getStart(),
            spanItem.getEnd()).toString();
        if (!StringUtils.isSameString(itemContent, spanItem.getLabel())) {
          continue;
        }
        if (spanItem.getEnd() >= 4096) {
          //The message is too long
          continue;
        }

        ZMsgProtos.AtInfoItem.Builder atInfo = ZMsgProtos.AtInfoItem.newBuilder();
        atInfo.setJid(spanItem.getJid());
        atInfo.setPositionStart(spanItem.getStart());
        // The end becomes the index of the label's last non-space character. Example: "@Ann "
        // spans 0 to 5 and ends with a space, giving 5 - 2 = 3; "@Ann" spans 0 to 4, giving 4 - 1
        // = 3.
        atInfo.setPositionEnd(spanItem.getEnd() - (itemContent.endsWith(" ") ? 2 : 1));

        int atType;
        // Type 2 spans become at type 1, or at type 4 for a mention group. A mention group also
        // adds one zero-position item of type 1 for each member. Type 3 spans become at type 3,
        // and anything else at type 0.
        if (spanItem.getType() == 2) {
          if (zoomMessenger.isEnableMentionGroups() && mentionGroupMgr != null && mentionGroupMgr.isMentionGroup(spanItem.getJid())) {
            atType = 4;
            atInfo.setType(atType);
            List<String> members = mentionGroupMgr.getMentionGroupMembers(spanItem.getJid());
            for (String m :
                    members) {
              ZMsgProtos.AtInfoItem.Builder memAtInfo = ZMsgProtos.AtInfoItem.newBuilder();
              memAtInfo.setJid(m).setType(1).setPositionStart(0).setPositionEnd(0);
              atInfos.add(memAtInfo.build());
            }
          } else {
            atType = 1;
            atInfo.setType(atType);
          }
        } else if (spanItem.getType() == 3) {
          atType = 3;
          atInfo.setType(atType);
        } else {
          atType = 0;
          atInfo.setType(atType);
        }

        // A type 2 span for the everyone jid is rewritten to the session's at-all jid with at type
        // 2, and hasAtAll is set for the message.
        if (StringUtils.isSameString(spanItem.getJid(), "jid_select_everyone") ||
            TextUtils.equals(spanItem.getJid(), ListUtils.getAtAllJid(sessionID))) {
          if (spanItem.getType() == 2) {
            atType = 2;
            atInfo.setType(atType);
            atInfo.setJid(ListUtils.getAtAllJid(sessionID));
            hasAtAll = true;
          }
        }

        atInfos.add(atInfo.build());
      }
    }

    SendMessageParamBean sendMessageParamBean = new SendMessageParamBean();
    sendMessageParamBean.setMsgType(0);
    sendMessageParamBean.setMsgSubType(replyMessage == null ? 1 : 2);
    String replyContent = null;
    // For replies, the text is also packed with a short quote of the original. The quote is the
    // file name for file, image and video messages, or the body for message types 0 and 1. Nothing
    // is added when either part is empty.
    if (replyMessage != null) {
      String body = null;
      if (replyMessage.isFile() || replyMessage.isImage() || replyMessage.isVideo()) {
        if (!StringUtils.isEmptyOrNull(replyMessage.fileName)) {
          body = replyMessage.fileName;
        }
      } else if ((replyMessage.messageType == 0 || replyMessage.messageType == 1)
          && !StringUtils.isEmpty(replyMessage.body)) {
        body = replyMessage.body.toString();
      }
      replyContent = buildReplyContent(body, content.toString());
      if (!StringUtils.isEmptyOrNull(replyContent)) {
        sendMessageParamBean.setMeetCompatibleContent(replyContent);
      }
    }
    sendMessageParamBean.setE2E(e2eEnabled);
    sendMessageParamBean.setSessionID(sessionID);
    sendMessageParamBean.setBody(content.toString());
    sendMessageParamBean.setUseeMeetChat(true);

    // Chat type rules for text: a resolved guid while self is not silent gives a direct message,
    // type 5 if the recipient is silent and 3 otherwise. Without that, self silent gives 6 even
    // with a guid selected, nodeID 2L gives 4, and anything else gives 0.
    CmmUser myself = ConfMeetingManager.getInstance().getDefaultUserList().getMyself();
    if (selectedAttendee != null && !StringUtils.isEmptyOrNull(selectedAttendee.guid)
        && myself != null && !myself.inSilentMode()) {
      CmmUserList userList = CmmUserListHelper.getUserList();
      if (userList != null) {
        CmmUser user = userList.getUserByGuid(selectedAttendee.guid);
        ZoomMessenger local_zoomMessenger = MessengerProvider.getZoomMessenger();
        if (local_zoomMessenger != null && user != null) {
          int type = user.inSilentMode() ? 5 : 3;
          String inviteUserId = local_zoomMessenger.getZoomMeetUserJid(
              user.getConfUserID());
          sendMessageParamBean.setChatMsgType(type);
          sendMessageParamBean.setDirectMsgRecvJid(inviteUserId);
        }
      }
    } else {
      int type = 0;
      if (myself != null && myself.inSilentMode()) {
        type = 6;
      } else if (selectedAttendee != null && selectedAttendee.nodeID == 2L) {
        type = 4;
      }
      sendMessageParamBean.setChatMsgType(type);
    }
    sendMessageParamBean.setE2EMessageFakeBody(getString(R.string.zm_msg_e2e_fake_message));
    sendMessageParamBean.setHasAtAll(hasAtAll);
    sendMessageParamBean.setMyNote(myNote);

    // Text style items are skipped for E2E messages. Any style or attachment items switch the
    // message to type 17 and are merged into one FontStyle.
    ZMsgProtos.FontStyle fontStyle = FontStyleUtils.buildFontStyle(content, null);
    ArrayList<ZMsgProtos.FontStyleItem> itemArrayList = new ArrayList<>();
    int textLength = StringUtils.normalize(content.toString()).length();
    if (!e2eEnabled) {
      FontStyleUtils.collectStyleItems(content, itemArrayList, textLength);
    }
    if (!CollectionUtils.isEmpty(itemArrayList)) {
      sendMessageParamBean.setMsgType(17);
      fontStyle = (fontStyle == null ? ZMsgProtos.FontStyle.newBuilder()
          : (ZMsgProtos.FontStyle.Builder) fontStyle.toBuilder()).addAllItem(itemArrayList).build();
      // The list is reused for file items, so it is emptied after its items are merged.
      itemArrayList.clear();
    }

    // Images, files and custom emoji info are added as file style items, even for E2E messages,
    // positioned by the normalized text length.
    FontStyleUtils.collectFileStyleItems(VideoBoxApplication.getNonNullInstance(), itemArrayList, images, files,
        StringUtils.normalize(content.toString()).length(), selfEmojiInfoLinkedHashMap);
    if (!CollectionUtils.isEmpty(itemArrayList)) {
      sendMessageParamBean.setMsgType(17);
      fontStyle = (fontStyle == null ? ZMsgProtos.FontStyle.newBuilder()
          : (ZMsgProtos.FontStyle.Builder) fontStyle.toBuilder()).addAllItem(itemArrayList).build();
    }

    if (fontStyle != null) {
      sendMessageParamBean.setFontStyle(fontStyle);
    }

    if (!CollectionUtils.isEmpty(atInfos)) {
      ZMsgProtos.AtInfoList.Builder atInfoList = ZMsgProtos.AtInfoList.newBuilder();
      atInfoList.addAllAtInfoItem(atInfos);
      sendMessageParamBean.setAtInfoList(atInfoList.build());
    }

    if (replyMessage != null) {
      ZMsgProtos.CommentInfo.Builder builder = ZMsgProtos.CommentInfo.newBuilder();
      builder.setThrId(replyMessage.messageId);
      builder.setThrTime(replyMessage.serverSideTime);
      builder.setThrOwnerJid(replyMessage.senderId);
      sendMessageParamBean.setCommentInfo(builder.build());
    }

    msgID = zoomMessenger.sendMessage(sendMessageParamBean, true);

    // On success, the DLP event, when one was passed in, is reported against the new message id.
    // Replies notify onReplySent; other messages notify onMessageSent with an empty session id.
    if (!StringUtils.isEmptyOrNull(msgID)) {
      // build dlp msg help event
      if (dlpEventBuilder != null) {
        DlpPolicyUtils.reportEvent(dlpEventBuilder, msgID);
      }
      if (chatInputListener != null) {
        if (replyMessage != null) {
          chatInputListener.onReplySent(sessionId, replyMessage.messageId, msgID);
        } else {
          chatInputListener.onMessageSent("", msgID);
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Builds the quoted reply text. replyTo is cut to 20 characters plus "...": a 25-character
   * original gives its first 20 characters and "...", while one of 20 or fewer is kept whole.
   * Returns null when either part is empty.
   */
  @Nullable
  private String buildReplyContent(@Nullable String replyTo, @Nullable String content) {
    if (!StringUtils.isEmptyOrNull(replyTo) && !StringUtils.isEmptyOrNull(content)) {
      String shortReply = replyTo.length() > 20 ? replyTo.substring(0, 20) + "..." : replyTo;
      return getString(R.string.zm_meeting_txt_add_reply_429180, shortReply, content);
    }
    return null;
  }
  
  /**
   * Sends with no DLP event to report.
   */
  private boolean sendTextMessageNoDlp(@NonNull CharSequence content, @NonNull String buddyJid,
      @NonNull CommandEditText.SendMsgType sendMsgType,
      @Nullable List<String> images, @Nullable List<String> files,
      @NonNull ZoomMessenger zoomMessenger, @Nullable LinkedHashMap<String, SelfEmojiInfo> selfEmojiInfoLinkedHashMap) {
    
    return sendTextMessage(content, buddyJid, sendMsgType, images, files, zoomMessenger, null, selfEmojiInfoLinkedHashMap);
  }
  
  /**
   * Convenience form with no attachments, listener or emoji map.
   */
  @Override
  public boolean sendTextMessage(@NonNull CharSequence content, @NonNull String buddyJid,
                   @NonNull CommandEditText.SendMsgType sendMsgType) {
    return sendTextWithListener(content, buddyJid, sendMsgType, null, null, (SendResultListener) null, null);
  }

  /**
   * Entry point for text sends with attachments. It refuses without send permission, without a
   * context, or when the text is blank and there are no images or files. With DLP enabled for the
   * user, the text and recipient name are checked first. A null result and levels 2 and 3 return
   * false; level 2 may still send later through the confirm dialog.
   */
  @Override
  public boolean sendTextWithListener(@NonNull CharSequence content, @NonNull String buddyJid,
      @NonNull CommandEditText.SendMsgType sendMsgType,
      @Nullable List<String> images, @Nullable List<String> files,
      @Nullable SendResultListener listener,
      @Nullable LinkedHashMap<String, SelfEmojiInfo> selfEmojiInfoLinkedHashMap) {
    if (!canSendMessage()) {
      return false;
    }
    if (getContext() == null) {
      return false;
    }

    if (StringUtils.isBlank(content.toString()) && CollectionUtils.isEmpty(images) && CollectionUtils.isEmpty(files)) {
      return false;
    }

    ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
    if (zoomMessenger == null) {
      return false;
    }

    if (ConfMeetingManager.getInstance().getDefaultConfInst().isMyDlpEnabled()) {
      String displayNameToCheck = selectedAttendee != null ? selectedAttendee.name : "";
      ConfAppProtos.DLPCheckResult result =
              ConfMeetingManager.getInstance().getDefaultConfInst()
              .dlpCheckAndReport(content.toString(), displayNameToCheck);
      if (result == null) {
        return false;
      }
      boolean shouldBlock = false;
      switch (result.getLevel()) {
        case 1: // Safe, Do nothing
          break;
        case 2: // prompt user to confirm
          showDlpPromptDialog(content, buddyJid, sendMsgType, images, files, listener, selfEmojiInfoLinkedHashMap);
          shouldBlock = true;
          break;
        case 3: // block message and prompt user
          shouldBlock = true;
          showDlpBlockDialog();
          if (listener != null) {
            listener.onResult(4);
          }
          break;
        default:
          break;
      }
      if (shouldBlock) {
        return false;
      }
    }
    // onSendResult is called only for sends that reach this point.
    boolean succeed =
            sendTextMessageNoDlp(content, buddyJid, sendMsgType, images, files, zoomMessenger, selfEmojiInfoLinkedHashMap);
    onSendResult(succeed);
    return succeed;
  }

  /**
   * Called with the outcome of picture, file and text sends made directly from this class.
   */
  protected abstract void onSendResult(boolean success);

  /**
   * Checked first by sendImage, sendFileMessage and sendTextWithListener.
   */
  protected abstract boolean canSendMessage();

  /**
   * autoSwitched is true only on the first layout of the buddy panel; every other caller here
   * passes false.
   */
  abstract void refreshCurrentItem(boolean autoSwitched);

  protected abstract boolean canReplyTo(MMMessageItem msgItem);

  public abstract void updateReplyMessage(MMMessageItem msgItem);

  /**
   * Drops a selection that is no longer valid: nodeID 2L when canChatWithHost() is false, and
   * nodeID 3L outside GR for users without the host role. The selection becomes null, not the
   * default.
   */
  protected void clearInvalidAttendee() {
    if (selectedAttendee == null) {
      return;
    }
    if (selectedAttendee.nodeID == 2L && !ConfUiModeHelper.canChatWithHost()) {
      selectedAttendee = null;
    }
    if (selectedAttendee == null) {
      return;
    }
    if (selectedAttendee.nodeID == 3L
        && !GRMgr.getInstance().isInGR()
        && !ConfChatPermissionUtils.isHostRole()) {
      selectedAttendee = null;
    }
  }

  /**
   * Hint priority: waiting room first, then webinar attendee, then private chat off, which reuses
   * the attendee hint. Everyone else gets the panelist hint.
   */
  protected int getSendHintResId() {
    if (ConfChatPermissionUtils.isInWaitingRoom()) {
      return R.string.zm_waitingroom_send_hint_289161;
    }
    if (ConfChatPermissionUtils.isWebinar() && WebinarRoleHelper.isAttendee()) {
      return R.string.zm_webinar_txt_attendee_send_hint_11380;
    }
    IDefaultConfContext context =
            ConfMeetingManager.getInstance().getConfContext();
    if (context != null && context.isPrivateChatOFF()) {
      return R.string.zm_webinar_txt_attendee_send_hint_11380;
    }
    return R.string.zm_webinar_txt_panelist_send_hint;
  }

  private void onConfStatus147() {
  }

  private boolean handlePickedFile(String filePath) {
    if (StringUtils.isEmptyOrNull(filePath)) {
      return false;
    }
    if (filePath.startsWith("content://")) {
      sendFileFromUri(Uri.parse(filePath));
    } else {
      sendLocalFile(filePath);
    }

    pendingFilePaths.clear();
    refreshFileList();
    updateSendButtonState();
    if (filesAdapter != null) {
      filesAdapter.clearAll();
    }

    return true;
  }

  /**
   * Sends one selected photo or video through onResultChoosePhoto, not as a file. It then clears
   * pending images, custom emoji entries and the attachment preview.
   */
  private boolean sendSelectedPath(String selected) {
    if (StringUtils.isEmptyOrNull(selected)) {
      return false;
    }
    List<String> localSelected = FilePathUtils.asList(selected);
    onResultChoosePhoto(localSelected, false);
    pendingImagePaths.clear();
    selfEmojiMap.clear();
    refreshFileList();
    updateSendButtonState();
    if (attachmentPanel != null) {
      attachmentPanel.setVisibility(View.GONE);
    }
    pendingPreviewPath = null;

    return true;
  }

  /**
   * Routes each path by kind. Content URIs with a video MIME type are sent as files and other
   * content URIs as images. Local videos are sent as files, and everything else as a picked image
   * that honors sendAsFile.
   */
  private void onResultChoosePhoto(List<String> list, boolean sendAsFile) {
    ZMLog.d(LOG_TAG, "onResultChoosePhoto() called");
    if (list == null || list.isEmpty()) {
      return;
    }
    int size = list.size();
    for (int i = 0; i < size; i++) {
      String path = list.get(i);
      if (path.startsWith("content:")) {
        Uri uri = Uri.parse(path);
        String mimeType = UriFileUtils.getMimeType(VideoBoxApplication.getNonNullInstance(), uri);
        if (!StringUtils.isEmptyOrNull(mimeType) && mimeType.startsWith("video/")) {
          sendFileFromUri(uri);
        } else {
          sendImageFromUri(uri);
        }
      } else if (ZmMimeTypeUtils.isVideoFile(path)) {
        sendLocalFile(path);
      } else {
        sendPickedImage(path, sendAsFile);
      }
    }
  }

  /**
   * More than 9 images shows an error and sends nothing; otherwise a copy of the list goes to
   * preprocessing. An empty list returns false.
   */
  private boolean sendPictureListLimited(SendRequest sendRequest, List<String> localSelected) {
    if (!CollectionUtils.isEmpty(localSelected)) {
      if (localSelected.size() > 9) {
        ErrorDialogFragment.newInstance(getString(R.string.zm_picker_over_max_count_tips,
            Integer.valueOf(9))).show(getFragmentManager(),
            ErrorDialogFragment.class.getName());
        return false;
      }
      preprocessAndSendImages(sendRequest, new ArrayList<>(localSelected));
      return true;
    }
    return false;
  }

   /**
    * Same as sendPictureListLimited without the count limit; used for video lists and cloud files.
    */
   private boolean sendPictureList(SendRequest sendRequest, List<String> localSelected) {
    if (!CollectionUtils.isEmpty(localSelected)) {
      preSendFileMessages(sendRequest, new ArrayList<>(localSelected));
      return true;
    }
    return false;
  }
  
  /**
   * Result 2, reported after a DLP prompt is confirmed, clears the input and scrolls to the newest
   * message; other results are ignored. A direct successful send also scrolls to the bottom here.
   */
  private boolean sendFilesWithCallback(SendRequest sendRequest, @Nullable List<String> images,
                                        @Nullable List<String> files,
                                        @Nullable LinkedHashMap<String, SelfEmojiInfo> selfEmojiInfoLinkedHashMap) {
    SendResultListener listener = new SendResultListener() {

      @Override
      public void onResult(int requestId) {
        if (requestId == 2) {
          EditText editText = inputEditText;
          if (editText != null) {
            editText.setText("");
          }
          pinToListBottom();
        }
      }
    };
     boolean result = sendTextWithListener(sendRequest.body, sendRequest.mentionJid, sendRequest.sendMsgType, images, files,
         listener, selfEmojiInfoLinkedHashMap);
    if (!result) {
      return false;
    }
    pinToListBottom();
    return true;
  }

  /**
   * Copies content URIs to files under the session key on an IO thread, keeps local paths as they
   * are, and drops empty paths and failed copies. The list is then sent as files on the main
   * thread, and the subscription is kept in disposables.
   */
  private void preSendFileMessages(SendRequest sendRequest, List<String> selected) {
    Disposable d = Observable.fromArray(selected).flatMap(
        new Function<List<String>, ObservableSource<List<String>>>() {
          @Override
          public ObservableSource<List<String>> apply(List<String> paths) {
            List<String> localSelected = new ArrayList<>();
            for (String path : paths) {
              if (StringUtils.isEmptyOrNull(path)) continue;
              if (!path.startsWith("content://")) {
                localSelected.add(path);
                continue;
              }
              // send content uri needs a temp path
              Uri pathURI = Uri.parse(path);
              FileInfo pathInfo = ZmMimeTypeUtils.getFileInfo(VideoBoxApplication.getNonNullInstance(), pathURI);
              if (pathInfo != null) {
                String targetPath = UriFileUtils.createFilePath(VideoBoxApplication.getNonNullInstance(), getSessionKey(),
                    pathInfo.getDisplayName(), pathInfo.getExt());
                if (FileCopyUtils.copyUriToFile(VideoBoxApplication.getNonNullInstance(), pathURI, targetPath)) {
                  localSelected.add(targetPath);
                } else {
                  ZMLog.d(LOG_TAG, "preSendMultipleFileMessage, gif copyFileFromUri failed!");
                }
              } else {
                continue;
              }
            }
            return Observable.fromArray(localSelected);
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
        new Consumer<List<String>>() {
          @Override
          public void accept(List<String> localSelected) {
            sendFilesWithCallback(sendRequest, null, localSelected, null);
          }
        });
    disposables.add(d);
  }

  /**
   * Prepares images on an IO thread before sending. GIFs are copied untouched, PNGs are
   * recompressed as PNG and others as JPEG, each with 1048576 passed as the compression argument;
   * failures drop the image. The emoji map is copied first, so the background remapping does not
   * touch selfEmojiMap.
   */
  private void preprocessAndSendImages(SendRequest sendRequest, List<String> selected) {
     final LinkedHashMap<String, SelfEmojiInfo> selfEmojiInfoLinkedHashMap = new LinkedHashMap<>(selfEmojiMap);
    
    Disposable d = Observable.fromArray(selected).flatMap(
        new Function<List<String>, ObservableSource<List<String>>>() {
          @Override
          public ObservableSource<List<String>> apply(List<String> paths) {
            List<String> localSelected = new ArrayList<>();
            for (String path : paths) {
              int oldSize = localSelected.size();
              if (StringUtils.isEmptyOrNull(path)) continue;
              if (!path.startsWith("content://")) {
                String mimeType = ImageFileUtil.getMimeType(path);
                String targetPath;
                if ("image/gif".equals(mimeType)) {
                  // directly copy as gif
                  targetPath = AppUtil.createTempFile("pic", getSessionKey(), "gif");
                  if (!FileCopyUtils.copyFile(path, targetPath)) {
                    ZMLog.d(LOG_TAG, "preprocessImages, copyFile failed!");
                  } else {
                    localSelected.add(targetPath);
                  }
                } else if ("image/png".equals(mimeType)) {
                  // directly compress as png
                  targetPath = AppUtil.createTempFile("pic", getSessionKey(), "png");
                  if (!ImageFileUtil.compressImage(path, targetPath, 1048576)) {
                    ZMLog.d(LOG_TAG, "preprocessImages, compressImage failed!");
                  } else {
                    localSelected.add(targetPath);
                  }
                } else {
                  targetPath = AppUtil.createTempFile("pic", getSessionKey(), "jpg");
                  if (!ImageFileUtil.compressImage(path, targetPath, 1048576)) {
                    ZMLog.d(LOG_TAG, "preprocessImages, compressImage failed!");
                  } else {
                    localSelected.add(targetPath);
                  }
                }
                // Each new temp path inherits the emoji info of the path it came from, so the sent
                // items still match their custom emoji.
                if (oldSize != localSelected.size()) {
                  //A path is pre processed, has an diff path, subsitute it
                  selfEmojiInfoLinkedHashMap
                          .put(localSelected.get(oldSize),
                                  selfEmojiInfoLinkedHashMap.get(path));
                }
                continue;
              }
              // For content URIs, GIFs are copied byte for byte and other images are compressed
              // straight from the URI to PNG or JPEG according to their MIME type.
              Uri pathURI = Uri.parse(path);
              String mimeType = UriFileUtils.getMimeType(VideoBoxApplication.getNonNullInstance(), pathURI);
              if (!StringUtils.isEmptyOrNull(mimeType) && "image/gif".equals(mimeType)) {
                // directly copy as gif
                String targetPath = AppUtil.createTempFile("pic", getSessionKey(), "gif");
                if (FileCopyUtils.copyUriToFile(VideoBoxApplication.getNonNullInstance(), pathURI, targetPath)) {
                  localSelected.add(targetPath);
                } else {
                  ZMLog.d(LOG_TAG, "preprocessImages, gif copyFileFromUri failed!");
                }
              } else {
                // compress as png or jpg
                String targetPath =
                    AppUtil.createTempFile("pic", getSessionKey(), "image/png".equals(mimeType) ? "png" : "jpg");
                if (ImageFileUtil.compressImageFromUri(VideoBoxApplication.getNonNullInstance(), pathURI,
                                    targetPath, 1048576)) {
                  localSelected.add(targetPath);
                } else {
                  ZMLog.d(LOG_TAG, "preprocessImages, compressImageFromUri failed!");
                }
              }
              if (oldSize != localSelected.size()) {
                //A path is pre processed, has an diff path, subsitute it
                selfEmojiInfoLinkedHashMap
                        .put(localSelected.get(oldSize),
                                selfEmojiInfoLinkedHashMap.get(path));
              }
            }
            return Observable.fromArray(localSelected);
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
        new Consumer<List<String>>() {
          @Override
          public void accept(List<String> files) {
            sendFilesWithCallback(sendRequest, files, null, selfEmojiInfoLinkedHashMap);
          }
        });
    disposables.add(d);
  }

  /**
   * Main send entry for the input box. The first command span's jid, or an empty string, becomes
   * the recipient jid. The text, that jid and the send type are packed into a SendRequest.
   */
  @Override
  public boolean checkAttachmentsAndSend(CommandEditText commandEditText, List<String> localSelected,
      List<String> cloudFiles, List<ZMsgProtos.ChatAppMessagePreview> chatAppMessagePreviewArrayList) {
    if (commandEditText == null) {
      return false;
    }
    CommandEditText.SendMsgType sendType = commandEditText.getSendMsgType(sessionId, !isCopyMode);
    List<TextCommandHelper.CommandSpan> spanList =
        commandEditText.getCommandSpans(1);
    String defaultReceiptJid;
    if (!spanList.isEmpty()) {
      defaultReceiptJid = spanList.get(0).getJid();
    } else {
      defaultReceiptJid = "";
    }

    SendRequest sendRequest = new SendRequest(commandEditText.getText(), defaultReceiptJid, sendType, chatAppMessagePreviewArrayList);
    // check if there is only file to send
    boolean textEmpty = StringUtils.isEmptyOrNull(StringUtils.trim(commandEditText.getText().toString()));
    boolean fileOnly = ListUtils.isWebinarSession(sessionId);
    // Combined path, used when the file-and-text option is on outside webinar sessions. Nothing to
    // send returns true. A single local item or a single cloud file without text takes its own
    // path. Otherwise every path is checked for type restriction and size before sending local
    // items (a list starting with a video has no count limit, others up to 9), cloud files, or the
    // text alone.
    if (isFileAndTextOptionEnabled() && !fileOnly) {
      checkAttachments(localSelected, textEmpty, CollectionUtils.isEmpty(chatAppMessagePreviewArrayList));
      boolean singleSend = localSelected.size() == 1 && textEmpty;
      boolean singleCloudFile = cloudFiles.size() == 1 && textEmpty;
      if (CollectionUtils.isEmpty(cloudFiles) && textEmpty && CollectionUtils.isEmpty(localSelected)) {
        return true;
      }
      if (singleSend) {
        return sendSelectedPath(localSelected.get(0));
      }
      if (singleCloudFile) {
        return handlePickedFile(cloudFiles.get(0));
      }

      ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
      if (zoomMessenger == null) {
        return false;
      }
      boolean successful;
      if (!CollectionUtils.isEmpty(localSelected)) {
        for (String path : localSelected) {
          // Now need to check path the first before uploading
          if (!ContactUtil.checkFileRestriction(getActivity(), sessionId, path, false)) {
            return false;
          }

          if (!isGroupChat) {
            String mjid = sessionId;
            ZoomBuddy myBuddy = zoomMessenger.getBuddyWithJID(mjid);
            if (myBuddy != null && (myBuddy.isExternalContact()) &&
                    !FileSizeLimiter.isWithinExternalLimit(path)) {
              ContactUtil.showExternalFileSizeAlert(getActivity());
              return false;
            }
          }
          if (!FileSizeLimiter.isWithinLimit(path)) {
            ContactUtil.showFileSizeAlert(getActivity());
            return false;
          }
        }
        if (ListUtils.isVideoPath(localSelected.get(0))) {
          successful = sendPictureList(sendRequest, localSelected);
        } else {
          successful = sendPictureListLimited(sendRequest, localSelected);
        }
      } else if (!CollectionUtils.isEmpty(cloudFiles)) {
        for (String path : cloudFiles) {
          if (!ContactUtil.checkFileRestriction(getActivity(), sessionId, path, false)) {
            return false;
          }

          if (!isGroupChat) {
            String mjid = sessionId;
            ZoomBuddy myBuddy = zoomMessenger.getBuddyWithJID(mjid);
            if (myBuddy != null && (myBuddy.isExternalContact()) &&
                    !FileSizeLimiter.isWithinExternalLimit(path)) {
              ContactUtil.showExternalFileSizeAlert(getActivity());
              return false;
            }
          }
          if (!FileSizeLimiter.isWithinLimit(path)) {
            ContactUtil.showFileSizeAlert(getActivity());
            return false;
          }
        }
        successful = sendPictureList(sendRequest, cloudFiles);
      } else {
        successful = sendFilesWithCallback(sendRequest, null, null, null);
      }
      return successful;
    }
    // Legacy path. Under the option in a webinar session, items are sent separately and a one-time
    // notice is due when there is more than one local item, local items with text, or cloud files
    // with text. Example: two photos and no text are sent as files, the input is cleared and the
    // notice may show.
    boolean sendByLegacyImPolicy = isFileAndTextOptionEnabled() && fileOnly
        && (localSelected.size() > 1
            || (!textEmpty && localSelected.size() > 0) || (cloudFiles.size() > 0 && !textEmpty));
    // Over 9 local items shows an error and sends nothing. With text present, the items are sent
    // first and the text follows as its own message below.
    if (localSelected.size() > 0) {
      // limit max image count
      if (localSelected.size() > 9) {
        ErrorDialogFragment.newInstance(getString(R.string.zm_picker_over_max_count_tips,
            Integer.valueOf(9))).show(getFragmentManager(),
            ErrorDialogFragment.class.getName());
        return false;
      }

      checkAttachments(localSelected, textEmpty, CollectionUtils.isEmpty(chatAppMessagePreviewArrayList));
      sendFiles(localSelected, true);

      if (textEmpty) {
        pinToListBottom();
        commandEditText.setText("");
        if (sendByLegacyImPolicy) {
          showSentSeparatelyNotice();
        }
        return true;
      }
    } else if (cloudFiles.size() > 0) {
      // Only the first cloud file is sent; with text present, the text is sent afterward.
      boolean cloudResult = handlePickedFile(cloudFiles.get(0));
      if (textEmpty) {
        return cloudResult;
      }
    }

    boolean r = sendFilesWithCallback(sendRequest, null, null, null);
    if (r && sendByLegacyImPolicy) {
      showSentSeparatelyNotice();
    }
    return r;
  }

  /**
   * Shown at most once, tracked by a stored preference flag. The flag is set right before the
   * dialog is shown, and not when the activity is finishing. Channels get different wording than
   * chats.
   */
  private void showSentSeparatelyNotice() {
    boolean isChannel = false;
    if (PreferenceUtil.readBooleanValue("ZM_MM_E2E_FIRST_SEND_SEPARATE_MESSAGE", false)) {
      return;
    }
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    if (isGroupChat) {
      ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
      if (zoomMessenger != null) {
        ZoomGroup group = zoomMessenger.getGroupById(sessionId);
        if (group != null && group.isRoom()) {
          isChannel = true;
        }
      }
    }
    Dialog dialog = new AlertDialogHelper.Builder(activity)
        .setMessage(isChannel ? R.string.zm_mm_lbl_message_sent_separately_in_channel_notification_137127
            : R.string.zm_mm_lbl_message_sent_separately_in_chat_notification_137127)
        .setPositiveButton(R.string.zm_btn_ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
          }
        }).create();
    dialog.setCanceledOnTouchOutside(true);
    if (!activity.isFinishing()) {
      PreferenceUtil.saveBooleanValue("ZM_MM_E2E_FIRST_SEND_SEPARATE_MESSAGE", true);
      dialog.show();
    }
  }

  /**
   * Handles buttons in action messages by their parsed type; unknown actions are ignored.
   */
  @Override
  public void onActionMessage(String receiverJid, String action) {
    ZMActionMsgUtil.ActionType itemActionType = ZMActionMsgUtil.ActionType.parseType(action);
    if (null == itemActionType) {
      return;
    }
    Map<String, String> map = ZMActionMsgUtil.parseParams(action);
    switch (itemActionType) {
      // Allows at most one HTTP request per second: the flag is set before sending and cleared by
      // a timer after 1000 ms, and presses in between are dropped.
      case SENDHTTPMSG: {
        if (httpMsgThrottle || null == map) {
          break;
        }

        httpMsgThrottle = true;
        new Timer().schedule(new TimerTask() {
          @Override
          public void run() {
            httpMsgThrottle = false;
          }
        }, 1000L);

        ZMActionMsgUtil.sendHttpRequest(map);
        break;
      }
      case SENDMSG: {
        if (null == map || !map.containsKey("message")) {
          break;
        }

        // Type "1" sends the message as plain text, an empty type or "2" sends it as a slash
        // command, and any other type does nothing.
        String type = map.get("type");
        if (!TextUtils.isEmpty(type) && !"2".equals(type)) {
          if (!TextUtils.isEmpty(type) && "1".equals(type)) {
            sendTextMessage(map.get("message"), receiverJid, CommandEditText.SendMsgType.MESSAGE);
          }
        } else {
          sendTextMessage(map.get("message"), receiverJid, CommandEditText.SendMsgType.SLASH_COMMAND);
        }
        break;
      }
      case COPYMSG: {
        if (null == map || !map.containsKey("type")) {
          break;
        }

        // Type "1" copies the text into the input in copy mode. An empty type or "2" sets the text
        // and turns its first word into a command chip, with the second word as bubble text;
        // "/poll now" gives command "/poll" and bubble "now". In both cases the cursor moves to
        // the end.
        String type = map.get("type");
        if (!TextUtils.isEmpty(type) && !"2".equals(type)) {
          if (TextUtils.isEmpty(type) || !"1".equals(type)) {
            break;
          }
          if (null == inputEditText) {
            break;
          }

          isCopyMode = true;
          inputEditText.setText(map.get("message"));
        } else {
          String inputString = map.get("message");
          if (TextUtils.isEmpty(inputString)) {
            break;
          }
          String[] slashWords = inputString.split(" ");
          if (slashWords.length <= 0) {
            break;
          }
          if (null == inputEditText) {
            break;
          }

          inputEditText.setText(inputString);
          String command = slashWords[0];
          String bubbleText = slashWords.length > 1 ? slashWords[1] : "";
          inputEditText.addCommand(1, command, bubbleText, receiverJid, 0);
        }

        inputEditText.setSelection(inputEditText.getText().length());
        break;
      }
      default:
        break;
    }
  }

  /**
   * Removes a message from the thread list only for delete type 3, and only while attached to an
   * activity.
   */
  private void onChatMessageDeleted(ChatMessageDeletedEvent event) {
    if (event.getDeleteType() == 3 && getActivity() != null && getThreadsRecyclerView() != null) {
      getThreadsRecyclerView().removeMessage(event.getMessageId());
    }
    if (!StringUtils.isEmptyOrNull(event.getMessageId())) {
      getThreadsRecyclerView();
    }
  }

  /**
   * Holds the fragment weakly through mRef. Events that arrive after the fragment is gone or no
   * longer added are dropped by returning false.
   */
  private static class MeetingChatUiListener extends ConfUIProxy<MeetingChatInputFragment> {

    public MeetingChatUiListener(MeetingChatInputFragment target) {
      super(target);
    }

    /**
     * Incoming chat messages are reported as handled, with no action taken here.
     */
    @Override
    public boolean onChatMessagesReceived(int sessionType, boolean isGroupSession, List<ConfChatMessage> messageList) {
      return true;
    }

    /**
     * Provider type 4 is ignored. Event type 0 handles joins right away. Type 1 queues a task that
     * posts guest-left notices and refreshes the input state. Other event types return false.
     */
    @Override
    public boolean onUserEvents(
        int providerType, boolean isNecessary, int eventType, List<ConfUserEvent> users) {
      WeakReference<MeetingChatInputFragment> reference = mRef;
      if (reference == null) {
        return false;
      }
      if (providerType == 4) {
        return false;
      }
      MeetingChatInputFragment fragment = reference.get();
      if (fragment == null || !fragment.isAdded()) {
        return false;
      }

      if (eventType == 0) {
        fragment.onUsersJoined(users);
        return true;
      } else if (eventType == 1) {
        fragment.getNonNullEventTaskManagerOrThrowException().pushLater("sinkConfChatUserLeft", new EventAction() {
          @Override
          public void run(IUIElement target) {
            if (target instanceof MeetingChatInputFragment) {
              MeetingChatInputFragment fragment = (MeetingChatInputFragment) target;
              if (users.size() > 0) {
                fragment.showUserLeftNotice(users);
              }
              fragment.refreshChatInputState();
            } else {
              ExceptionReporter.logError("ZmMeetingChatInputFragment onUserEvents");
            }
          }
        });
        return true;
      }
      return false;
    }

    /**
     * Status changes return whatever handleConfStatusEvent returns. Deletions return true whenever
     * the fragment is added, even when the data has another type. Other commands return false.
     */
    @Override
    public <T> boolean handleUICommand(@NonNull ConfUICommand<T> uiCmd) {
      ZMLog.d(getClass().getName(), "handleUICommand cmd=%s", uiCmd.toString());
      WeakReference<MeetingChatInputFragment> reference = mRef;
      if (reference == null) {
        return false;
      }
      MeetingChatInputFragment fragment = reference.get();
      if (fragment == null || !fragment.isAdded()) {
        return false;
      }

      ZmConfUICmdType cmdType = uiCmd.getCommandInfo().getType();
      T data = uiCmd.getData();
      if (cmdType == ZmConfUICmdType.CONF_CMD_STATUS_CHANGED) {
        if (data instanceof ConfStatusEvent) {
          return fragment.handleConfStatusEvent((ConfStatusEvent) data);
        }
      } else if (cmdType == ZmConfUICmdType.CHAT_MESSAGE_DELETED) {
        if (data instanceof ChatMessageDeletedEvent) {
          fragment.onChatMessageDeleted((ChatMessageDeletedEvent) data);
        }
        return true;
      }

      return false;
    }
    
    /**
     * Only statuses 1, 50 and 51 refresh the webinar state.
     */
    @Override
    public boolean onUserStatusChanged(int providerType, int status, long hostId, int zoomId) {
      if (status != 1
          && status != 50
          && status != 51) {
        return false;
      }
      WeakReference<MeetingChatInputFragment> reference = mRef;
      if (reference == null) {
        return false;
      }
      MeetingChatInputFragment fragment = reference.get();
      if (fragment == null || !fragment.isAdded()) {
        return false;
      }

      fragment.refreshWebinarState();
      return true;
    }
  }

  /**
   * Returns true for 30, 31, 186, 91 and 204. Codes 235, 147, 237 and 238 are handled but return
   * false, as do unlisted codes. For 186 the input is refreshed only when bit 2 of the value is
   * set: value 6 has it, value 4 does not.
   */
  private boolean handleConfStatusEvent(ConfStatusEvent e) {
    int status = e.getCommand();
    switch (status) {
      case 30:
      case 31:
        refreshChatInputState();
        return true;
      case 235:
        registerE2eeArchiveSink();
        break;
      case 147:
        onConfStatus147();
        break;
      case 237:
      case 238:
        registerChatDisableSink();
        break;
      case 186:
        if ((e.getValue() & 2L) == 2L)  {
          refreshChatInputState();
        }
        return true;
      case 91:
      case 204:
        registerLegalNoticeSink();
        return true;
    }
    return false;
  }

  /**
   * Queues a named task that updates the DLP visibility of a ConfThreadsFragment parent and
   * refreshes the input state.
   */
  private void registerChatDisableSink() {
    ZMLog.i(LOG_TAG, "sinkChatDisableChange");
    getNonNullEventTaskManagerOrThrowException().push("sinkChatDisableChange", new EventAction("sinkChatDisableChange") {
      @Override
      public void run(IUIElement target) {
        if (target instanceof MeetingChatInputFragment) {
          if (getParentFragment() instanceof ConfThreadsFragment) {
            ((ConfThreadsFragment) getParentFragment()).updateDlpVisibility();
          }
          refreshChatInputState();
        }
      }
    });
  }

  /**
   * The panel is updated at once; the dialog refresh waits for the queued task.
   */
  private void registerLegalNoticeSink() {
    updateLegalNotice();
    getNonNullEventTaskManagerOrThrowException().push("sinkRefreshChatLegalNotice", new EventAction() {
      @Override
      public void run(IUIElement target) {
        if (target instanceof MeetingChatInputFragment) {
          ((MeetingChatInputFragment) target).refreshLegalNoticeDialog();
        }
      }
    });
  }

  /**
   * Skipped unless the current meeting context reports an E2EE meeting.
   */
  private void registerE2eeArchiveSink() {
    ZMLog.i(LOG_TAG, "sinkE2EEArchiveChange");
    IDefaultConfContext context = ConfMeetingManager.getInstance().getConfContext();
    if (context == null || !context.isE2EEncMeeting()) {
      return;
    }
    getNonNullEventTaskManagerOrThrowException().push("sinkE2eeArchiveChange", new EventAction("sinkE2eeArchiveChange") {
      @Override
      public void run(IUIElement target) {
        if (target instanceof MeetingChatInputFragment) {
          ((MeetingChatInputFragment) target).refreshChatInputState();
        }
      }
    });
  }

  /**
   * In webinars, the recipient label is refreshed later. When isInBORoom() holds, a copy of the
   * joined users is queued for selectJoinedModerator. Otherwise each joining guest's system
   * message is looked up by an id built from its text and added to the list, and then the
   * selection is re-resolved by guid.
   */
  private void onUsersJoined(final List<ConfUserEvent> users) {
    if (ConfChatPermissionUtils.isWebinar()) {
      getNonNullEventTaskManagerOrThrowException().pushLater("sinkRefreshWebniarCurrentItem", new EventAction("sinkRefreshWebniarCurrentItem") {
            @Override
            public void run(IUIElement target) {
              if (target instanceof MeetingChatInputFragment) {
                MeetingChatInputFragment fragment = (MeetingChatInputFragment) target;
                fragment.refreshWebinarCurrentItem();
              } else {
                ExceptionReporter.logError("ConfChatFragment onUsersJoin");
              }
            }
          });
    }
    if (ConfChatPermissionUtils.isInBORoom()) {
      final List<ConfUserEvent> tempUsers = new ArrayList<>(users);
      getNonNullEventTaskManagerOrThrowException().push(new EventAction() {
        @Override
        public void run(IUIElement target) {
          if (target instanceof MeetingChatInputFragment) {
            MeetingChatInputFragment fragment = (MeetingChatInputFragment) target;
            fragment.selectJoinedModerator(tempUsers);
          } else {
            ExceptionReporter.logError("ConfChatFragment onUsersJoin");
          }
        }
      });
    } else {
      ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
      if (zoomMessenger != null) {
        ZoomChatSession sessionById = zoomMessenger.getSessionById(zoomMessenger.getSeesionID());
        String msgID;
        if (sessionById != null) {
          for (int i = 0; !CollectionUtils.isEmpty(users) && i < users.size(); i++) {
            CmmUser user = ChatResourceIdHelper.getUserById(users.get(i).getUserId());
            if (user == null || !ChatResourceIdHelper.isGuest(user)) {
              continue;
            }
            msgID = ChatResourceIdHelper.buildMessageId(getString(R.string.zm_lbl_pmc_joined_guest_in_meet_chat_356328,
                user.getScreenName()), 64);
            if (!StringUtils.isEmptyOrNull(msgID)) {
              ZoomMessage message = sessionById.getMessageById(msgID);
              if (message != null) {
                MMThreadsRecyclerView mmThreadsRecyclerView = getThreadsRecyclerView();
                if (mmThreadsRecyclerView != null) {
                  mmThreadsRecyclerView.addNewMessage(message.getMessageID());
                }
              }
            }
          }
        }

      }
      getNonNullEventTaskManagerOrThrowException().push(new EventAction() {

        @Override
        public void run(IUIElement target) {
          if (target instanceof MeetingChatInputFragment) {
            MeetingChatInputFragment fragment = (MeetingChatInputFragment) target;
            fragment.refreshSelectedAttendee();
          } else {
            ExceptionReporter.logError("ConfChatFragment onUsersJoin");
          }
        }
      });
    }
  }

  /**
   * Switches the recipient to a joining moderator. It applies only while isInBORoom() holds, the
   * attendee chat privilege is 3, and the selected nodeID is 0 or 3. The first joined user who is
   * not the current selection and for whom isBOModerator() holds becomes the target.
   */
  private void selectJoinedModerator(List<ConfUserEvent> users) {
    if (selectedAttendee == null || !ConfChatPermissionUtils.isInBORoom()) {
      return;
    }
    IDefaultConfStatus status = ConfMeetingManager.getInstance().getConfStatus();
    if (status == null) {
      return;
    }
    if (status.getAttendeeChatPriviledge() != 3) {
      return;
    }
    long nodeID = selectedAttendee.nodeID;
    if (nodeID != 0L && nodeID != 3L) {
      return;
    }
    ConfInstHandle confInst = ConfMeetingManager.getInstance().getConfInstByType(1);
    if (confInst == null) {
      return;
    }
    for (ConfUserEvent userEvent : users) {
      if (confInst.isSameUser(1, userEvent.getUserId(), 1, selectedAttendee.nodeID)) {
        continue;
      }
      CmmUser user = ConfMeetingManager.getInstance().getCurrentUserList().getUserById(userEvent.getUserId());
      if (user == null || !user.isBOModerator()) {
        continue;
      }
      selectedAttendee = new ConfChatAttendeeItem(user.getScreenName(), null, user.getNodeId(),
          user.getUserGUID(), -1);
      refreshCurrentItem(false);
      return;
    }
  }
  
  /**
   * Mirrors the guest-joined handling for users who left, looking them up among left users.
   */
  protected void showUserLeftNotice(List<ConfUserEvent> users) {
    CmmUserList userList = CmmUserListHelper.getUserList();
    if (userList == null) {
      return;
    }
    ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
    if (zoomMessenger == null) {
      return;
    }
    ZoomChatSession sessionById = zoomMessenger.getSessionById(zoomMessenger.getSeesionID());
    String msgID;
    if (sessionById == null) {
      return;
    }
    for (int j = 0; j < users.size(); j++) {
      CmmUser user = userList.getLeftUserById(users.get(j).getUserId());
      if (user == null || !ChatResourceIdHelper.isGuest(user)) {
        continue;
      }
      msgID = ChatResourceIdHelper.buildMessageId(getString(R.string.zm_meeting_txt_pmc_guest_left_356334, user.getScreenName()),
          64);
      if (!StringUtils.isEmptyOrNull(msgID)) {
        ZoomMessage message = sessionById.getMessageById(msgID);
        if (message != null) {
          MMThreadsRecyclerView mmThreadsRecyclerView = getThreadsRecyclerView();
          if (mmThreadsRecyclerView != null) {
            mmThreadsRecyclerView.addNewMessage(message.getMessageID());
          }
        }
      }
    }
  }

  /**
   * Null unless the parent is a ConfThreadsFragment, so every caller checks for null.
   */
  @Nullable
  private MMThreadsRecyclerView getThreadsRecyclerView() {
    MMThreadsRecyclerView mmThreadsRecyclerView = null;
    if (getParentFragment() instanceof ConfThreadsFragment) {
      mmThreadsRecyclerView =
          ((ConfThreadsFragment) getParentFragment()).threadsRecyclerView;
    }
    return mmThreadsRecyclerView;
  }

  /** Switches the input to a mode: 0 typing text (the sticker panel closes). */
  protected void setChatInputMode(int mode, boolean animate) {
    inputMode = mode;
    if (mode == 0) {
      setStickerInputVisible(false);
    }
  }

  /**
   * Refreshes the hint from getSendHintResId.
   */
  protected void updateInputHint() {
    if (inputEditText != null) {
      inputEditText.setHint(getSendHintResId());
    }
  }

  /** Keeps the meeting chat's list at its newest message after a send. */
  private void pinToListBottom() {
    MMThreadsRecyclerView recyclerView = getThreadsRecyclerView();
    if (recyclerView != null) {
      recyclerView.scrollToBottom();
    }
  }

  /**
   * Always 0 for this class, whatever value inputMode holds.
   */
  @Override
  public int getInputMode() {
    return 0;
  }

}
