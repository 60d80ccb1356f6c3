/*
 * Specializes the chat input fragment for PBX text and picture messages. Typed text and selected
 * pictures flow from checkAttachmentsAndSend through sendContent to doSendMessage, and pictures
 * are first copied or compressed to temporary files on an Rx stream in sendImagesWithText.
 * doSendMessage chooses or looks up a session from the shared sessionId, fromNumber and recipients
 * fields. sendPbxMessage then hands the request to PbxMessageManager and resets the input. The
 * setters and updateSendButtonState enable the send button only while there is content within 500
 * characters and either a session or recipients, and a listener registered in onCreateView and
 * removed in onDestroyView calls refreshPbxState on relevant PBX changes.
 */
package com.belrozo.videobox.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.belrozo.cmmlib.AppUtil;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.ptapp.PhoneProtos;
import com.belrozo.videobox.ptapp.ZMsgProtos;
import com.belrozo.videobox.sip.server.CmmSIPCallManager;
import com.belrozo.videobox.sip.server.IPBXMessage;
import com.belrozo.videobox.sip.server.IPBXMessageDataAPI;
import com.belrozo.videobox.sip.server.PbxMessageManager;
import com.belrozo.videobox.sip.server.SIPCallEventListenerUI;
import com.belrozo.videobox.view.CommandEditText;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import us.zoom.core.data.FileInfo;
import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.utils.ZmMimeTypeUtils;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.FileCopyUtils;
import us.zoom.proguard.FileTypeUtil;
import us.zoom.proguard.ImageFileUtil;
import us.zoom.proguard.CollectionUtils;
import us.zoom.proguard.UriFileUtils;
import us.zoom.proguard.MeetingStateUtil;
import us.zoom.proguard.PhoneNumberUtil;
import us.zoom.proguard.EventDataCenter;
import us.zoom.proguard.DialogTitleHelper;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/**
 * Chat input fragment.
 */
public class Message extends MMChatSendInputFragment {

    /**
     * Listener registered with CmmSIPCallManager while the view exists. Each callback first runs
     * the adapter's own handling, then calls refreshPbxState only for a status change, a
     * successful user-info query, or an option change involving bit 45 or 46.
     */
    private SIPCallEventListenerUI.PbxCallEventAdapter pbxEventListener = new SIPCallEventListenerUI.PbxCallEventAdapter() {

        @Override
        public void OnPBXFeatureOptionsChanged(List<PhoneProtos.CmmPBXFeatureOptionBit> options) {
            super.OnPBXFeatureOptionsChanged(options);
            // Only option changes that include bit 45 or 46 trigger a refresh; all other option
            // changes are ignored here.
            if (MeetingStateUtil.containsOption(options, 45)
                    || MeetingStateUtil.containsOption(options, 46)) {
                refreshPbxState();
            }
        }

        @Override
        public void OnPBXUserStatusChange(int status) {
            super.OnPBXUserStatusChange(status);
            // Status changes always refresh, with no filtering.
            refreshPbxState();
        }

        @Override
        public void OnRequestDoneForQueryPBXUserInfo(boolean success) {
            super.OnRequestDoneForQueryPBXUserInfo(success);
            // A failed user-info query leaves the current state as it was.
            if (success) {
                refreshPbxState();
            }
        }

        @Override
        public void OnRequestDoneForUpdatePBXFeatureOptions(boolean success,
                                                            List<PhoneProtos.CmmPBXFeatureOptionBit> options) {
            super.OnRequestDoneForUpdatePBXFeatureOptions(success, options);
            // Needs both a successful update and one of the two option bits; a failed update
            // refreshes nothing even if the bits are listed.
            if (success
                    && (MeetingStateUtil.containsOption(options, 45)
                    || MeetingStateUtil.containsOption(options, 46))) {
                refreshPbxState();
            }
        }
    };

