/*
 * Turns what the user enters in a chat input into outgoing messages: typed text with mentions,
 * slash and giphy commands, picked photos and videos, files, and chat-app previews, each built as
 * a SendMessageParamBean and passed to the messenger's sendMessage. checkAttachmentsAndSend is the
 * main entry point. It checks attachments against file restrictions and size limits, takes
 * single-item shortcuts or batch paths, and routes text through sendWithDlpCheck, which can send,
 * warn or block before sendMessageCore builds the final message. Batch images and videos are
 * copied or compressed on an RxJava io thread, then sent from the main thread, and each
 * subscription is added to the inherited disposables. Every send path reads inherited state
 * (sessionId, replyMessage, e2eEnabled, myNote, the pending path lists and selfEmojiMap), which
 * onActivityCreated fills from the fragment arguments; drafts and action messages feed the same
 * paths.
 */
package com.belrozo.videobox.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.belrozo.cmmlib.AppUtil;
import com.belrozo.videobox.VideoBoxApplication;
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
import com.belrozo.videobox.view.mm.CommandPopupWindow;
import com.belrozo.videobox.view.mm.MMMessageItem;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import us.zoom.core.data.FileInfo;
import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.storage.PreferenceUtil;
import us.zoom.libtools.utils.ZmMimeTypeUtils;
import us.zoom.proguard.BuddyDisplayUtils;
import us.zoom.proguard.ListUtils;
import us.zoom.proguard.ActivityCheckUtils;
import us.zoom.proguard.FileSizeLimiter;
import us.zoom.proguard.ContextMenuDialogs;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.FilePathUtils;
import us.zoom.proguard.ErrorDialogFragment;
import us.zoom.proguard.LogMessageBuilder;
import us.zoom.proguard.FileCopyUtils;
import us.zoom.proguard.ContextMenuAdapter;
import us.zoom.proguard.AlertUtils;
import us.zoom.proguard.ImageFileUtil;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.CollectionUtils;
import us.zoom.proguard.VideoThumbnailUtils;
import us.zoom.proguard.SelfEmojiInfo;
import us.zoom.proguard.ChatSessionUtils;
import us.zoom.proguard.UriFileUtils;
import us.zoom.proguard.ToastHelper;
import us.zoom.proguard.DlpPolicyUtils;
import us.zoom.proguard.ContactUtil;
import us.zoom.proguard.AlertDialogHelper;
import us.zoom.proguard.AppStateUtils;
import us.zoom.proguard.FontStyleUtils;
import us.zoom.proguard.ContextMenuClickListener;
import us.zoom.proguard.DialogTitleHelper;
import us.zoom.proguard.ExceptionReporter;
import us.zoom.proguard.KeyboardUtils;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/**
 * Chat input fragment that sends text, images and files.
 */
public class MMChatSendInputFragment extends MMChatInputFragment {

    /**
     * Sends each picked path as its own message. A content URI is sorted by the MIME type it
     * resolves to: "video/…" goes to sendFileFromUri, and anything else, including an empty or
     * unresolved type, goes to sendImageFromUri. A plain path is sorted by
     * ZmMimeTypeUtils.isVideoFile into sendLocalFile or sendPickedImage, which also gets
     * fFromPhoto. A null or empty list sends nothing.
     */
    private void handleChosenPaths(List<String> paths, boolean fFromPhoto) {
        ZMLog.d("MMChatInputFragment", "onResultChoosePhoto() called");
        if (paths == null || paths.isEmpty()) {
            return;
        }

        for (String path : paths) {
            // Only the "content:" scheme is treated as a URI; every other string is handled as a
            // filesystem path below.
            if (path.startsWith("content:")) {
                Uri mediaUri = Uri.parse(path);
                String mimeType = UriFileUtils.getMimeType(VideoBoxApplication.getNonNullInstance(), mediaUri);
                // For example, "video/mp4" sends the URI as a file, while "image/jpeg" or an empty
                // type sends it as an image.
                if (!StringUtils.isEmptyOrNull(mimeType) && mimeType.startsWith("video/")) {
                    sendFileFromUri(mediaUri);
                } else {
                    sendImageFromUri(mediaUri);
                }
                // Skips the path checks below, so a URI is never sent a second time as a local
                // path.
                continue;
            }
            if (ZmMimeTypeUtils.isVideoFile(path)) {
                sendLocalFile(path);
            } else {
                sendPickedImage(path, fFromPhoto);
            }
        }
    }

    /**
     * Shows a one-time notice that content is sent as separate messages. The preference flag is
     * written just before the dialog is shown, so later calls return at once. The channel wording
     * is used only for a group chat whose group reports isRoom; every other case uses the chat
     * wording.
     */
    private void showSeparateSendDialog() {
        // True once the notice has been shown, so it never appears again for this preference
        // store.
        if (PreferenceUtil.readBooleanValue("ZM_MM_E2E_FIRST_SEND_SEPARATE_MESSAGE", false)) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Stays false for one-to-one chats, and also when the messenger or the group can't be
        // found, which selects the chat wording.
        boolean fromChannel = false;
        if (isGroupChat) {
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger != null) {
                ZoomGroup group = zoomMessenger.getGroupById(sessionId);
                fromChannel = group != null && group.isRoom();
            }
        }

        Dialog dialog = new AlertDialogHelper.Builder(activity)
                .setMessage(fromChannel ? R.string.zm_mm_lbl_message_sent_separately_in_channel_notification_137127 :
                        R.string.zm_mm_lbl_message_sent_separately_in_chat_notification_137127)
                .setPositiveButton(R.string.zm_btn_ok, new DialogInterface.OnClickListener() {
                    // The OK button does nothing beyond the dialog's own dismissal.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        // Lets a tap outside the dialog close it, the same as pressing OK.
        dialog.setCanceledOnTouchOutside(true);

        // Checked after the dialog is built but before the flag is saved, so a finishing activity
        // does not use up the one-time notice.
        if (activity.isFinishing()) {
            return;
        }
        // Saved before show() so that a second call, even one arriving while this dialog is still
        // open, returns early.
        PreferenceUtil.saveBooleanValue("ZM_MM_E2E_FIRST_SEND_SEPARATE_MESSAGE", true);
        dialog.show();
    }

    /**
     * Builds and shows a context menu of places to send a file from. The first entry is always the
     * generic "share all files" item; one entry per file integration reported by the messenger
     * follows. The list is sorted with MenuItemComparator, and picking an entry hands it to
     * handleShareItem.
     */
    @Override
    protected void onClickBtnSendFile() {
        // checkSendable(true) decides whether any sending is possible; when it returns false no
        // menu is built.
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

        // The menu builders need a ZMActivity, so any other host is reported as a
        // ClassCastException carrying the activity's string form, and no menu is shown.
        if (!(getActivity() instanceof ZMActivity)) {
            ExceptionReporter.report(new ClassCastException(
                    LogMessageBuilder.create("MMChatInputFragment-> onClickBtnSendFile: ").append(getActivity())
                            .toString()));
            return;
        }

        ZMActivity zmActivity = (ZMActivity) getActivity();
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }

        final List<ShareMenuItem> list = new ArrayList<>();
        // The generic entry is built with 0 and 0 as its extra values; its place after sorting
        // depends on MenuItemComparator.
        list.add(new ShareMenuItem(getString(R.string.zm_btn_share_all_file), 0, 0));
        IMProtos.FileIntegrations info = zoomMessenger.getListForFileIntegrationShare();
        // Integration entries are added only when the messenger's list is non-empty and
        // isFileIntegrationAvailable accepts the activity; otherwise the menu holds only the
        // generic entry.
        if (info != null && info.getDataCount() > 0 && MMChatInputFragment.isFileIntegrationAvailable(zmActivity)) {
            for (IMProtos.FileIntegrationData item : info.getDataList()) {
                // Integrations of type 1 never get a menu entry.
                if (item.getType() == 1) {
                    continue;
                }
                // createShareItem can return null for a type it doesn't map, and such an
                // integration is skipped.
                ShareMenuItem menuItem = createShareItem(item.getType());
                if (menuItem == null) {
                    continue;
                }
                list.add(menuItem);
            }
        }
        // Sorting happens after all entries are collected, so the insertion order above has no
        // effect on the order shown.
        Collections.sort(list, new MenuItemComparator());
        ContextMenuAdapter<ShareMenuItem> adapter = new ContextMenuAdapter<>(zmActivity);
        adapter.addAll(list);
        ContextMenuDialogs.ContextMenuBuilder contextMenuBuilder = new ContextMenuDialogs.ContextMenuBuilder(zmActivity);
        contextMenuBuilder
                .setTitleView(DialogTitleHelper.createTitleView(zmActivity, null,
                        getString(R.string.zm_lbl_content_send_a_file_256640)))
                .setAdapter(adapter, new ContextMenuClickListener() {
                    @Override
                    public void onContextMenuClick(View v, int position) {
                        // getItem can return null for a position with no item, so a tap there does
                        // nothing.
                        ShareMenuItem item = adapter.getItem(position);
                        if (item == null) {
                            return;
                        }
                        handleShareItem(item);
                    }
                }).build().show(fm);
    }

