package com.belrozo.videobox.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.ZMsgProtos;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.util.TextCommandHelper;
import com.belrozo.videobox.view.CommandEditText;
import com.belrozo.videobox.view.mm.CommandPopupWindow;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.sticker.StickerInputView;
import com.belrozo.videobox.viewmodel.MMThreadsFragmentViewModel;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import us.zoom.core.event.EventAction;
import us.zoom.core.event.EventTaskManager;
import us.zoom.core.event.IUIElement;
import us.zoom.libtools.utils.ZmMimeTypeUtils;
import us.zoom.proguard.BuddyDisplayUtils;
import us.zoom.proguard.ChatSessionUtils;
import us.zoom.proguard.ErrorDialogFragment;
import us.zoom.proguard.FileCopyUtils;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.SelfEmojiInfo;
import us.zoom.proguard.StringUtils;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

/**
 * The input bar of a chat: the text field, the send button, picture and file buttons, the picked
 * attachments and the GIF panel. Subclasses decide what a send does (an IM message, an in-meeting
 * chat message, an SMS) through the hooks below; the owner screen hears of sent messages through
 * its {@link ChatInputListener}.
 */
public abstract class MMChatInputFragment extends Fragment implements View.OnClickListener,
        CommandEditText.OnCommandActionListener, IUIElement {
    static final int REQUEST_PICK_PHOTO = 100;
    static final int REQUEST_PICK_FILE = 101;
    static final int REQUEST_PERMISSION_STORAGE = 7001;

    /** Kinds of attachments: 1 a picture or video sent as it is; 2 a file too large; 3 of a type not allowed. */
    static final int ATTACHMENT_OK = 1;
    static final int ATTACHMENT_TOO_LARGE = 2;
    static final int ATTACHMENT_NOT_ALLOWED = 3;

    /** What the owner screen of the input hears. */
    public interface ChatInputListener {
        void onMessageSent(String sessionId, String messageId);

        void onReplySent(String sessionId, String threadId, String messageId);

        void onCommandPopupShown(String sessionId, int type);
    }

    /** What the SMS input's owner hears after a send (msgId null: the send was refused). */
    public interface PbxMessageListener {
        void onSendPbxMessageResult(String sessionId, String msgId);
    }

    /** The outcome of a send that asks the user first: 1 sent, 2 sent after a warning, 3 cancelled, 4 blocked. */
    public interface SendResultListener {
        void onResult(int actionType);
    }

    /** An entry of the send-a-file menu: 0 a file of the device, others a third-party storage. */
    public static class ShareMenuItem {
        private final String label;
        final int type;
        final int order;

        public ShareMenuItem(String label, int type, int order) {
            this.label = label;
            this.type = type;
            this.order = order;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public static class MenuItemComparator implements Comparator<ShareMenuItem> {
        @Override
        public int compare(ShareMenuItem a, ShareMenuItem b) {
            return a.order != b.order ? Integer.compare(a.order, b.order) : Integer.compare(a.type, b.type);
        }
    }

    /** A file of a draft that can't go out as it is (type: ATTACHMENT_TOO_LARGE or _NOT_ALLOWED). */
    public static class PendingAttachment {
        final int type;
        final String path;

        public PendingAttachment(int type, String path) {
            this.type = type;
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PendingAttachment && ((PendingAttachment) o).type == type
                    && Objects.equals(((PendingAttachment) o).path, path);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, path);
        }
    }

    /** A send of the input: its text, the mentioned member, the kind of send and chat-app previews. */
    public static class SendRequest {
        final CharSequence body;
        final String mentionJid;
        final CommandEditText.SendMsgType sendMsgType;
        final List<ZMsgProtos.ChatAppMessagePreview> previews;

        public SendRequest(Editable body, String mentionJid, CommandEditText.SendMsgType sendMsgType,
                           List<ZMsgProtos.ChatAppMessagePreview> previews) {
            this.body = body == null ? "" : new android.text.SpannableStringBuilder(body);
            this.mentionJid = mentionJid;
            this.sendMsgType = sendMsgType;
            this.previews = previews;
        }
    }

    // ---- The chat the input sends to ----
    protected String sessionId;
    protected boolean isGroupChat;
    protected String threadId;
    protected boolean isAnnouncement;
    protected boolean e2eEnabled;
    protected boolean myNote;
    @Nullable
    protected ZmBuddyMetaInfo buddyInfo;
    @Nullable
    protected MMMessageItem replyMessage;
    protected boolean hasReplyMessage;
    protected MMThreadsFragmentViewModel fileStorageViewModel = new MMThreadsFragmentViewModel();

    // ---- The SMS input's parties ----
    protected String fromNumber;
    protected List<String> recipients;
    protected PbxMessageListener listener;

    // ---- Views ----
    protected View contentView;
    /** The row of the text field and its buttons. */
    protected View normalInputView;
    protected CommandEditText inputEditText;
    protected View sendButton;
    /** The picture button. */
    protected View secondaryButton;
    /** The file button. */
    protected View optionButton;
    protected View stickerButton;
    protected StickerInputView stickerInputView;
    protected View attachmentPanel;
    protected TextView attachmentLabel;
    protected View commandAnchor;
    protected CommandPopupWindow commandPopup;
    protected FilesAdapter filesAdapter = new FilesAdapter();

    // ---- Input state ----
    protected MMThreadsBaseFragment.KeyboardDetector keyboardInfo;
    protected ChatInputListener chatInputListener;
    protected Fragment ownerFragment;
    protected int commandCursor;
    protected int commandOffset;
    protected int commandPosition;
    protected boolean pendingSend;
    protected boolean isCopyMode;
    protected boolean httpMsgThrottle;
    protected final List<String> pendingImagePaths = new ArrayList<>();
    protected final List<String> pendingFilePaths = new ArrayList<>();
    protected final HashSet<PendingAttachment> pendingAttachments = new HashSet<>();
    protected final List<ZMsgProtos.ChatAppMessagePreview> pendingPreviews = new ArrayList<>();
    protected final Collection<String> mentionedJids = new ArrayList<>();
    protected final LinkedHashMap<String, SelfEmojiInfo> selfEmojiMap = new LinkedHashMap<>();
    protected Object pendingPreviewPath;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected final ChatPanelHelper.ChatPanelCallback chatCallback = new ChatPanelHelper.ChatPanelCallback() {
        @Override
        public void onDraft(String sessionId, String requestId, Object draft) {
            onDraftReceived(sessionId, requestId, draft);
        }
    };
    protected final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count == 1 && s.charAt(start) == '@') {
                showCommandPopup();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSendButtonState();
        }
    };

    /** The IM input can offer third-party storages; the meeting input too (a chat of the account). */
    public static boolean isFileIntegrationAvailable(ZMActivity activity) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        return activity != null && messenger != null && messenger.getListForFileIntegrationShare().getDataCount() > 0;
    }

    // ---- Set up by the owner screen ----

    public void setOwnerFragment(Fragment owner) {
        ownerFragment = owner;
        if (owner instanceof ChatInputListener) {
            chatInputListener = (ChatInputListener) owner;
        }
    }

    public void setKeyboardDetector(MMThreadsBaseFragment.KeyboardDetector detector) {
        keyboardInfo = detector;
    }

    public void setPbxMessageListener(PbxMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.zm_mm_chat_input_bar, container, false);
        contentView = root;
        normalInputView = root.findViewById(R.id.panelInput);
        inputEditText = root.findViewById(R.id.edtMessage);
        sendButton = root.findViewById(R.id.btnSend);
        secondaryButton = root.findViewById(R.id.btnSendPic);
        optionButton = root.findViewById(R.id.btnSendFile);
        stickerButton = root.findViewById(R.id.btnSticker);
        stickerInputView = root.findViewById(R.id.panelStickers);
        attachmentPanel = root.findViewById(R.id.panelAttachments);
        attachmentLabel = root.findViewById(R.id.txtAttachments);
        commandAnchor = inputEditText;
        sendButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        optionButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        attachmentPanel.setOnClickListener(this);
        inputEditText.addTextChangedListener(textWatcher);
        inputEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            if (enter && isSendingEnabled()) {
                onClickSend();
                return true;
            }
            return false;
        });
        inputEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (ownerFragment instanceof MMThreadsBaseFragment) {
                ((MMThreadsBaseFragment) ownerFragment).onInputFocusChanged(hasFocus);
            }
            onInputFocusChanged(hasFocus);
        });
        initViews(root);
        updateSendButtonState();
        return root;
    }

    @Override
    public void onDestroyView() {
        ChatPanelHelper.unregister(getSessionKey(), chatCallback);
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            onClickSend();
        } else if (v == secondaryButton) {
            onClickBtnSendPhoto();
        } else if (v == optionButton) {
            onClickBtnSendFile();
        } else if (v == stickerButton) {
            setStickerInputVisible(stickerInputView != null && stickerInputView.getVisibility() != View.VISIBLE);
        } else if (v == attachmentPanel) {
            pendingImagePaths.clear();
            pendingFilePaths.clear();
            refreshPreviews();
        }
    }

    /** Sends what the input holds: its text with the picked pictures and files. */
    protected void onClickSend() {
        if (inputEditText == null || isInputBlocked()) {
            return;
        }
        markPendingSend();
        boolean sent = checkAttachmentsAndSend(inputEditText, new ArrayList<>(pendingImagePaths),
                new ArrayList<>(pendingFilePaths), new ArrayList<>(pendingPreviews));
        if (sent) {
            pendingSend = false;
        } else if (isGroupChat && !isMemberOfGroup()) {
            ErrorDialogFragment.newInstance(R.string.zm_mm_group_removed_by_owner_59554)
                    .show(getParentFragmentManager(), "SimpleMessageDialog");
        }
    }

    private boolean isMemberOfGroup() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomGroup group = messenger == null ? null : messenger.getGroupById(sessionId);
        return group == null || group.amIInGroup();
    }

    @Override
    public void onCommandAction(String command) {
        if (!StringUtils.isEmptyOrNull(command)) {
            sendTextMessage(command, sessionId, CommandEditText.SendMsgType.SLASH_COMMAND);
        }
    }

    // ---- The chat ----

    /** Sets the input up for its chat: group or 1:1, the contact, end-to-end and notes flags. */
    protected void initSession(String sessionId, boolean isGroup, @Nullable ZoomChatSession session) {
        this.sessionId = sessionId;
        this.isGroupChat = isGroup;
        this.myNote = ChatSessionUtils.isSelfChat(sessionId);
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (!isGroup && messenger != null) {
            ZoomBuddy buddy = messenger.getBuddyWithJID(sessionId);
            if (buddy != null) {
                buddyInfo = ZmBuddyMetaInfo.fromZoomBuddy(buddy);
            }
        }
        e2eEnabled = messenger != null && messenger.e2eGetMyOption() == 2;
        updateUI();
        updateSendButtonState();
    }

    /** The key of the chat's panel (drafts) and the folder of its temporary files. */
    protected String getSessionKey() {
        File dir = new File(requireContext().getCacheDir(),
                "chat_" + Integer.toHexString(String.valueOf(sessionId).hashCode()));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Gives back the chat's saved draft, if there is one, through onDraftReceived. */
    protected void restoreDraft() {
        Object draft = ChatPanelHelper.takeDraft(getSessionKey());
        if (draft != null) {
            onDraftReceived(sessionId, replyMessage == null ? null : replyMessage.requestId, draft);
        }
    }

    /** Shows the picked pictures and files above the input. */
    protected void refreshFileList() {
        refreshPreviews();
    }

    protected void refreshPreviews() {
        if (attachmentPanel == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (String path : pendingImagePaths) {
            names.add(new File(path).getName());
        }
        for (String path : pendingFilePaths) {
            names.add(new File(path).getName());
        }
        attachmentPanel.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
        attachmentLabel.setText(android.text.TextUtils.join(", ", names));
        updateSendButtonState();
    }

    protected void updateInputViews() {
        refreshPreviews();
    }

    /** Empties the input after a send: its text, attachments, previews and emojis. */
    protected void clearSendState() {
        if (inputEditText != null) {
            inputEditText.setText("");
        }
        pendingImagePaths.clear();
        pendingFilePaths.clear();
        pendingPreviews.clear();
        selfEmojiMap.clear();
        isCopyMode = false;
        pendingPreviewPath = null;
        refreshPreviews();
    }

    protected void clearDrafts() {
        pendingAttachments.clear();
        ChatPanelHelper.takeDraft(getSessionKey());
    }

    protected void setAttachments(HashSet<PendingAttachment> attachments) {
        pendingAttachments.clear();
        if (attachments != null) {
            pendingAttachments.addAll(attachments);
        }
    }

    protected void sendPendingImages(ArrayList<String> paths) {
        pendingImagePaths.addAll(paths);
        refreshPreviews();
    }

    protected void sendPendingFiles(ArrayList<String> paths) {
        pendingFilePaths.addAll(paths);
        refreshPreviews();
    }

    /** Pictures picked for a send, shown above the input. */
    protected void onFilesSelected(List<String> paths) {
        refreshPreviews();
    }

    protected void applyChatAppPreviews(List<ZMsgProtos.ChatAppMessagePreview> previews) {
        pendingPreviews.clear();
        if (previews != null) {
            pendingPreviews.addAll(previews);
        }
    }

    /** Every path is a readable file (or content) that can go out as it is. */
    protected boolean validatePaths(ArrayList<String> paths) {
        for (String path : paths) {
            if (getFileType(path, true) != ATTACHMENT_OK) {
                return false;
            }
        }
        return true;
    }

    /** Keeps the pictures to send with the text; a send without text needs no check here. */
    protected void checkAttachments(List<String> imagePaths, boolean isInputEmpty, boolean isPreviewsEmpty) {
        if (imagePaths != null && !imagePaths.isEmpty() && isInputEmpty && isPreviewsEmpty) {
            pendingImagePaths.removeAll(imagePaths);
        }
    }

    /** ATTACHMENT_OK, or why the file can't go out: too large or not there. */
    protected int getFileType(String path, boolean isImage) {
        if (StringUtils.isEmptyOrNull(path)) {
            return ATTACHMENT_NOT_ALLOWED;
        }
        if (path.startsWith("content://")) {
            return ATTACHMENT_OK;
        }
        File f = new File(path);
        if (!f.isFile()) {
            return ATTACHMENT_NOT_ALLOWED;
        }
        return us.zoom.proguard.FileSizeLimiter.isWithinLimit(f.length()) ? ATTACHMENT_OK : ATTACHMENT_TOO_LARGE;
    }

    protected boolean isImageMime(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    /** A video, which is sent with a preview picture. */
    protected boolean isPreviewable(String path) {
        return ZmMimeTypeUtils.isVideoFile(path);
    }

    /** How long a shared file stays reachable, in days, as text. */
    protected String getTimeLimitText(int days) {
        return String.valueOf(days);
    }

    // ---- Pictures and files ----

    /** The send is possible: a chat, not blocked, and (files) attachments allowed for the contact. */
    protected boolean checkSendable(boolean forFile) {
        if (StringUtils.isEmptyOrNull(sessionId) || isInputBlocked()) {
            return false;
        }
        return !forFile || getInputMode() != 0 || !isContactRestricted();
    }

    protected int checkSelfPermission(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission);
    }

    protected void zm_requestPermissions(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPhotoPicker();
        }
    }

    protected void openPhotoPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    protected ShareMenuItem createShareItem(int type) {
        return type == 0 ? new ShareMenuItem(getString(R.string.zm_btn_share_all_file), 0, 0) : null;
    }

    protected void handleShareItem(ShareMenuItem item) {
        if (item.getType() == 0) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_PICK_FILE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<String> picked = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                picked.add(data.getClipData().getItemAt(i).getUri().toString());
            }
        } else if (data.getData() != null) {
            picked.add(data.getData().toString());
        }
        if (requestCode == REQUEST_PICK_PHOTO) {
            sendFiles(picked, true);
        } else if (requestCode == REQUEST_PICK_FILE) {
            for (String uri : picked) {
                sendFileFromUri(Uri.parse(uri));
            }
        }
    }

    /** Copies a picked file into the chat's folder and sends it. */
    protected void sendFileFromUri(Uri uri) {
        String path = copyToLocal(uri);
        if (path != null) {
            sendLocalFile(path);
        }
    }

    protected void sendImageFromUri(Uri uri) {
        String path = copyToLocal(uri);
        if (path != null) {
            sendImage(path, true);
        }
    }

    protected void sendLocalFile(String path) {
        File f = new File(path);
        if (f.isFile()) {
            sendFileMessage(path, f.getName(), f.length());
        }
    }

    protected void sendPickedImage(String path, boolean fromPhotoAlbum) {
        sendImage(path, fromPhotoAlbum);
    }

    @Nullable
    private String copyToLocal(Uri uri) {
        String name = null;
        try (Cursor cursor = requireContext().getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0) == null ? null : new File(cursor.getString(0)).getName();
            }
        } catch (RuntimeException e) {
            name = null;
        }
        if (StringUtils.isEmptyOrNull(name) || ".".equals(name) || "..".equals(name)) {
            name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
        }
        String path = new File(getSessionKey(), name).getAbsolutePath();
        return FileCopyUtils.copyUriToFile(requireContext(), uri, path) ? path : null;
    }

    // ---- Mentions and commands ----

    /** Puts "@name " at the cursor as a mention of the member (the popup's pick, or a tap on a sender). */
    protected void insertCommand(ZmBuddyMetaInfo buddy, int end) {
        if (inputEditText == null || buddy == null) {
            return;
        }
        String label = "@" + BuddyDisplayUtils.getDisplayName(null, buddy);
        Editable text = inputEditText.getText();
        int at = Math.max(0, Math.min(end, text.length()));
        if (at > 0 && text.charAt(at - 1) == '@') {
            text.delete(--at, at + 1);
        }
        text.insert(at, label + " ");
        inputEditText.addCommand(2, label, "", buddy.getJid(), at);
        mentionedJids.add(buddy.getJid());
        setCursorPosition(at + label.length() + 1, true);
    }

    public void insertAtBuddy(ZmBuddyMetaInfo buddy) {
        if (inputEditText == null) {
            return;
        }
        insertCommand(buddy, inputEditText.getSelectionEnd());
    }

    protected void setCursorPosition(int position, boolean requestFocus) {
        if (inputEditText == null) {
            return;
        }
        inputEditText.setSelection(Math.max(0, Math.min(position, inputEditText.length())));
        if (requestFocus) {
            inputEditText.requestFocus();
        }
    }

    /** Sending is blocked: an announcement group for a member who isn't its admin. */
    protected boolean isInputBlocked() {
        if (!isAnnouncement) {
            return false;
        }
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        ZoomGroup group = messenger == null ? null : messenger.getGroupById(sessionId);
        ZoomBuddy myself = messenger == null ? null : messenger.getMyself();
        return group == null || myself == null || !group.isGroupOwnerOrAdmin(myself.getJid());
    }

    /** The contact may not be written to (restricted contact or deactivated account). */
    protected boolean isRestrictedInput() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (isGroupChat || messenger == null) {
            return false;
        }
        ZoomBuddy buddy = messenger.getBuddyWithJID(sessionId);
        return buddy != null && buddy.getAccountStatus() != 0;
    }

    // ---- Told by the owner screen ----

    /** A thread of the chat opened over it: the keyboard goes. */
    public void onOpenThread() {
        hideKeyboard();
    }

    /** The owner screen closes: the picked pictures and files stay as the chat's draft. */
    public void onHostDismiss() {
        hideKeyboard();
        saveDraft();
    }

    public void onHostFragmentDisappear() {
        hideKeyboard();
        saveDraft();
    }

    private void saveDraft() {
        if (StringUtils.isEmptyOrNull(sessionId) || getContext() == null
                || (pendingImagePaths.isEmpty() && pendingFilePaths.isEmpty())) {
            return;
        }
        List<ZMsgProtos.FontStyleItem> items = new ArrayList<>();
        for (String path : pendingImagePaths) {
            items.add(new ZMsgProtos.FontStyleItem(1048576L, 0, 0, path));
        }
        for (String path : pendingFilePaths) {
            items.add(new ZMsgProtos.FontStyleItem(33554432L, 0, 0, path));
        }
        ChatPanelHelper.saveDraft(getSessionKey(), sessionId, new TextCommandHelper.DraftBean(items, true));
    }

    /** Starts a video meeting with the chat's members. */
    public void onClickVideoCall() {
        startMeeting(true);
    }

    /** Starts an audio-only meeting with the chat's members. */
    public void onClickAudioCall() {
        startMeeting(false);
    }

    private void startMeeting(boolean video) {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        if (messenger == null || StringUtils.isEmptyOrNull(sessionId) || isInputBlocked()) {
            return;
        }
        messenger.startMeetingInChat(sessionId, video);
    }

    // ---- Hooks of the subclasses ----

    protected abstract void onClickBtnSendFile();

    protected abstract void onClickBtnSendPhoto();

    public void hideKeyboard() {
    }

    public void updateKeyboardPadding() {
    }

    public void resetInputState() {
    }

    public void showCommandPopup() {
    }

    /** 0 a chat's input, 1 an SMS input. */
    public abstract int getInputMode();

    public void markPendingSend() {
    }

    protected boolean isInputEnabled() {
        return true;
    }

    protected void updateHintViews(ViewGroup container, boolean hintVisible, boolean labelVisible) {
    }

    public abstract void sendFileMessage(String filePath, String fileName, long fileSize);

    public abstract void onDraftReceived(String sessionId, String requestId, Object draft);

    /** Sends the input's text with the picked pictures (imagePaths) and files (videoPaths); true when handled. */
    public abstract boolean checkAttachmentsAndSend(CommandEditText editText, List<String> imagePaths,
                                                    List<String> videoPaths,
                                                    List<ZMsgProtos.ChatAppMessagePreview> chatAppMessagePreviews);

    public abstract boolean sendTextMessage(CharSequence body, String mentionJid,
                                            CommandEditText.SendMsgType sendMsgType);

    public abstract boolean sendTextWithListener(CharSequence body, String mentionJid,
                                                 CommandEditText.SendMsgType sendMsgType,
                                                 List<String> imagePaths, List<String> videoPaths,
                                                 SendResultListener listener,
                                                 LinkedHashMap<String, SelfEmojiInfo> m);

    protected void initViews(View rootView) {
    }

    public abstract void sendImage(String path, boolean isFromPhotoAlbum);

    abstract void sendFiles(List<String> paths, boolean isFromPhotoAlbum);

    protected boolean isAttachmentAllowed() {
        return !isContactRestricted();
    }

    protected void updateStickerButton() {
    }

    public void onActionMessage(String sessionId, String action) {
    }

    public void updateSendButtonState() {
        if (sendButton != null && inputEditText != null) {
            sendButton.setEnabled(inputEditText.length() > 0 || !pendingImagePaths.isEmpty()
                    || !pendingFilePaths.isEmpty());
        }
    }

    /** Enter in the text field sends. */
    protected boolean isSendingEnabled() {
        return true;
    }

    public boolean isContactRestricted() {
        return false;
    }

    public void updateUI() {
    }

    protected void setStickerButtonVisible(boolean visible) {
        if (stickerButton != null) {
            stickerButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isFileAndTextOptionEnabled() {
        return false;
    }

    protected void setStickerInputVisible(boolean visible) {
        if (stickerInputView != null) {
            stickerInputView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Keeps the account's PBX state in the input: the SMS input needs a number to send from. */
    protected void refreshPbxState() {
        updateUI();
        updateSendButtonState();
    }

    // ---- The input's mode, keyboard and queued UI events ----

    /** 0 the text input; other modes (the meeting inputs' states) hide the text row. */
    protected int inputMode;
    protected boolean showKeyboardOnResume;
    protected final AttachmentManager attachmentManager = new AttachmentManager();
    protected final AttachmentListener attachmentListener = this::refreshPreviews;
    private final EventTaskManager eventTaskManager = new EventTaskManager(this);

    /** Told when the files being made ready for a send change. */
    public interface AttachmentListener {
        void onAttachmentsChanged();
    }

    /** Keeps the folder where picked files are copied before a send. */
    public static class AttachmentManager {
        private String folder;
        private AttachmentListener listener;

        public void init(String folder, AttachmentListener listener) {
            this.folder = folder;
            this.listener = listener;
            new File(folder).mkdirs();
        }

        public String getFolder() {
            return folder;
        }

        void notifyChanged() {
            if (listener != null) {
                listener.onAttachmentsChanged();
            }
        }
    }

    public EventTaskManager getNonNullEventTaskManagerOrThrowException() {
        if (getContext() == null) {
            throw new IllegalStateException("the input is not attached");
        }
        return eventTaskManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        eventTaskManager.onResumed();
        if (showKeyboardOnResume) {
            showKeyboardOnResume = false;
            tryShowKeyboard();
        }
    }

    /** Back to the input's first mode (the meeting inputs leave their other states). */
    public void resetInputMode() {
    }

    public void tryShowKeyboard() {
        if (inputEditText == null || getActivity() == null) {
            return;
        }
        inputEditText.requestFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputEditText, 0);
        }
    }

    public void requestKeyboardOnResume() {
        showKeyboardOnResume = true;
    }

    /** The hint of the text field for the chat (subclasses word it for their recipients). */
    protected void updateInputHint() {
        if (inputEditText != null) {
            inputEditText.setHint(R.string.zm_hint_chat_input_threads);
        }
    }

    /** 0 a messenger chat; the meeting inputs answer their own kind. */
    public int getSessionType() {
        return 0;
    }

    public void refreshInputPanel() {
        updateUI();
        updateSendButtonState();
    }

    protected boolean isStickerEnabled() {
        return stickerInputView != null && stickerInputView.hasStickers();
    }

    /** Buttons besides send (pictures, files) show. */
    protected boolean hasExtraInputActions() {
        return !isContactRestricted();
    }

    /** The chat's contact changed (presence, account): the input follows. */
    public void updateBuddyState() {
        updateSendButtonState();
    }

    public void updateE2EState() {
        ZoomMessenger messenger = MessengerProvider.getZoomMessenger();
        e2eEnabled = messenger != null && messenger.e2eGetMyOption() == 2;
    }

    /** Only replies may be sent (a read-only chat whose threads are open). */
    protected boolean shouldShowReplyOnly() {
        return false;
    }

    /** Shows or hides the sticker button for the kind of message being written. */
    protected void updateStickerButtonVisibility(boolean announceMessage) {
    }

    protected void onInputFocusChanged(boolean hasFocus) {
    }

    /** Files picked while the input is offline or its chat not ready yet are kept for later. */
    protected static class FilesAdapter {
        private final List<String> files = new ArrayList<>();

        public void clearAll() {
            files.clear();
        }
    }
}