    /**
     * Submits one message through PbxMessageManager using the current fromNumber and recipients.
     * If no message id comes back, it returns false without touching the UI. On success it reports
     * the session and id to the listener, then clears the typed text, pending pictures and
     * attachment panel so the next message starts empty.
     */
    private boolean sendPbxMessage(@NonNull String pbxSessionId,
                                   @Nullable String text,
                                   @Nullable List<String> imageList,
                                   boolean isNewSession) {
        ZMLog.d("MMChatInputFragment", "requestSendPBXMessage() called with: sessionId = ["
                + pbxSessionId + "], text = [" + text + "], from_number = ["
                + fromNumber + "]");
        PbxMessageManager manager = PbxMessageManager.getInstance();
        String msgId = manager.requestSendMessage(pbxSessionId, text, imageList, fromNumber,
                recipients, isNewSession);
        ZMLog.d("MMChatInputFragment", "requestSendPBXMessage() msgID:%s", msgId);

        // An empty or null id counts as a failed request; the typed text and pictures stay in
        // place so the user can send again.
        if (StringUtils.isEmptyOrNull(msgId)) {
            return false;
        }

        if (listener != null) {
            listener.onSendPbxMessageResult(pbxSessionId, msgId);
        }

        if (inputEditText != null) {
            inputEditText.setText("");
        }
        if (!CollectionUtils.isEmpty(pendingImagePaths)) {
            pendingImagePaths.clear();
            // The send button state depends on pendingImagePaths, so it is recomputed after
            // clearing.
            updateSendButtonState();
        }
        if (attachmentPanel != null) {
            attachmentPanel.setVisibility(View.GONE);
        }

        pendingPreviewPath = null;
        return true;
    }

    /**
     * Constant answers to the base class's capability queries for this PBX input: sending
     * disabled, the file-and-text option off, input mode 1, and contacts restricted.
     */
    @Override
    protected boolean isSendingEnabled() {
        return false;
    }

    @Override
    public boolean isFileAndTextOptionEnabled() {
        return false;
    }

    @Override
    public int getInputMode() {
        return 1;
    }

    @Override
    public boolean isContactRestricted() {
        return true;
    }

    /**
     * Uses the plain send when no pictures are pending and the asynchronous picture pipeline
     * otherwise. It returns true in both cases, even if the later send does nothing or fails.
     */
    private boolean sendContent(String content, List<String> pendingImagePaths) {
        if (CollectionUtils.isEmpty(pendingImagePaths)) {
            doSendMessage(content, null);
        } else {
            sendImagesWithText(content, pendingImagePaths);
        }
        return true;
    }

    /**
     * Validates the content, resolves which session to send to and delegates to sendPbxMessage,
     * returning false whenever nothing was sent. The isNewSession flag passed on is true only when
     * the session was just looked up from the peers.
     */
    private boolean doSendMessage(String content, @Nullable List<String> fileNames) {
        // Example: content of only spaces together with a null or empty fileNames returns false
        // before any session checks.
        if ((content == null || content.trim().length() == 0)
                && (fileNames == null || fileNames.size() == 0)) {
            return false;//no text and no pictures
        }
        // Without a session id the recipients must form a valid number list. Otherwise an error
        // dialog is shown, but only when the host activity is a ZMActivity, and false is returned.
        if (TextUtils.isEmpty(sessionId)
                && !PhoneNumberUtil.isValidNumberList(recipients)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof ZMActivity) {
                DialogTitleHelper.showDialog((ZMActivity) activity,
                        R.string.zm_sip_invalid_recipient_117773,
                        R.string.zm_sip_invalid_recipient_msg_136896, R.string.zm_btn_ok);
            }
            return false;
        }
        IPBXMessageDataAPI dataAPI = PbxMessageManager.getInstance().getMessageDataAPI();
        if (dataAPI == null) {
            return false;
        }

        // Example: a 620-character text is sent as its first 500 characters. updateSendButtonState
        // separately disables the button above 500.
        if (content != null && content.length() > 500) {
            content = content.substring(0, 500);
        }

        // 1. Have old session id.
        if (!StringUtils.isEmptyOrNull(sessionId)) {
            // A sender number is required. The listener is told of the failure with a null message
            // id.
            if (StringUtils.isEmptyOrNull(fromNumber)) {
                if (listener != null) {
                    listener.onSendPbxMessageResult(sessionId, null);
                }
                return false;
            }
            return sendPbxMessage(sessionId, content, fileNames, false);
        }

        // 2. No session id, but no recipient is selected.
        if (CollectionUtils.isEmpty((Collection) recipients)) {
            return false;
        }