    /**
     * Open the photo picker, asking for the storage permission first if needed.
     */
    @Override
    protected void onClickBtnSendPhoto() {
        if (!checkSendable(true)) {
            return;
        }

        // getInputMode in this class returns 0, so the view model's photo permission is always
        // consulted here. A null fileStorageViewModel does not block the picker.
        if (getInputMode() == 0) {
            if (fileStorageViewModel != null && !fileStorageViewModel.isSendPhotoAllowed()) {
                return;
            }
        }

        // From API 23 storage access is a runtime permission. The result comes back with request
        // code 7001, and only then can the picker open. It is declared up to API 32; the picker
        // needs none after.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 32
                && (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0)) {
            zm_requestPermissions(new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE"
            }, 7001);
        } else {
            // Reached when the permission is already granted (checkSelfPermission returns 0,
            // PERMISSION_GRANTED) or when the API level is outside 23–32.
            openPhotoPicker();
        }
    }

    @Override
    public void hideKeyboard() {
        // Hides the soft keyboard for inputEditText within the current activity.
        KeyboardUtils.hideSoftKeyboard(getActivity(), inputEditText);
    }

    @Override
    public void updateKeyboardPadding() {
        // Pads the bottom of contentView so the keyboard does not cover it. This runs only on
        // tablets, and only after the fragment is attached and keyboardInfo exists.
        if (!isAdded()) {
            return;
        }
        if (!AppStateUtils.isTablet(getContext())) {
            return;
        }
        if (keyboardInfo == null) {
            return;
        }

        // Landscape uses the full keyboard height; portrait subtracts the narrow navigation-bar
        // width. For example, a 600 px keyboard with a 72 px dimension gives 600 in landscape and
        // 528 in portrait.
        int paddingBottom;
        if (AppStateUtils.isLandscape(getContext())) {
            paddingBottom = keyboardInfo.getKeyboardHeight();
        } else {
            paddingBottom = keyboardInfo.getKeyboardHeight()
                    - getResources().getDimensionPixelSize(R.dimen.zm_tablet_navigation_bar_width_narrow);
        }

        // When the keyboard is closed the padding returns to 0, whatever the computed height was.
        contentView.setPaddingRelative(0, 0, 0, keyboardInfo.isKeyboardOpen() ? paddingBottom : 0);
    }

    @Override
    public void resetInputState() {
        // Resets the command cursor and moves the text cursor to 0, so the next command insertion
        // starts from the beginning of the input.
        this.commandCursor = 0;
        setCursorPosition(0, false);
    }

    @Override
    public void showCommandPopup() {
        // The command popup exists only in group chats. One-to-one chats and blocked input return
        // before anything is shown.
        boolean enabled = isGroupChat;
        if (!enabled) {
            return;
        }
        if (isInputBlocked()) {
            return;
        }

        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }

        if (StringUtils.isEmptyOrNull(this.sessionId) || getActivity() == null) {
            return;
        }

        // Any popup already open is dismissed before a new one is built, so at most one popup
        // instance is kept in commandPopup.
        if (commandPopup != null) {
            commandPopup.dismiss();
        }
        if (this.isGroupChat) {
            ZoomGroup group = zoomMessenger.getGroupById(sessionId);
            // The popup is shown only to current members; a missing group or a non-member returns
            // after the old popup has already been dismissed.
            if (group == null || !group.amIInGroup()) {
                return;
            }
        }
        // The popup is anchored at commandAnchor, built with mode value 2, and scoped to the
        // session and thread.
        commandPopup = new CommandPopupWindow(getActivity(), commandAnchor, 2,
                this.sessionId, this.threadId, this.isGroupChat);
        commandPopup.setOnCommandClickListener(new CommandPopupWindow.OnCommandClickListener() {
            @Override
            public void onCommandClick(Object tag, int start, int end) {
                // Only buddy tags are handled. The start and end of the picked range are stored in
                // commandOffset and commandPosition before insertCommand runs, and clicks with any
                // other tag are ignored.
                if (tag instanceof ZmBuddyMetaInfo) {
                    ZmBuddyMetaInfo metaInfo = (ZmBuddyMetaInfo) tag;
                    commandOffset = start;
                    commandPosition = end;
                    insertCommand(metaInfo, end);
                    // The reference is dropped after a pick, so the next showCommandPopup has no
                    // popup to dismiss.
                    commandPopup = null;
                }
            }
        });
        // The listener is told that the popup is shown, with kind 1, before it appears.
        if (chatInputListener != null) {
            chatInputListener.onCommandPopupShown(sessionId, 1);
        }
        commandPopup.showPopup();

        View listTrigger = getView();
        if (listTrigger != null) {
            // Haptic feedback constant 0 is played on the fragment's root view once the popup is
            // shown.
            listTrigger.performHapticFeedback(0);
        }
    }

    @Override
    public int getInputMode() {
        // Always 0 here, which makes onClickBtnSendPhoto check fileStorageViewModel before it
        // opens the picker.
        return 0;
    }

    @Override
    public void markPendingSend() {
        // Only sets the flag; this class never reads or clears it.
        pendingSend = true;
    }

    // ---- Send / input-interaction wrappers ---------------------------------

    @Override
    protected boolean isInputEnabled() {
        // Input is enabled exactly when it is not restricted; updateStickerButton and
        // setStickerButtonVisible both depend on this.
        return !isRestrictedInput();
    }

    /**
     * Left empty, so this class never changes hint or label visibility.
     */
    @Override
    protected void updateHintViews(ViewGroup container, boolean hintVisible, boolean labelVisible) {
    }

    /**
     * Sends one file as a message. A previewable video of 30 MiB or less also gets a thumbnail and
     * its size. When file integration is on for the session, the message becomes an integration
     * share notice. Reply info and myNote are attached, and the listener hears about the message
     * only when its id and stored message can be found.
     */
    @Override
    public void sendFileMessage(String filePath, String fileName, long fileSize) {
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        // fileSize is later cast to int for the share info, so sizes of Integer.MAX_VALUE or more
        // are rejected up front. A 3 GB file, for example, returns without any message.
        if (StringUtils.isEmptyOrNull(this.sessionId) || zoomMessenger == null || fileSize >= Integer.MAX_VALUE) {
            return;
        }

        // Needed for the sharer's display name in the integration notice; without it nothing is
        // sent, even when that branch would not run.
        ZoomBuddy myself = zoomMessenger.getMyself();
        if (myself == null) {
            return;
        }

        int width = 0;
        int height = 0;
        String previewImage = "";
        // Only previewable files can get a thumbnail. Others keep width and height at 0 and an
        // empty previewImage.
        boolean previewable = isPreviewable(filePath);
        if (previewable) {
            ZmMimeTypeUtils.MimeTypeInfo outFileType = ZmMimeTypeUtils.getMimeTypeInfo(filePath);
            // The thumbnail is tried only for a "video/…" MIME type and a file of at most 31457280
            // bytes (30 × 1024 × 1024).
            if (outFileType != null && !StringUtils.isEmptyOrNull(outFileType.mimeType)
                    && outFileType.mimeType.startsWith("video/") &&
                    new File(filePath).length() <= 30 * 1024 * 1024) {
                // The thumbnail goes to a new temp "preview" .jpg path; createThumbnail is called
                // with 420, 320 and 80.
                String thumbnailPath = UriFileUtils.createTempPath(
                        VideoBoxApplication.getNonNullInstance(), "preview", null, "jpg");
                if (VideoThumbnailUtils.createThumbnail(filePath, thumbnailPath, 420, 320, 80)) {
                    previewImage = thumbnailPath;

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeFile only reads the image header and
                    // fills outWidth and outHeight without allocating pixels.
                    opts.inJustDecodeBounds = true;
                    opts.inSampleSize = 1;
                    BitmapFactory.decodeFile(thumbnailPath, opts);
                    width = opts.outWidth;
                    height = opts.outHeight;
                }
            }
        }

        SendMessageParamBean param = new SendMessageParamBean();
        // Preview fields are set only when a thumbnail was created; otherwise the message goes out
        // as a plain file of type 10.
        if (!StringUtils.isEmptyOrNull(previewImage)) {
            param.setPreviewPath(previewImage);
            param.setPlayableVideo(true);
            param.setPreviewDimension(ZMsgProtos.PreviewDimension.newBuilder().setX(width).setY(height).build());
        }
        param.setMsgType(10);
        // Subtype 1 is a normal message and 2 a reply; the same rule is used in sendImage and
        // sendMessageCore.
        param.setMsgSubType(replyMessage == null ? 1 : 2);
        param.setE2E(e2eEnabled);
        param.setSessionID(this.sessionId);
        param.setE2EMessageFakeBody(getString(R.string.zm_msg_e2e_fake_message));
        param.setFile(filePath);
        // When the file is previewable and video messages are supported, the integration branch
        // below is skipped even if integration is enabled.
        boolean disableFileTransfer = previewable && ListUtils.isVideoMessageSupported();
        if (fileStorageViewModel != null && fileStorageViewModel.isFileIntegrationEnabled(this.sessionId)
                && !disableFileTransfer) {
            EmbeddedFileIntegrationMgr embeddedFileIntegrationMgr = MessengerProvider.getEmbeddedFileIntegrationMgr();
            // In the integration branch, a missing manager returns without sending anything.
            if (embeddedFileIntegrationMgr == null || StringUtils.isEmptyOrNull(this.sessionId)) {
                return;
            }

            // If the session's root node isn't cached yet, this call only requests it and returns,
            // so the file is not sent now.
            if (embeddedFileIntegrationMgr.getRootNodeInfoFromCache(this.sessionId) == null) {
                embeddedFileIntegrationMgr.getRootNodeInfo(this.sessionId);
                return;
            }
            String shareUser = BuddyDisplayUtils.getDisplayName(myself, null);
            // The notice body is formatted with the sender's display name, the text from
            // getTimeLimitText(5) and the app name.
            String body = getString(R.string.zm_msg_share_file_unsupported_68764, shareUser, getTimeLimitText(5),
                    getString(R.string.zm_app_name));

            // Storage type 2 maps to share type 5; every other storage type maps to 4.
            int type = zoomMessenger.groupFileStorageType(this.sessionId) != 2 ? 4 : 5;
            param.setBody(body);
            ZMsgProtos.FileIntegrationShareInfo fileIntegrationInfo =
                    ZMsgProtos.FileIntegrationShareInfo.newBuilder().setThirdFileStorage(true)
                            .setType(type).setFileSize((int) fileSize)
                            .setFileName(fileName).build();
            // This overrides the earlier message type 10, so the message carries the share info
            // instead of acting as a plain file send.
            param.setMsgType(15);
            param.setFileIntegrationInfo(fileIntegrationInfo);
        }

        if (replyMessage != null) {
            ZMsgProtos.CommentInfo.Builder commentInfo = ZMsgProtos.CommentInfo.newBuilder();
            // The reply target is identified by its thread id, thread time and owner jid, all
            // taken from replyMessage.
            commentInfo.setThrId(replyMessage.threadId);
            commentInfo.setThrTime(replyMessage.threadTime);
            commentInfo.setThrOwnerJid(replyMessage.senderId);
            param.setCommentInfo(commentInfo.build());
        }

        param.setMyNote(myNote);
        // An empty or null id means the send failed, and the listener is not called.
        String msgId = zoomMessenger.sendMessage(param, true);
        if (!StringUtils.isEmptyOrNull(msgId)) {
            // The listener is notified only when the session and the stored message are both
            // found; the id comes from the message object.
            ZoomChatSession session = zoomMessenger.getSessionById(sessionId);
            if (session == null) {
                return;
            }
            ZoomMessage zoomMessage = session.getMessageById(msgId);
            if (zoomMessage == null) {
                return;
            }
            if (chatInputListener != null) {
                chatInputListener.onMessageSent(sessionId, zoomMessage.getMessageID());
            }
        }
    }

    @Override
    public void onDraftReceived(String sessionId, String requestId, Object draft) {
        if (!(draft instanceof TextCommandHelper.DraftBean)) {
            return;
        }

        TextCommandHelper.DraftBean draftBean = (TextCommandHelper.DraftBean) draft;
        // Drafts for another session are ignored. In reply mode the request id must also match the
        // reply's, so a thread draft is not loaded into the wrong thread.
        if (!StringUtils.isSameString(this.sessionId, sessionId)) {
            return;
        }
        if (this.replyMessage != null && !StringUtils.isSameString(this.replyMessage.requestId, requestId)) {
            return;
        }

        // Only drafts that hold font-style items or chat-app previews are processed; any other
        // draft causes no change.
        if (!CollectionUtils.isEmpty(draftBean.getFontStyle())
                || !CollectionUtils.isEmpty(draftBean.getChatAppMsgPres())) {
            final HashSet<PendingAttachment> attachments = new HashSet<>();
            final ArrayList<String> imagePaths = new ArrayList<>();
            final ArrayList<String> videoPaths = new ArrayList<>();

            // Custom emoji info from the draft is merged into selfEmojiMap, and an entry with the
            // same key replaces the existing one.
            if (draftBean.getSelfEmojiLinkedHashMap() != null && draftBean.getSelfEmojiLinkedHashMap().size() > 0) {
                selfEmojiMap.putAll(draftBean.getSelfEmojiLinkedHashMap());
            }

            for (ZMsgProtos.FontStyleItem fontStyleItem : draftBean.getFontStyle()) {
                // Style items with any of these three type values are file-backed and sorted with
                // getFileType(path, true). Kind 1 goes to imagePaths; every other kind becomes a
                // PendingAttachment.
                if (fontStyleItem.getType() == 1048576L
                        || fontStyleItem.getType() == 8388608L
                        || fontStyleItem.getType() == 16777216L) {

                    final int attachmentType = getFileType(fontStyleItem.getFilePath(), true);
                    if (attachmentType == 1) {
                        imagePaths.add(fontStyleItem.getFilePath());
                    } else {
                        attachments.add(new PendingAttachment(attachmentType, fontStyleItem.getFilePath()));
                    }

                    // Moves to the next item so a file item is never also checked against the next
                    // type value.
                    continue;
                }

                // Items of this type value are sorted with getFileType(path, false). Kind 1 from
                // the photo album that is a video path is grouped with images; other kind-1 items
                // go to videoPaths.
                if (fontStyleItem.getType() == 33554432L) {

                    final int attachmentType = getFileType(fontStyleItem.getFilePath(), false);
                    if (attachmentType == 1) {
                        if (draftBean.isFromPhotoAlbum() && ListUtils.isVideoPath(fontStyleItem.getFilePath())) {
                            imagePaths.add(fontStyleItem.getFilePath());
                        } else {
                            videoPaths.add(fontStyleItem.getFilePath());
                        }
                    } else {
                        attachments.add(new PendingAttachment(attachmentType, fontStyleItem.getFilePath()));
                    }
                }
            }

            // Non-media attachments are applied first, and they are kept even if the media
            // validation below fails.
            setAttachments(attachments);
            // Images take priority: when both images and videos were found, only the images are
            // restored.
            if (!CollectionUtils.isEmpty(imagePaths)) {
                // Failed validation clears the pending images, refreshes the previews and returns,
                // so chat-app previews from this draft are not applied either.
                if (!validatePaths(imagePaths)) {
                    pendingImagePaths.clear();
                    refreshPreviews();
                    return;
                }
                // The draft's images are used only when nothing is already pending, so an existing
                // selection stays as it is.
                if (CollectionUtils.isEmpty(pendingImagePaths)) {
                    sendPendingImages(imagePaths);
                }
            } else if (!CollectionUtils.isEmpty(videoPaths)) {
                // Handled the same way as images, but with the pending file list.
                if (!validatePaths(videoPaths)) {
                    pendingFilePaths.clear();
                    refreshPreviews();
                    return;
                }
                if (CollectionUtils.isEmpty(pendingFilePaths)) {
                    sendPendingFiles(videoPaths);
                }
            }

            // Chat-app previews are converted from the draft form and applied after the
            // attachments.
            if (!CollectionUtils.isEmpty(draftBean.getChatAppMsgPres())) {
                applyChatAppPreviews(TextCommandHelper.ChatAppPreviewConverter.toPreviews(
                        draftBean.getChatAppMsgPres()));
            }
        }
    }

    @Override
    public boolean checkAttachmentsAndSend(CommandEditText editText, List<String> imagePaths, List<String> videoPaths,
                                           List<ZMsgProtos.ChatAppMessagePreview> chatAppMessagePreviews) {
        if (editText == null) {
            return false;
        }

        // In copy mode, false is passed to getSendMsgType, so copied text keeps whatever type
        // getSendMsgType gives when that flag is off.
        CommandEditText.SendMsgType sendMsgType = editText.getSendMsgType(sessionId, !isCopyMode);
        List<TextCommandHelper.CommandSpan> commandSpans = editText.getCommandSpans(1);
        String mentionedJid = "";
        // Only the first span of type 1 supplies the jid; later spans of that type are ignored.
        if (!commandSpans.isEmpty()) {
            mentionedJid = commandSpans.get(0).getJid();
        }

        // The request keeps the live Editable, so mention spans can still be read when
        // sendMessageCore runs later.
        final SendRequest req = new SendRequest(editText.getText(), mentionedJid, sendMsgType, chatAppMessagePreviews);

        // Input that is only whitespace counts as empty.
        final boolean isInputEmpty = StringUtils.isEmptyOrNull(StringUtils.trim(editText.getText().toString()));
        final boolean isWebinar = ListUtils.isWebinarSession(sessionId);
        final boolean isPreviewsEmpty = CollectionUtils.isEmpty(chatAppMessagePreviews);
        // Webinar sessions always use the second path below, even when the option is on.
        if (isFileAndTextOptionEnabled() && !isWebinar) {
            checkAttachments(imagePaths, isInputEmpty, isPreviewsEmpty);
            // Nothing to send at all is treated as success, and no message is made.
            if (CollectionUtils.isEmpty(videoPaths) && isInputEmpty && CollectionUtils.isEmpty(imagePaths)
                    && isPreviewsEmpty) {
                return true;
            }
            // A lone image, or a lone video, with no text or previews uses the single-item path
            // instead of a combined message.
            if (imagePaths.size() == 1 && isInputEmpty && isPreviewsEmpty) {
                return sendSingleImage(imagePaths.get(0));
            }
            if (videoPaths.size() == 1 && isInputEmpty && isPreviewsEmpty) {
                return sendFileFromPath(videoPaths.get(0));
            }
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return false;
            }

            // Every image must pass the file restriction. In a one-to-one chat with an external
            // buddy it must also fit the external limit, and it must fit the general limit. The
            // first failure shows its alert and returns false before anything is sent.
            if (!CollectionUtils.isEmpty(imagePaths)) {
                for (String path : imagePaths) {
                    if (!ContactUtil.checkFileRestriction(getActivity(), sessionId, path, false)) {
                        return false;
                    }
                    if (!isGroupChat) {
                        ZoomBuddy zoomBuddy = zoomMessenger.getBuddyWithJID(sessionId);
                        if (zoomBuddy != null && zoomBuddy.isExternalContact()
                                && !FileSizeLimiter.isWithinExternalLimit(path)) {
                            ContactUtil.showExternalFileSizeAlert(getActivity());
                            return false;
                        }
                    }
                    if (!FileSizeLimiter.isWithinLimit(path)) {
                        ContactUtil.showFileSizeAlert(getActivity());
                        return false;
                    }
                }
                // The first path decides the whole batch: if it is a video, every path goes
                // through the file route, otherwise every path goes through image preprocessing.
                boolean isVideo = ListUtils.isVideoPath(imagePaths.get(0));
                if (isVideo) {
                    return sendFileList(req, imagePaths);
                } else {
                    return sendImageList(req, imagePaths);
                }
            } else if (!CollectionUtils.isEmpty(videoPaths)) {
                for (String path : videoPaths) {
                    if (!ContactUtil.checkFileRestriction(getActivity(), sessionId, path, false)) {
                        return false;
                    }
                    if (!isGroupChat) {
                        ZoomBuddy zoomBuddy = zoomMessenger.getBuddyWithJID(sessionId);
                        if (zoomBuddy != null && zoomBuddy.isExternalContact()
                                && !FileSizeLimiter.isWithinExternalLimit(path)) {
                            ContactUtil.showExternalFileSizeAlert(getActivity());
                            return false;
                        }
                    }
                    if (!FileSizeLimiter.isWithinLimit(path)) {
                        ContactUtil.showFileSizeAlert(getActivity());
                        return false;
                    }
                }
                // Videos go through the same checks as images above before the background copy.
                return sendFileList(req, videoPaths);
            } else {
                // Only text or previews remain, so the request is sent with no attachments.
                return sendRequestWithListener(req, null, null, null);
            }
        }

        // A webinar with the option on gets the notice when there is more than one image, or text
        // together with images or videos. For example, text "hi" plus one image shows it, while
        // one image with no text does not.
        final boolean showSeparateSendDialog = isFileAndTextOptionEnabled() && isWebinar &&
                (imagePaths.size() > 1 ||
                        (!isInputEmpty && imagePaths.size() > 0) ||
                        (videoPaths.size() > 0 && !isInputEmpty));

        if (imagePaths.size() > 0) {
            // The limit is 9 images. A tenth selection shows the error dialog, and nothing is
            // sent.
            if (imagePaths.size() > 9) {
                // single choose max upload file 9
                String title = getString(R.string.zm_picker_over_max_count_tips, 9);
                ErrorDialogFragment.newInstance(title).show(getFragmentManager(), ErrorDialogFragment.class.getName());
                return false;
            }

            checkAttachments(imagePaths, isInputEmpty, isPreviewsEmpty);

            // Each image goes out as its own message through handleChosenPaths before any text is
            // sent.
            sendFiles(imagePaths, true);

            // With no text there is nothing more to send, so the input is cleared and true is
            // returned.
            if (isInputEmpty) {
                clearSendState();
                editText.setText("");
                if (showSeparateSendDialog) {
                    showSeparateSendDialog();
                }
                return true;
            }
        } else if (videoPaths.size() > 0) {
            // In this path only the first video path is sent. If text is present, the method goes
            // on to send it.
            boolean ret = sendFileFromPath(videoPaths.get(0));
            if (isInputEmpty) {
                return ret;
            }
        }
        // The text goes out as its own request after the attachments, and the notice appears only
        // if that send succeeded.
        boolean ret = sendRequestWithListener(req, null, null, null);
        if (ret && showSeparateSendDialog) {
            showSeparateSendDialog();
        }
        return ret;
    }

    @Override
    public boolean sendTextMessage(CharSequence body, String mentionJid, CommandEditText.SendMsgType sendMsgType) {
        // Sends text with no attachments, listener, emoji map or previews.
        return sendTextWithListener(body, mentionJid, sendMsgType, null, null, null, null);
    }

    public boolean sendTextWithPreviews(CharSequence body, String mentionJid, CommandEditText.SendMsgType sendMsgType,
                                        List<ZMsgProtos.ChatAppMessagePreview> chatAppMessagePreviews) {
        // Like sendTextMessage, but also carries chat-app previews through the DLP check.
        return sendWithDlpCheck(body, mentionJid, sendMsgType, null, null, null, null, chatAppMessagePreviews);
    }

    @Override
    public boolean sendTextWithListener(CharSequence body, String mentionJid, CommandEditText.SendMsgType sendMsgType,
                                        List<String> imagePaths, List<String> videoPaths,
                                        SendResultListener listener,
                                        LinkedHashMap<String, SelfEmojiInfo> m) {
        return sendWithDlpCheck(body, mentionJid, sendMsgType, null, null, null, null, null);
    }

    /**
     * Returns false when there is nothing to send, when the DLP event can't be built, or when
     * sending is deferred or blocked. Warn (action 2) always returns false, because the send
     * happens later when the user confirms. Listener codes: 1 for allowed with notice, 2 for
     * confirmed after a warning, 3 for cancelled, 4 for blocked.
     */
    public boolean sendWithDlpCheck(CharSequence body, String mentionJId,
                                    CommandEditText.SendMsgType sendMsgType,
                                    List<String> imagePaths,
                                    List<String> videoPaths,
                                    SendResultListener listener,
                                    LinkedHashMap<String, SelfEmojiInfo> m,
                                    List<ZMsgProtos.ChatAppMessagePreview> chatAppMessagePreviews) {
        if (getContext() == null) {
            return false;
        }

        final boolean isInputEmpty = StringUtils.isEmpty(body);
        // Attachments alone are enough to go on, even with an empty body.
        final boolean isNoFileToSend = CollectionUtils.isEmpty(imagePaths) && CollectionUtils.isEmpty(videoPaths);
        final boolean isNoChatAppPreviewToSend = CollectionUtils.isEmpty(chatAppMessagePreviews);
        if (isInputEmpty && isNoFileToSend && isNoChatAppPreviewToSend) {
            return false;
        }

        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }

        String content = body != null ? body.toString() : "";
        IMProtos.DlpPolicyCheckResult dlpCheckResult = null;
        // The DLP policy is checked only for plain messages; slash and giphy commands skip it and
        // go straight to sending.
        if (sendMsgType == CommandEditText.SendMsgType.MESSAGE) {
            dlpCheckResult = DlpPolicyUtils.checkPolicy(content);
        }
        boolean sent = false;
        // A true result means the text hit a policy, and the policy's action type picks the
        // branch.
        if (dlpCheckResult != null && dlpCheckResult.getResult()) {
            final IMProtos.DlpPolicy policy = dlpCheckResult.getPolicy();
            // A matching result without a policy sends nothing.
            if (policy == null) {
                return false;
            }
            int action = policy.getActionType();
            IMProtos.DlpPolicyEvent.Builder event = DlpPolicyUtils.createEvent(getContext(),
                    policy.getPolicyID(), dlpCheckResult.getContent(),
                    dlpCheckResult.getKeyword(), sessionId, isGroupChat);

            if (event == null) {
                return false;
            }

            switch (action) {
                case 1:
                    // The message is sent, and the DLP event is reported with the new message id.
                    // The listener gets 1 whether or not the send succeeded.
                    event.setUserActionType(1);
                    sent = sendMessageCore(body, mentionJId, sendMsgType,
                            imagePaths, videoPaths, zoomMessenger, event, m, chatAppMessagePreviews);
                    if (listener != null) {
                        listener.onResult(1);
                    }
                    break;
                case 2:
                    // Without a ZMActivity no warning is shown and nothing is sent, and the method
                    // still returns false.
                    if (getActivity() instanceof ZMActivity) {
                        DlpPolicyUtils.showWarnDialog((ZMActivity) getActivity(), policy.getPolicyName(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        event.setUserActionType(2);
                                        // On confirm the event is marked as action 2 and sent. The
                                        // listener gets 2 only if the send succeeded, and
                                        // sendRequestWithListener clears the input when it does.
                                        boolean sent = sendMessageCore(body, mentionJId, sendMsgType,
                                                imagePaths, videoPaths, zoomMessenger, event, m,
                                                chatAppMessagePreviews);
                                        if (!sent) {
                                            return;
                                        }
                                        if (listener != null) {
                                            listener.onResult(2);
                                        }
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On cancel the event is reported as cancelled, and the
                                        // listener gets 3.
                                        DlpPolicyUtils.reportCancel(event);
                                        if (listener != null) {
                                            listener.onResult(3);
                                        }
                                    }
                                });
                    }
                    break;
                case 3:
                    // The block dialog needs a ZMActivity, but the listener gets 4 either way.
                    if (getActivity() instanceof ZMActivity) {
                        DlpPolicyUtils.showBlockDialog((ZMActivity) getActivity(), event, policy.getPolicyName());
                    }
                    if (listener != null) {
                        listener.onResult(4);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // With no policy hit, the message goes straight to sendMessageCore without any DLP
            // event.
            sent = sendMessageWithPreviews(body, mentionJId, sendMsgType,
                    imagePaths, videoPaths, zoomMessenger, m, chatAppMessagePreviews);
        }
        return sent;
    }

    @Override
    protected void initViews(View rootView) {

    }

    /**
     * Send an image message.
     */
    @Override
    public void sendImage(String path, boolean isFromPhotoAlbum) {
        // Without a context, getString below could not run, so nothing is sent.
        if (getContext() == null) {
            return;
        }
        ZMLog.d("MMChatInputFragment", "sendImage, filePath=%s", path);
        if (StringUtils.isEmptyOrNull(path)) {
            ZMLog.e("MMChatInputFragment", "sendImage, failed");
            return;
        }
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        String mimeType = ImageFileUtil.getMimeType(path);
        File f = new File(path);
        // Size and type checks run only for an existing regular file; a path that isn't one goes
        // straight to message building.
        if (f.exists() && f.isFile()) {
            // GIF files larger than 8388608 bytes (8 MiB) are rejected with an alert. A 9 MB GIF,
            // for example, stops here.
            if ("image/gif".equals(mimeType) && f.length() > 8388608L) {
                AlertUtils.showAlert(getActivity(), null, getString(R.string.zm_msg_img_too_large));
                return;
            }
            String fileExtension = UriFileUtils.getFileExtension(f.getName());
            // A name without an extension is checked as "".
            String checkedExtension = fileExtension != null ? UriFileUtils.getFileExtension(f.getName()) : "";
            if (!ContactUtil.checkFileTypeRestriction(getActivity(), checkedExtension,
                    isGroupChat ? "" : buddyInfo != null ? buddyInfo.getJid() : "")) {
                return;
            }
            // External buddies are held to the external limit instead of the general one, never to
            // both.
            if (!isGroupChat && buddyInfo != null && buddyInfo.isExternalUser()) {
                if (!FileSizeLimiter.isWithinExternalLimit(f.length())) {
                    ContactUtil.showExternalFileSizeAlert(getActivity());
                    return;
                }
            } else if (!FileSizeLimiter.isWithinLimit(f.length())) {
                ContactUtil.showFileSizeAlert(getActivity());
                return;
            }
        }

        SendMessageParamBean param = new SendMessageParamBean();
        // Subtype 2 marks a reply to replyMessage, and the reply info is attached below.
        param.setMsgSubType(replyMessage == null ? 1 : 2);
        param.setE2E(e2eEnabled);
        param.setSessionID(this.sessionId);
        param.setFile(path);
        param.setE2EMessageFakeBody(getString(R.string.zm_msg_e2e_fake_message));
        if (replyMessage != null) {
            ZMsgProtos.CommentInfo.Builder commentInfo = ZMsgProtos.CommentInfo.newBuilder();
            commentInfo.setThrId(replyMessage.threadId);
            commentInfo.setThrTime(replyMessage.threadTime);
            commentInfo.setThrOwnerJid(replyMessage.senderId);
            param.setCommentInfo(commentInfo.build());
        }

        param.setMyNote(myNote);
        // The message type follows the MIME type: GIF is 6, PNG is 5, and everything else,
        // including an unknown type, is 1.
        if ("image/gif".equals(mimeType)) {
            param.setMsgType(6);
        } else if ("image/png".equals(mimeType)) {
            param.setMsgType(5);
        } else {
            param.setMsgType(1);
        }
        // The integration branch runs only for an image that is not from the photo album, and only
        // when the view model reports file integration on for this session.
        boolean enabledFileIntegration = isFromPhotoAlbum || fileStorageViewModel == null
                || !fileStorageViewModel.isFileIntegrationEnabled(this.sessionId);
        if (!enabledFileIntegration) {
            EmbeddedFileIntegrationMgr embeddedFileIntegrationMgr = MessengerProvider.getEmbeddedFileIntegrationMgr();
            if (embeddedFileIntegrationMgr == null || StringUtils.isEmptyOrNull(this.sessionId)) {
                return;
            }

            // If the root node isn't cached, the request is made and the image is not sent now.
            if (embeddedFileIntegrationMgr.getRootNodeInfoFromCache(this.sessionId) == null) {
                embeddedFileIntegrationMgr.getRootNodeInfo(this.sessionId);
                return;
            }
            ZoomBuddy myself = zoomMessenger.getMyself();
            if (myself == null) {
                return;
            }
            String shareUser = BuddyDisplayUtils.getDisplayName(myself, null);
            String body = getString(R.string.zm_msg_share_file_unsupported_68764, shareUser, getTimeLimitText(5),
                    getString(R.string.zm_app_name));
            // Storage type 2 maps to share type 5 and any other to 4, the same as in
            // sendFileMessage.
            int type = zoomMessenger.groupFileStorageType(this.sessionId) != 2 ? 4 : 5;

            param.setBody(body);

            ZMsgProtos.FileIntegrationShareInfo fileIntegrationInfo =
                    ZMsgProtos.FileIntegrationShareInfo.newBuilder().setThirdFileStorage(true)
                            .setType(type).setFileSize((int) f.length())
                            .setFileName(f.getName()).build();
            param.setMsgType(15);
            param.setFileIntegrationInfo(fileIntegrationInfo);
        }
        // The id is logged even when empty, and an empty id skips the listener.
        String msgId = zoomMessenger.sendMessage(param, true);
        ZMLog.i("MMChatInputFragment", "sendImage, sendPicture msgId=%s", msgId);
        if (StringUtils.isEmptyOrNull(msgId)) {
            return;
        }
        if (chatInputListener != null) {
            chatInputListener.onMessageSent(this.sessionId, msgId);
        }
    }

    @Override
    void sendFiles(List<String> imagePaths, boolean isFromPhotoAlbum) {
        handleChosenPaths(imagePaths, isFromPhotoAlbum);
    }

    @Override
    protected boolean isAttachmentAllowed() {
        // Attachments are allowed only when the contact isn't restricted and a reply message was
        // loaded in onActivityCreated.
        if (isContactRestricted()) {
            return false;
        }
        return hasReplyMessage;
    }

    @Override
    protected void updateStickerButton() {
        // Restricted or disabled input always hides the button. Otherwise it shows only when the
        // sticker view exists and has stickers.
        if (isRestrictedInput() || !isInputEnabled()) {
            this.stickerButton.setVisibility(View.GONE);
        } else {
            this.stickerButton.setVisibility(stickerInputView != null && stickerInputView.hasStickers()
                    ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // The argument keys are "sessionId", "isAnnounceMent" and "threadId", spelled exactly as
        // written.
        this.sessionId = arguments.getString("sessionId");
        this.isAnnouncement = arguments.getBoolean("isAnnounceMent");
        if (TextUtils.isEmpty(this.sessionId)) {
            return;
        }
        this.threadId = arguments.getString("threadId");

        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        ZoomChatSession session = zoomMessenger.getSessionById(this.sessionId);
        if (session == null) {
            return;
        }

        // A thread id puts the input in reply mode, with the thread's root message loaded as
        // replyMessage.
        if (!TextUtils.isEmpty(this.threadId)) {
            ZoomBuddy myself = zoomMessenger.getMyself();
            if (myself == null) {
                return;
            }
            ZoomMessage msg = session.getMessageById(this.threadId);
            if (msg != null) {
                // The discussion counts as the user's own when the thread message's sender jid
                // equals the current user's jid.
                boolean isMyDiscussion = TextUtils.equals(msg.getSenderID(), myself.getJid());
                replyMessage = MMMessageItem.create(msg,
                        sessionId, zoomMessenger, isGroupChat, isMyDiscussion, getContext(), buddyInfo, null);
                // hasReplyMessage is set only when an item was created, and it gates
                // isAttachmentAllowed and the focus request below.
                if (replyMessage != null) {
                    hasReplyMessage = true;
                }
            }
        }

        // initSession gets the session's own group flag and the state ChatSessionUtils reports for
        // it.
        initSession(sessionId, session.isGroup(), ChatSessionUtils.getSessionState(sessionId));
        List<String> topGifIds = zoomMessenger.checkIfNeedUpdateHotGiphyInfo();
        // With no cached hot GIF ids, 8 are requested from the messenger; otherwise the cached ids
        // go straight into the sticker view.
        if (topGifIds == null || topGifIds.isEmpty()) {
            zoomMessenger.getHotGiphyInfo(sessionId, 8);
        } else if (stickerInputView != null) {
            stickerInputView.setGifs(0,
                    "",
                    topGifIds,
                    "",
                    sessionId);
        }
        // The chat callback is registered under this session's key.
        ChatPanelHelper.register(getSessionKey(), chatCallback);
        refreshFileList();

        if (hasReplyMessage && inputEditText != null) {
            // Replies start with the keyboard focus in the input.
            inputEditText.requestFocus();
        }

        // Runs last, once sessionId and replyMessage are set; onDraftReceived compares drafts
        // against both.
        restoreDraft();
    }

    @Override
    public void onActionMessage(String sessionId, String action) {
        // Unknown action strings are ignored.
        ZMActionMsgUtil.ActionType actionType = ZMActionMsgUtil.ActionType.parseType(action);
        if (actionType == null) {
            return;
        }
        Map<String, String> params = ZMActionMsgUtil.parseParams(action);
        switch (actionType) {
            case COPYMSG:
                if (params == null || !params.containsKey("type")) {
                    return;
                }
                // Type "2" or no type inserts the text as a command; type "1" inserts it as plain
                // copied text; any other type changes nothing.
                String type = params.get("type");
                if (TextUtils.isEmpty(type) || "2".equals(type)) {
                    String command = params.get("message");
                    if (TextUtils.isEmpty(command)) {
                        return;
                    }
                    // The command is split on single spaces: the first word is the sign and the
                    // second word, if any, is its argument. For "/poll create lunch", the sign is
                    // "/poll" and the argument is "create".
                    String[] cmds = command.split(" ");
                    if (cmds.length <= 0) {
                        return;
                    }
                    if (inputEditText == null) {
                        return;
                    }
                    inputEditText.setText(command);
                    String sign = cmds[0];
                    inputEditText.addCommand(1, sign, cmds.length > 1 ? cmds[1] : "", sessionId, 0);
                } else if ("1".equals(type)) {
                    if (inputEditText == null) {
                        return;
                    }
                    // Copy mode changes how checkAttachmentsAndSend asks for the send type of this
                    // text.
                    isCopyMode = true;
                    inputEditText.setText(params.get("message"));
                } else {
                    return;
                }
                // The cursor is moved to the end of the inserted text.
                inputEditText.setSelection(inputEditText.getText().length());
                break;
            case SENDMSG:
                if (params != null && params.containsKey("message")) {
                    String sendType = params.get("type");
                    // Type "2" or no type sends the text as a slash command, and type "1" as a
                    // plain message; the session id is used as the mention jid.
                    if (TextUtils.isEmpty(sendType) || "2".equals(sendType)) {
                        sendTextMessage(params.get("message"), sessionId, CommandEditText.SendMsgType.SLASH_COMMAND);
                    } else if ("1".equals(sendType)) {
                        sendTextMessage(params.get("message"), sessionId, CommandEditText.SendMsgType.MESSAGE);
                    }
                }
                break;
            case SENDHTTPMSG:
                // HTTP actions are throttled to one per second. A new Timer clears the flag after
                // 1000 ms on its own thread, and actions that arrive in between are dropped.
                if (!httpMsgThrottle && params != null) {
                    httpMsgThrottle = true;
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            httpMsgThrottle = false;
                        }
                    }, 1000L);
                    ZMActionMsgUtil.sendHttpRequest(params);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void updateSendButtonState() {
        if (sendButton != null && inputEditText != null) {
            // Enabled when there is text or at least one pending image, the text is at most 500
            // characters, and either mentions or a session id exist. For example, 501 characters
            // keep the button disabled even with images pending.
            sendButton.setEnabled((inputEditText.length() > 0 || pendingImagePaths.size() > 0)
                    && inputEditText.length() <= 500
                    && (!CollectionUtils.isEmpty(mentionedJids) || !TextUtils.isEmpty(sessionId)));
        }
    }

    @Override
    protected boolean isSendingEnabled() {
        // Whether sending is allowed comes entirely from ListUtils.
        return ListUtils.isMessageSendEnabled();
    }

    @Override
    public boolean isContactRestricted() {
        // Chat being enabled lifts the restriction. Otherwise only a room contact buddy is
        // unrestricted, and every other case is restricted.
        if (MessengerProvider.isChatEnabled()) {
            return false;
        }
        if (buddyInfo != null && buddyInfo.isZoomRoomContact()) {
            return false;
        }
        return true;
    }

    @Override
    public void updateUI() {
    }

    @Override
    protected void setStickerButtonVisible(boolean visible) {
        // The button shows only when it is asked to and input is enabled.
        this.stickerButton.setVisibility(visible && isInputEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isFileAndTextOptionEnabled() {
        // File integration for the session turns the option off. Otherwise the option is on only
        // when the messenger's setting equals 1, and a missing messenger counts as off.
        if (fileStorageViewModel != null && fileStorageViewModel.isFileIntegrationEnabled(this.sessionId)) {
            return false;
        }
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        return zoomMessenger != null && zoomMessenger.getFileAndTextMsgOption() == 1;
    }

    @Override
    protected void setStickerInputVisible(boolean visible) {
        // Does nothing when there is no sticker view.
        if (stickerInputView != null) {
            stickerInputView.setInputVisible(visible);
        }
    }

    // ---- File-send helpers -------------------------------------------------

    private boolean sendRequestWithListener(SendRequest req,
                                            List<String> imagePaths,
                                            List<String> videoPaths,
                                            LinkedHashMap<String, SelfEmojiInfo> m) {
        // Result 2 means the send went through after a DLP warning, which sendWithDlpCheck reports
        // as false. This listener is the only place where the input and send state are cleared in
        // that case.
        SendResultListener listener = new SendResultListener() {
            @Override
            public void onResult(int actionType) {
                if (actionType == 2) {
                    if (inputEditText != null) {
                        inputEditText.setText("");
                    }
                    clearSendState();
                }
            }
        };
        if (sendWithDlpCheck(
                req.body, req.mentionJid, req.sendMsgType,
                imagePaths, videoPaths,
                listener, m, req.previews)) {
            // The state is cleared only on an immediate success; failures leave the input as it
            // was so the user can retry.
            clearSendState();
            return true;
        }
        return false;
    }

    private boolean sendFileList(SendRequest req, List<String> videoPaths) {
        // An empty list is reported as not sent.
        if (CollectionUtils.isEmpty(videoPaths)) {
            return false;
        }
        // A copy of the list goes to the background work, so later changes to the caller's list
        // don't reach it. true means only that the work was queued.
        sendFilesInBackground(req, new ArrayList<>(videoPaths));
        return true;
    }

    private boolean sendFileFromPath(String videoPath) {
        if (StringUtils.isEmptyOrNull(videoPath)) {
            return false;
        }
        // Content URIs are sent through the URI route and local paths through the local-file
        // route.
        if (videoPath.startsWith("content://")) {
            sendFileFromUri(Uri.parse(videoPath));
        } else {
            sendLocalFile(videoPath);
        }
        // The pending files, drafts and file list are cleared no matter how the send turns out.
        pendingFilePaths.clear();
        clearDrafts();
        updateInputViews();
        if (filesAdapter != null) {
            filesAdapter.clearAll();
        }
        return true;
    }

    private boolean sendSingleImage(String imagePath) {
        if (StringUtils.isEmptyOrNull(imagePath)) {
            return false;
        }
        // Goes through handleChosenPaths with the photo-album flag false, so a video path is still
        // sent as a file.
        handleChosenPaths(FilePathUtils.asList(imagePath), false);
        pendingImagePaths.clear();
        selfEmojiMap.clear();
        clearDrafts();
        updateInputViews();
        // The attachment panel is hidden and the preview path dropped, because the single image
        // has been handed off.
        if (attachmentPanel != null) {
            attachmentPanel.setVisibility(View.GONE);
        }
        pendingPreviewPath = null;
        return true;
    }

    private boolean sendImageList(SendRequest req, List<String> imagePaths) {
        if (CollectionUtils.isEmpty(imagePaths)) {
            return false;
        }
        // The same nine-image limit as checkAttachmentsAndSend, shown with the same error dialog.
        if (imagePaths.size() > 9) {
            // single choose max upload file 9
            String title = getString(R.string.zm_picker_over_max_count_tips, 9);
            ErrorDialogFragment.newInstance(title).show(getFragmentManager(),
                    ErrorDialogFragment.class.getName());
            return false;
        }
        // A copy is handed to the background work, and true means only that it was queued.
        preprocessImages(req, new ArrayList<>(imagePaths));
        return true;
    }

    private void sendFilesInBackground(final SendRequest req, final List<String> videoPaths) {
        // fromArray with the single list emits that list as one item, so apply runs once over the
        // whole batch on an io thread.
        Disposable disposable = Observable
                .fromArray(videoPaths)
                .flatMap(new Function<List<String>, ObservableSource<List<String>>>() {
                    @Override
                    public ObservableSource<List<String>> apply(List<String> files) {

                        List<String> pendingVideos = new ArrayList<>();
                        for (String path : files) {
                            if (StringUtils.isEmptyOrNull(path)) {
                                continue;
                            }

                            // Content URIs are copied into files named from their display name and
                            // extension under the session key; plain paths are used as given.
                            if (path.startsWith("content://")) {
                                Uri selectedImage = Uri.parse(path);
                                FileInfo fileInfo = ZmMimeTypeUtils.getFileInfo(
                                        VideoBoxApplication.getNonNullInstance(), selectedImage);
                                // URIs with no file info, and copies that fail, are dropped from
                                // the batch, and the rest still go out.
                                if (fileInfo != null) {
                                    String file = UriFileUtils.createFilePath(
                                            VideoBoxApplication.getNonNullInstance(),
                                            getSessionKey(), fileInfo.getDisplayName(), fileInfo.getExt());
                                    if (FileCopyUtils.copyUriToFile(
                                            VideoBoxApplication.getNonNullInstance(), selectedImage, file)) {
                                        pendingVideos.add(file);
                                    } else {
                                        ZMLog.d("MMChatInputFragment",
                                                "preSendMultipleFileMessage, gif copyFileFromUri failed!");
                                    }
                                }
                            } else {
                                pendingVideos.add(path);
                            }
                        }

                        return Observable.fromArray(pendingVideos);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> pendingVideos) {
                        // Runs on the main thread. If every path was dropped and there is no text,
                        // sendWithDlpCheck returns false and nothing is sent.
                        sendRequestWithListener(req, null, pendingVideos, null);
                    }
                });
        // The subscription is kept in disposables with the others started by this fragment.
        disposables.add(disposable);
    }

    // Copies or compresses the images into temp files off the main thread, then sends them.
    private void preprocessImages(final SendRequest req, final List<String> imagePaths) {
        // The emoji map is copied on the calling thread, so the io worker only ever changes this
        // copy and never selfEmojiMap.
        final LinkedHashMap<String, SelfEmojiInfo> emojiMap = new LinkedHashMap<>(selfEmojiMap);
        Disposable disposable = Observable
                .fromArray(imagePaths)
                .flatMap(new Function<List<String>, ObservableSource<List<String>>>() {
                    @Override
                    public ObservableSource<List<String>> apply(List<String> files) {

                        List<String> processedImages = new ArrayList<>();
                        for (String path : files) {
                            // The list size before this path is recorded, so the new temp file, if
                            // one was made, is at index size.
                            int size = processedImages.size();
                            if (StringUtils.isEmptyOrNull(path)) {
                                continue;
                            }
                            // The extension defaults to png. GIFs are copied unchanged, PNGs stay
                            // PNG, and every other type is recompressed to jpg.
                            String ext = "png";
                            if (path.startsWith("content://")) {
                                Uri uri = Uri.parse(path);
                                String mimeType = UriFileUtils.getMimeType(
                                        VideoBoxApplication.getNonNullInstance(), uri);
                                // GIFs from a URI are copied without compression.
                                if (!StringUtils.isEmptyOrNull(mimeType) && "image/gif".equals(mimeType)) {
                                    String tempPath = AppUtil.createTempFile("pic", getSessionKey(), "gif");
                                    if (FileCopyUtils.copyUriToFile(
                                            VideoBoxApplication.getNonNullInstance(), uri, tempPath)) {
                                        processedImages.add(tempPath);
                                    } else {
                                        ZMLog.d("MMChatInputFragment",
                                                "preprocessImages, gif copyFileFromUri failed!");
                                    }
                                } else {
                                    if (!"image/png".equals(mimeType)) {
                                        ext = "jpg";
                                    }
                                    String tempPath = AppUtil.createTempFile("pic", getSessionKey(), ext);
                                    // Non-GIF URIs are compressed into the temp file, with 1048576
                                    // passed to the compressor.
                                    if (ImageFileUtil.compressImageFromUri(
                                            VideoBoxApplication.getNonNullInstance(), uri, tempPath, 1048576)) {
                                        processedImages.add(tempPath);
                                    } else {
                                        ZMLog.d("MMChatInputFragment",
                                                "preprocessImages, compressImageFromUri failed!");
                                    }
                                }
                            } else {
                                String mimeType = ImageFileUtil.getMimeType(path);
                                String tempPath;
                                if ("image/gif".equals(mimeType)) {
                                    tempPath = AppUtil.createTempFile("pic", getSessionKey(), "gif");
                                    if (!FileCopyUtils.copyFile(path, tempPath)) {
                                        ZMLog.d("MMChatInputFragment", "preprocessImages, copyFile failed!");
                                    } else {
                                        processedImages.add(tempPath);
                                    }
                                } else {
                                    if (!"image/png".equals(mimeType)) {
                                        ext = "jpg";
                                    }
                                    tempPath = AppUtil.createTempFile("pic", getSessionKey(), ext);
                                    if (!ImageFileUtil.compressImage(path, tempPath, 1048576)) {
                                        ZMLog.d("MMChatInputFragment", "preprocessImages, compressImage failed!");
                                    } else {
                                        processedImages.add(tempPath);
                                    }
                                }
                            }
                            // When this path produced a file, its emoji entry is re-keyed to the
                            // temp path. For example, if B becomes temp T, then emojiMap[T] =
                            // emojiMap[B], or null when B had none.
                            if (size != processedImages.size()) {
                                emojiMap.put(processedImages.get(size), emojiMap.get(path));
                            }
                        }

                        return Observable.fromArray(processedImages);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> processedImages) {
                        // The processed images and the re-keyed emoji map go through the same
                        // DLP-checked send as text.
                        sendRequestWithListener(req, processedImages, null, emojiMap);
                    }
                });
        disposables.add(disposable);
    }

    private boolean sendWithoutPreviews(CharSequence body, String mentionJid,
                                        CommandEditText.SendMsgType sendMsgType,
                                        List<String> imagePaths,
                                        List<String> videoPaths,
                                        ZoomMessenger zoomMessenger,
                                        IMProtos.DlpPolicyEvent.Builder event,
                                        LinkedHashMap<String, SelfEmojiInfo> m) {
        // Sends with no DLP event and no chat-app previews.
        return sendMessageCore(body, mentionJid, sendMsgType,
                imagePaths, videoPaths,
                zoomMessenger, null, m, null);
    }

    private boolean sendMessageWithMessenger(CharSequence body, String mentionJid,
                                             CommandEditText.SendMsgType sendMsgType,
                                             List<String> imagePaths,
                                             List<String> videoPaths,
                                             ZoomMessenger zoomMessenger,
                                             LinkedHashMap<String, SelfEmojiInfo> m) {
        // Adds nothing of its own and forwards to sendWithoutPreviews.
        return sendWithoutPreviews(body, mentionJid, sendMsgType,
                imagePaths, videoPaths,
                zoomMessenger, null, m);
    }

    private boolean sendMessageWithPreviews(CharSequence body, String mentionJid,
                                            CommandEditText.SendMsgType sendMsgType,
                                            List<String> imagePaths,
                                            List<String> videoPaths,
                                            ZoomMessenger zoomMessenger,
                                            LinkedHashMap<String, SelfEmojiInfo> m,
                                            List<ZMsgProtos.ChatAppMessagePreview> chatAppMessagePreviews) {
        // Used when no DLP policy matched, so no event is reported after the send.
        return sendMessageCore(body, mentionJid, sendMsgType, imagePaths, videoPaths,
                zoomMessenger, null, m, chatAppMessagePreviews);
    }

    private boolean sendMessageCore(CharSequence body, String mentionJid,
                                    CommandEditText.SendMsgType sendMsgType,
                                    List<String> imagePaths,
                                    List<String> videoPaths,
                                    ZoomMessenger zoomMessenger,
                                    IMProtos.DlpPolicyEvent.Builder event,
                                    LinkedHashMap<String, SelfEmojiInfo> m,
                                    List<ZMsgProtos.ChatAppMessagePreview> chatAppMessagePreviews) {
        ZoomChatSession zoomChatSession = zoomMessenger.getSessionById(sessionId);
        if (zoomChatSession == null) {
            return false;
        }

        MentionGroupMgr mentionGroupMgr = zoomMessenger.getMentionGroupMgr();
        // When mention groups are enabled, their manager is needed to expand group mentions, so
        // its absence stops the send.
        if (zoomMessenger.isEnableMentionGroups() && mentionGroupMgr == null) {
            return false;
        }

        // Both device connectivity and a non-zero messenger connection status are required.
        if (!ActivityCheckUtils.isConnected(getActivity())) {
            return false;
        }

        if (ZoomMessengerUIListenerMgr.getInstance().getConnectionStatus() == 0) {
            return false;
        }

        final CharSequence sendBody;
        switch (sendMsgType) {
            case MESSAGE:
                sendBody = body;
                break;
            // The add-on command is always sent. Group chats and non-robot buddies then store it
            // as the last used robot command and return true without sending a chat message.
            case SLASH_COMMAND: {
                zoomChatSession.sendAddonCommand(body.toString(), mentionJid);
                if (zoomChatSession.isGroup()) {
                    IMProtos.RobotCommand.Builder builder = IMProtos.RobotCommand.newBuilder();
                    builder.setCommand(body.toString());
                    builder.setJid(mentionJid);
                    builder.setShortDescription("");
                    zoomMessenger.setLastUsedRobotCommand(builder.build());
                    return true;
                } else {
                    ZoomBuddy buddy = zoomChatSession.getSessionBuddy();
                    if (buddy != null && buddy.isRobot()) {
                        // For a robot buddy the first word is dropped and the rest is sent as
                        // text. "/weather paris now" becomes "paris now", and a single word is
                        // sent unchanged.
                        String[] scs = body.toString().split(" ");
                        if (scs.length <= 1) {
                            sendBody = body;
                        } else {
                            StringBuffer b = new StringBuffer();
                            for (int j = 1; j < scs.length; j++) {
                                b.append(scs[j]);
                                if (j != scs.length - 1) {
                                    b.append(" ");
                                }
                            }
                            // The robot text is now a String, not an Editable, so no mention spans
                            // are collected for it below.
                            sendBody = b.toString();
                        }
                    } else {
                        IMProtos.RobotCommand.Builder builder = IMProtos.RobotCommand.newBuilder();
                        builder.setCommand(body.toString());
                        builder.setJid(mentionJid);
                        builder.setShortDescription("");
                        zoomMessenger.setLastUsedRobotCommand(builder.build());
                        return true;
                    }
                }

                break;
            }
            case GIPHY:
                // "/giphy" is removed and the rest trimmed, so "/giphy cats " searches "cats".
                // true is returned even when the search text is empty.
                String trimmedBody = body.toString().replace("/giphy", "");
                trimmedBody = trimmedBody.trim();
                if (!TextUtils.isEmpty(trimmedBody)) {
                    zoomMessenger.getGiphyInfoByStr(trimmedBody.toString(), this.sessionId, 1);
                }
                return true;
            default:
                // Any other send type shows the send-failed toast and returns false.
                if (TextUtils.isEmpty("")) {
                    ToastHelper.show(R.string.zm_hint_msg_send_failed, 1);
                    return false;
                }
                if (zoomChatSession.getMessageById("") == null) {
                    return false;
                }
                if (chatInputListener != null) {
                    chatInputListener.onMessageSent(this.sessionId, "");
                }
                return true;
        }

        // @ mention items of the message
        List<ZMsgProtos.AtInfoItem> atInfoItems = new ArrayList<ZMsgProtos.AtInfoItem>();
        boolean hasAtAll = false;
        List<TextCommandHelper.CommandSpan> mentionList = new ArrayList<>();
        // Mentions are read only from an Editable body when the input view exists; span types 2
        // and 3 are collected.
        if (sendBody instanceof Editable && inputEditText != null) {
            Editable editable = (Editable) sendBody;
            mentionList.addAll(inputEditText.getCommandSpans(editable, 2));
            mentionList.addAll(inputEditText.getCommandSpans(editable, 3));
        }
        if (!mentionList.isEmpty()) {
            for (TextCommandHelper.CommandSpan command : mentionList) {
                // Skip channel mentions of the current session
                if (command.getType() == 3 &&
                        TextUtils.equals(command.getJid(), sessionId)) {
                    continue;
                }
                String curStr = sendBody.subSequence(command.getStart(), command.getEnd()).toString();
                // A span is skipped when its text no longer matches its label (edited after
                // insertion) or when it ends at 4096 or later.
                if (!StringUtils.isSameString(curStr, command.getLabel()) || command.getEnd() >= 4096) {
                    continue;
                }
                ZMsgProtos.AtInfoItem.Builder atSpan = ZMsgProtos.AtInfoItem.newBuilder();
                atSpan.setJid(command.getJid());
                atSpan.setPositionStart(command.getStart());
                // The end becomes the index of the label's last character. For "@Ann " at 0–5 the
                // end is 3, and for "@Ann" at 0–4 it is also 3.
                atSpan.setPositionEnd(command.getEnd() - (curStr.endsWith(" ") ? 2 : 1));

                if (command.getType() == 2) {
                    // A mention group gets type 4, plus one type-1 item per member at position
                    // 0–0. A plain person mention gets type 1.
                    if (zoomMessenger.isEnableMentionGroups() && mentionGroupMgr != null
                            && mentionGroupMgr.isMentionGroup(command.getJid())) {
                        atSpan.setType(4);
                        List<String> groupMembers = mentionGroupMgr.getMentionGroupMembers(command.getJid());
                        for (String member : groupMembers) {
                            ZMsgProtos.AtInfoItem.Builder builder = ZMsgProtos.AtInfoItem.newBuilder();
                            builder.setJid(member)
                                    .setType(1)
                                    .setPositionStart(0)
                                    .setPositionEnd(0);
                            atInfoItems.add(builder.build());
                        }
                    } else {
                        atSpan.setType(1);
                    }
                } else if (command.getType() == 3) {
                    atSpan.setType(3);
                } else {
                    atSpan.setType(0);
                }

                // "jid_select_everyone", or the session's at-all jid, on a type-2 span becomes an
                // at-all mention. Its jid is set to the session's at-all jid, and hasAtAll is set
                // on the message.
                if ((StringUtils.isSameString(command.getJid(), "jid_select_everyone")
                        || TextUtils.equals(command.getJid(), ListUtils.getAtAllJid(this.sessionId))) &&
                        (command.getType() == 2)) {
                    hasAtAll = true;
                    atSpan.setType(2);
                    atSpan.setJid(ListUtils.getAtAllJid(sessionId));
                }

                atInfoItems.add(atSpan.build());
            }
        }

        SendMessageParamBean param = new SendMessageParamBean();
        // The base type is 0. It is raised to 17 when style items, file items, or previews outside
        // E2E are added.
        param.setMsgType(0);

        param.setMsgSubType(replyMessage == null ? 1 : 2);
        param.setE2E(e2eEnabled);
        param.setSessionID(this.sessionId);
        param.setBody(sendBody.toString());
        param.setE2EMessageFakeBody(getString(R.string.zm_msg_e2e_fake_message));
        param.setHasAtAll(hasAtAll);
        param.setMyNote(myNote);

        ZMsgProtos.FontStyle fontStyle = FontStyleUtils.buildFontStyle(sendBody, null);

        List<ZMsgProtos.FontStyleItem> fontStyleItems = new ArrayList<ZMsgProtos.FontStyleItem>();
        // Style items are indexed from the body length, so they follow the text.
        int start = StringUtils.safeString(sendBody.toString()).length();

        // In E2E sessions no text style items are collected, although file items below still are.
        if (!e2eEnabled) {
            FontStyleUtils.collectStyleItems(sendBody, fontStyleItems, start);
        }

        if (!CollectionUtils.isEmpty(fontStyleItems)) {
            param.setMsgType(17);
            ZMsgProtos.FontStyle.Builder builder = fontStyle == null ? ZMsgProtos.FontStyle.newBuilder()
                    : fontStyle.toBuilder();
            fontStyle = builder.addAllItem(fontStyleItems).build();
            // The offset moves past the text style items so file items are numbered after them.
            // For example, a 10-character body with 2 style items starts the file items at 12.
            start += fontStyleItems.size();
            // The list is cleared so it can collect only file items next.
            fontStyleItems.clear();
        }

        // Image and video paths become file style items, using the emoji map for custom emoji
        // info.
        FontStyleUtils.collectFileStyleItems(VideoBoxApplication.getNonNullInstance(), fontStyleItems,
                imagePaths, videoPaths, start, m);
        // Append picture and file font styles
        if (!CollectionUtils.isEmpty(fontStyleItems)) {
            param.setMsgType(17);
            // File items are added to any existing font style rather than replacing it.
            ZMsgProtos.FontStyle.Builder builder = fontStyle == null ? ZMsgProtos.FontStyle.newBuilder()
                    : fontStyle.toBuilder();
            fontStyle = builder.addAllItem(fontStyleItems).build();
        }

        if (fontStyle != null) {
            param.setFontStyle(fontStyle);
        }

        if (!CollectionUtils.isEmpty(atInfoItems)) {
            ZMsgProtos.AtInfoList.Builder builder = ZMsgProtos.AtInfoList.newBuilder();
            builder.addAllAtInfoItem(atInfoItems);
            param.setAtInfoList(builder.build());
        }

        if (chatAppMessagePreviews != null && !chatAppMessagePreviews.isEmpty()) {
            // Previews are attached in E2E sessions too, but there they don't raise the message
            // type to 17.
            if (!e2eEnabled) {
                param.setMsgType(17);
            }
            param.setChatAppMsgPreviews(chatAppMessagePreviews);
        }

        if (replyMessage != null) {
            ZMsgProtos.CommentInfo.Builder commentInfo = ZMsgProtos.CommentInfo.newBuilder();
            commentInfo.setThrId(replyMessage.threadId);
            commentInfo.setThrTime(replyMessage.threadTime);
            commentInfo.setThrOwnerJid(replyMessage.senderId);
            param.setCommentInfo(commentInfo.build());
        }

        String messageId = zoomMessenger.sendMessage(param, true);
        if (!StringUtils.isEmptyOrNull(messageId)) {
            // The DLP event is reported only after a successful send, tied to the new message id.
            if (event != null) {
                DlpPolicyUtils.reportEvent(event, messageId);
            }
            if (chatInputListener != null) {
                // A reply notifies onReplySent with the thread id; any other message notifies
                // onMessageSent.
                if (replyMessage != null) {
                    chatInputListener.onReplySent(sessionId, replyMessage.threadId, messageId);
                } else {
                    chatInputListener.onMessageSent(sessionId, messageId);
                }
            }
            return true;
        }
        return false;
    }
}