        // 3. No session id, but there may be an existed session id
        if (sessionId != null && dataAPI.getMessageCount(sessionId) > 0) {
            IPBXMessage msg = dataAPI.getMessageByIndex(sessionId, 0);
            if (msg != null) {
                List<PhoneProtos.PBXMessageContact> records = msg.getContacts();
                if (!CollectionUtils.isEmpty((Collection) records)) {
                    List<String> phoneList = new ArrayList<>();
                    // Contacts without a phone number are skipped. If none remain, control falls
                    // through to the final return false.
                    for (PhoneProtos.PBXMessageContact record : records) {
                        String phone = record.getPhoneNumber();
                        if (TextUtils.isEmpty(phone)) {
                            continue;
                        }
                        phoneList.add(phone);
                    }
                    if (phoneList.size() <= 0) {
                        // do nothing.
                    } else {
                        if (StringUtils.isEmptyOrNull(fromNumber)) {
                            if (listener != null) {
                                listener.onSendPbxMessageResult(sessionId, null);
                            }
                            return false;
                        }
                        return sendPbxMessage(sessionId, content, fileNames, false);
                    }
                }
            }
        } else {
            // 4. Send a message to a new contact.
            if (StringUtils.isEmptyOrNull(fromNumber) || CollectionUtils.isEmpty((Collection) recipients)) {
                return false;
            } else {
                // Maybe there is an existing session id among the contacts we selected.
                if (StringUtils.isEmptyOrNull(sessionId)) {
                    // The looked-up id is stored in the field, so later sends from this fragment
                    // take the existing-session path at step 1.
                    sessionId = dataAPI.getSessionIdByPeers(fromNumber, recipients);
                    if (StringUtils.isEmptyOrNull(sessionId)) {
                        return false;
                    }
                }
                return sendPbxMessage(sessionId, content, fileNames, true);
            }
        }
        return false;
    }

    /**
     * Recipients decide whether the button can be enabled, so both the UI and the button state are
     * refreshed.
     */
    public void setRecipients(@Nullable List<String> recipients) {
        this.recipients = recipients;
        updateUI();
        updateSendButtonState();
    }

    /**
     * updateUI also recomputes the send button, so this setter and setSessionId refresh it as
     * well.
     */
    public void setFromNumber(@Nullable String fromNumber) {
        this.fromNumber = fromNumber;
        updateUI();
    }

    public void setSessionId(@Nullable String sessionId) {
        this.sessionId = sessionId;
        updateUI();
    }

    @Override
    public void updateSendButtonState() {
        if (sendButton != null && inputEditText != null) {
            // Example: 12 typed characters with no session and no recipients leave the button
            // disabled. Adding one recipient enables it. A picture with empty text also enables
            // it, and 501 characters disable it regardless.
            sendButton.setEnabled((inputEditText.length() > 0 || pendingImagePaths.size() > 0)
                    && inputEditText.length() <= 500
                    && (!CollectionUtils.isEmpty(recipients)
                            || !TextUtils.isEmpty(sessionId)));
        }

    }

    @Override
    public void updateUI() {
        if (optionButton != null) {
            optionButton.setVisibility(View.GONE);
        }
        if (stickerInputView != null) {
            setStickerInputVisible(true);
        }
        updateSendButtonState();
        if (secondaryButton != null) {
            secondaryButton.setVisibility(View.VISIBLE);
        }
        if (sendButton != null) {
            sendButton.setVisibility(View.VISIBLE);
        }
        if (inputEditText != null) {
            inputEditText.setHint(R.string.zm_sip_sms_input_hint_136896);
        }
    }


    /**
     * Restores draft attachments only when the draft belongs to this fragment's session and
     * carries file paths. Each path is validated and assigned a MIME type: content URIs through
     * FileInfo from the resolver, other paths through FileTypeUtil and ZmMimeTypeUtils. Empty or
     * invalid paths are dropped.
     */
    @Override
    public void onDraftReceived(@Nullable String sessionId,
                                @Nullable String buddyId, @Nullable Object outArgoffset) {
        if (!(outArgoffset instanceof EventDataCenter.EventData)) {
            return;
        }
        EventDataCenter.EventData outArg = (EventDataCenter.EventData) outArgoffset;
        if (StringUtils.isSameString(this.sessionId, sessionId)
                && !CollectionUtils.isEmpty((Collection) outArg.getFilePaths())) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            HashSet<MMChatInputFragment.PendingAttachment> pendingAttachments = new HashSet<>();
            ArrayList<String> images = new ArrayList<>();
            ArrayList<String> files = new ArrayList<>();
            for (String path : outArg.getFilePaths()) {
                if (StringUtils.isEmptyOrNull(path)) {
                    continue;
                }
                boolean valid;
                String mimeType = "";
                // A content URI cannot be checked as a file, so a resolvable FileInfo is what
                // makes it valid; its MIME type comes from that same lookup.
                if (path.startsWith("content://")) {
                    FileInfo fileInfo = ZmMimeTypeUtils.getFileInfo(context, Uri.parse(path));
                    if (fileInfo != null) {
                        mimeType = fileInfo.getMimeType();
                        valid = true;
                    } else {
                        valid = false;
                    }
                } else {
                    valid = FileTypeUtil.isValidFile(path);
                    ZmMimeTypeUtils.MimeTypeInfo mimeTypeInfo = ZmMimeTypeUtils.getMimeTypeInfo(path);
                    if (mimeTypeInfo != null) {
                        mimeType = mimeTypeInfo.mimeType;
                    }
                }
                if (valid) {
                    MMChatInputFragment.PendingAttachment attachment;
                    // When getFileType returns 1, the path goes into the images or files list for
                    // resending instead of becoming a PendingAttachment. Any other value is
                    // wrapped in a PendingAttachment.
                    if (isImageMime(mimeType)) {
                        int i = getFileType(path, true);
                        if (i == 1) {
                            images.add(path);
                            continue;
                        }
                        attachment = new MMChatInputFragment.PendingAttachment(i, path);
                    } else {
                        int i = getFileType(path, false);
                        if (i == 1) {
                            files.add(path);
                            continue;
                        }
                        attachment = new MMChatInputFragment.PendingAttachment(i, path);
                    }
                    pendingAttachments.add(attachment);
                }
            }
            // Images take precedence: files are resent only when no images were collected. Each
            // list is applied only if no matching pending items exist, so a draft never replaces a
            // current selection.
            setAttachments(pendingAttachments);
            if (!CollectionUtils.isEmpty((Collection) images)) {
                if (CollectionUtils.isEmpty((Collection) pendingImagePaths)) {
                    sendFiles(images, false);
                }
            } else if (!CollectionUtils.isEmpty((Collection) files)) {
                if (CollectionUtils.isEmpty((Collection) pendingFilePaths)) {
                    sendPendingFiles(files);
                }
            }
        }
    }

    /**
     * Only the edit text and the picture list are used; pics4Gif and buttons are ignored. A null
     * input returns false.
     */
    @Override
    public boolean checkAttachmentsAndSend(@Nullable CommandEditText input,
                             @Nullable List<String> fileNames,
                             @Nullable List<String> pics4Gif,
                             @Nullable List<ZMsgProtos.ChatAppMessagePreview> buttons) {
        if (input == null) {
            return false;
        }
        return sendContent(input.getText().toString(), fileNames);
    }

    @Override
    void sendFiles(@Nullable List<String> fileNames, boolean sendOrigin) {
        ZMLog.d("MMChatInputFragment", "onResultChoosePhotoForPBX() called");
        if (fileNames == null || fileNames.isEmpty()) {
            return;
        }
        pendingImagePaths.clear();
        pendingImagePaths.addAll(fileNames);
        updateSendButtonState();
        onFilesSelected(fileNames);
    }

    public void sendImagesWithText(@Nullable final String text,
                                   @NonNull final List<String> imagePathList) {
        // concatMap processes pictures one at a time, in order, into temp files named with the
        // session key. GIFs are copied unchanged, PNGs are compressed as png, and everything else
        // as jpg, with 2 * 1024 * 1024 = 2097152 passed as the size argument. A failed copy or
        // compression emits an empty observable, so that picture is dropped while the rest are
        // still sent.
        Disposable disposable = Observable
                .fromIterable(imagePathList)
                .concatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String filePath) {
                        ZMLog.d("MMChatInputFragment", "sendPbxMMSImages, concatMap apply, filePath=%s",
                                filePath);
                        String compressFilePath;
                        // content: and file: strings are treated as URIs and read through the
                        // application context. Any other string is treated as a plain path and
                        // copied or compressed directly.
                        if (filePath.startsWith("content:")
                                || filePath.startsWith("file:")) {
                            Uri uri = Uri.parse(filePath);
                            String mimeType = UriFileUtils
                                    .getMimeType(VideoBoxApplication
                                            .getNonNullInstance(), uri);
                            if (!StringUtils.isEmptyOrNull(mimeType) && "image/gif".equals(mimeType)) {
                                compressFilePath = AppUtil.createTempFile("pic", getSessionKey(), "gif");
                                boolean ret = FileCopyUtils.copyUriToFile(VideoBoxApplication
                                        .getNonNullInstance(), uri, compressFilePath);
                                if (ret) {
                                    return Observable.just(compressFilePath);
                                }
                                else {
                                    return Observable.empty();
                                }
                            } else {
                                String imageType = "jpg";
                                // Any MIME type other than PNG, including an empty or unknown one,
                                // falls back to jpg.
                                if ("image/png".equals(mimeType)) {
                                    imageType = "png";
                                }
                                compressFilePath = AppUtil.createTempFile("pic", getSessionKey(), imageType);
                                boolean compress = ImageFileUtil
                                        .compressImageFromUri(VideoBoxApplication
                                                .getNonNullInstance(), uri, compressFilePath, 2 * 1024 * 1024);
                                if (compress) {
                                    return Observable.just(compressFilePath);
                                } else {
                                    ZMLog.d("MMChatInputFragment", "sendPbxMMSImages, compressImageFromUri failed!");
                                    return Observable.empty();
                                }
                            }
                        } else {
                            String mimeType = ImageFileUtil.getMimeType(filePath);
                            if ("image/gif".equals(mimeType)) {
                                compressFilePath = AppUtil.createTempFile("pic", getSessionKey(), "gif");
                                boolean ret = FileCopyUtils.copyFile(filePath, compressFilePath);
                                if (ret) {
                                    return Observable.just(compressFilePath);
                                } else {
                                    return Observable.empty();
                                }
                            } else {
                                String imageType = "jpg";
                                if ("image/png".equals(mimeType)) {
                                    imageType = "png";
                                }
                                compressFilePath = AppUtil.createTempFile("pic", getSessionKey(), imageType);
                                boolean compress = ImageFileUtil
                                        .compressImage(filePath, compressFilePath, 2 * 1024 * 1024);
                                if (compress) {
                                    return Observable.just(compressFilePath);
                                } else {
                                    return Observable.empty();
                                }
                            }
                        }
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String filePath) {
                        // Drops any empty path before the results are collected into one list.
                        return !StringUtils.isEmptyOrNull(filePath);
                    }
                })
                .toList()
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> compressFilePathList) {
                        // If every picture failed, no message is sent at all, not even the text.
                        if (compressFilePathList == null || compressFilePathList.size() == 0) {
                            return;
                        }
                        ZMLog.d("MMChatInputFragment", "sendPbxMMSImages accept, text:" + text);
                        for (String filePath : compressFilePathList) {
                            ZMLog.d("MMChatInputFragment", "sendPbxMMSImages accept, filePath:" + filePath);
                        }
                        // The text goes through doSendMessage with the temp files, so the same
                        // 500-character cut and session rules apply.
                        doSendMessage(text, compressFilePathList);
                    }
                });
        // The subscription is added to disposables, the container this fragment keeps for its Rx
        // work.
        disposables.add(disposable);
    }

    /**
     * Reads the session id from the arguments. With no arguments it returns before the text
     * watcher and command listener are attached, and before refreshPbxState runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        sessionId = args.getString("sessionId");
        updateUI();
        if (inputEditText != null) {
            inputEditText.addTextChangedListener(textWatcher);
            inputEditText.setOnCommandActionListener(this);
            // Runs after sessionId is read from the arguments, so the edit text is initialised
            // with this session's id.
            inputEditText.init(true, sessionId, null);
        }
        refreshPbxState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Registration here is paired with removal in onDestroyView, so the listener does not stay
        // registered once the view is gone.
        CmmSIPCallManager.getInstance().addListener(pbxEventListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        CmmSIPCallManager.getInstance().removeListener(pbxEventListener);
        super.onDestroyView();
    }
}
