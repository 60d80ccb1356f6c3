/*
 * Shows the pin history of one chat session, group or one-to-one, as a list that fills page by
 * page, and lets the user jump to a pinned message, pin or unpin it, remove it from history, play
 * its audio or open its files. onCreateView binds the views and registers the messenger,
 * link-preview and EventBus listeners, and onDestroyView removes them. onActivityCreated then
 * reads the session from the arguments and builds the adapter, so it relies on those views already
 * being bound. The adapter is filled first from the messenger's cached pin history, then from
 * paged queries keyed by mPendingQueryId and mQueryOffset. Messenger callbacks keep the rows and
 * the top-pin mark current. Audio playback shares the mPlayingItem, mMediaPlayer and volume fields
 * with the proximity-sensor routing.
 */
package com.belrozo.videobox.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrozo.videobox.MMImageListActivity;
import com.belrozo.videobox.PBXSMSActivity;
import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.meeting.premeeting.joinscene.ZmCheckExistingCall;
import com.belrozo.videobox.model.ZmBuddyMetaInfo;
import com.belrozo.videobox.ptapp.CrawlerLinkPreviewUI;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.IZoomMessengerUIListener;
import com.belrozo.videobox.ptapp.SimpleZoomMessengerUIListener;
import com.belrozo.videobox.ptapp.ZoomLogEventTracking;
import com.belrozo.videobox.ptapp.ZoomMessengerUIListenerMgr;
import com.belrozo.videobox.ptapp.mm.IMAudioSessionMgr;
import com.belrozo.videobox.ptapp.mm.MMFileContentMgr;
import com.belrozo.videobox.ptapp.mm.ZMBuddySyncInstance;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.sip.server.CmmSIPCallManager;
import com.belrozo.videobox.view.JoinConfView;
import com.belrozo.videobox.view.mm.AbsMessageView;
import com.belrozo.videobox.view.mm.MMChatMenuHelper;
import com.belrozo.videobox.view.mm.MMCommentsFragment;
import com.belrozo.videobox.view.mm.MMContentFileViewerFragment;
import com.belrozo.videobox.view.mm.MMContentMessageAnchorInfo;
import com.belrozo.videobox.view.mm.MMMessageItem;
import com.belrozo.videobox.view.mm.MMThreadsRecyclerView;
import com.belrozo.videobox.view.mm.MMZoomFile;
import com.belrozo.videobox.view.mm.MessageAnchorUtils;
import com.belrozo.videobox.view.mm.ShareRequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import us.zoom.core.event.EventAction;
import us.zoom.core.event.IUIElement;
import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.receiver.HeadsetUtil;
import us.zoom.libtools.utils.ZmMimeTypeUtils;
import us.zoom.proguard.ActionMenuItem;
import us.zoom.proguard.ActivityCheckUtils;
import us.zoom.proguard.AlertDialogHelper;
import us.zoom.proguard.AppStateUtils;
import us.zoom.proguard.BaseFragment;
import us.zoom.proguard.BuddyDisplayUtils;
import us.zoom.proguard.BundleUtils;
import us.zoom.proguard.ChatSessionUtils;
import us.zoom.proguard.CollectionUtils;
import us.zoom.proguard.ContactUtil;
import us.zoom.proguard.DensityUtils;
import us.zoom.proguard.EmojiHelper;
import us.zoom.proguard.EmojiManager;
import us.zoom.proguard.EmojiReaction;
import us.zoom.proguard.ErrorDialogFragment;
import us.zoom.proguard.ExceptionReporter;
import us.zoom.proguard.ExistingCallChecker;
import us.zoom.proguard.FilePathUtils;
import us.zoom.proguard.FileTypeUtil;
import us.zoom.proguard.GroupEvent;
import us.zoom.proguard.GroupInfoDialog;
import us.zoom.proguard.GroupInfoFragment;
import us.zoom.proguard.LinkPreviewUtils;
import us.zoom.proguard.ListUtils;
import us.zoom.proguard.MMMessageActionHelper;
import us.zoom.proguard.MeetingStateUtil;
import us.zoom.proguard.MessageActionDialog;
import us.zoom.proguard.MessageActionEvent;
import us.zoom.proguard.MessageDetailDialog;
import us.zoom.proguard.MessageDetailViewer;
import us.zoom.proguard.MessageForwarder;
import us.zoom.proguard.MessengerProvider;
import us.zoom.proguard.PermissionDeniedDialog;
import us.zoom.proguard.PhoneNumberUtil;
import us.zoom.proguard.PinHistoryDialogFragment;
import us.zoom.proguard.RequestModel;
import us.zoom.proguard.ShareRequest;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ToastHelper;
import us.zoom.proguard.UriFileUtils;
import us.zoom.proguard.VideoMessageDialog;
import us.zoom.proguard.VideoMessageViewer;
import us.zoom.proguard.WebSignState;
import us.zoom.proguard.WhiteboardUtils;
import us.zoom.proguard.ZmActionUtils;
import us.zoom.proguard.ZmFileDownloadEvent;
import us.zoom.proguard.ZmLoadingDialog;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.uicommon.adapter.ZMMenuAdapter;
import us.zoom.videomeetings.R;

/**
 * Acts as the click, status and menu listener for its own adapter's message views, and as the
 * proximity listener while audio plays. Most listener methods it must provide have empty bodies;
 * the ones with bodies route into the menus, the viewers and the pin actions below.
 */
public class PinHistoryFragment extends BaseFragment implements
        MMThreadsRecyclerView.MMThreadsRecyclerListener, View.OnClickListener, SensorEventListener,
        AbsMessageView.MessageAnchorView {
    protected static final String TAG = "PinHistoryFragment";
    /**
     * These argument keys are written by openPinHistory and openPinHistoryFromActivity and read in
     * onActivityCreated. A group gets KEY_GROUP_ID and KEY_IS_GROUP set to true; a one-to-one chat
     * gets KEY_CONTACT and KEY_BUDDY_ID. Both launchers store the same id under KEY_SESSION, so
     * mSessionId equals mGroupId or mBuddyJid.
     */
    public static final String KEY_SESSION = "session";
    public static final String KEY_CONTACT = "contact";
    public static final String KEY_IS_GROUP = "isGroup";
    public static final String KEY_GROUP_ID = "groupId";
    public static final String KEY_BUDDY_ID = "buddyId";
    /**
     * Every messenger callback compares its session id with this one and drops events for other
     * chats; an empty value makes most handlers ignore everything.
     */
    private String mSessionId;
    private String mGroupId;
    private String mBuddyJid;
    
    /**
     * CHOICE_FIRST to CHOICE_THIRD pick the pin, unpin and remove failure texts in
     * showPinErrorToast.
     */
    private static final int CHOICE_FIRST = 1;
    private static final int CHOICE_SECOND = 2;
    private static final int CHOICE_THIRD = 3;
    private static final int STATE_ONE = 1;
    private static final int STATE_TWO = 2;
    private static final int STATE_THREE = 3;
    /**
     * showPinErrorToast maps STATE_FOUR to the "unable to view more" text, which queryPinHistory
     * shows when a user-started query cannot be sent.
     */
    private static final int STATE_FOUR = 4;
    /**
     * Holds the session's current top pin. refreshTopPinMessage reloads it and pushes it to the
     * adapter. The message menu compares its guid with a row's message id to offer unpin or pin,
     * and the remove dialog uses the same test to pick its text.
     */
    private IMProtos.PinMessageInfo mTopPinMessage;
    /**
     * The number of pin records asked for in each queryPinMessageHistory request.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Id of the history query in flight. While it is not blank, queryPinHistory starts no new
     * query. The reply is accepted only when its query id matches, and accepting it clears this
     * field.
     */
    private String mPendingQueryId;
    /**
     * playAudioMessage records the music-stream volume before it raises it, and the level it
     * raised it to. restoreVolume puts the old level back only when mVolumeAdjusted is true and
     * the current level still equals mTargetVolume. A value of -1 means nothing is recorded.
     */
    private boolean mVolumeAdjusted = false;
    private int mOriginalVolume = -1;
    private int mTargetVolume = -1;
    /**
     * Used only for audio types other than 56 and 57. It is released and set to null on completion
     * or on stop, so a non-null value means that path is active.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * The single item now playing, or null. A new play stops the old one first.
     * routeAudioToEarSpeaker reads its type to choose the routing path.
     */
    private MMMessageItem mPlayingItem;
    /**
     * The message whose audio download was started by a click. When the download confirmation for
     * this id arrives, onConfirmFileDownloaded2 clears this field and plays the file.
     */
    private String mPendingPlayMsgId;
    private View mLoadMoreView;
    private TextView mLoadMoreText;
    private ProgressBar mLoadMoreProgress;
    private ListView mListView;
    private LinearLayout mEmptyView;
    /**
     * Sits in the empty view. queryPinHistory shows it only when the first page (offset 0) cannot
     * be requested, and a click on it retries the query.
     */
    private View mViewHistoryButton;
    private TextView mEmptyDescription;
    private ProgressBar mEmptyProgress;
    private boolean mIsGroup = false;
    private boolean mIsE2E;
    private PinHistoryAdapter mAdapter;
    private boolean mE2EMembersNotified = false;
    private static final int REQUEST_CALL_PHONE = 1001;
    /**
     * Number waiting on the CALL_PHONE prompt; handlePermissionResult dials it after a grant.
     */
    private String mPendingCallNo;
    private static final int REQUEST_CALL_NUMBER = 2001;
    /**
     * SIP number waiting on the permissions that PhoneNumberUtil reports missing; it is cleared
     * after the call is placed.
     */
    private String mPendingPermissionNo = null;
    /**
     * Offset sent with the next history query. It starts at 0 and is replaced by the offset
     * returned with each page that says more exists, so "View more" continues from where the last
     * page ended.
     */
    private long mQueryOffset = 0L;
    /**
     * A Handler built with no arguments runs its posts on the looper of the thread that created
     * the fragment; the delayed runnables below depend on that.
     */
    private Handler mHandler = new Handler();

    /**
     * Posted by playAudioMessage for types 56 and 57 with a delay of the clip length, because that
     * path is given no completion callback here. It does the same cleanup as the MediaPlayer
     * completion listener: clears the playing flag, redraws, stops the sensor and restores volume.
     */
    private Runnable mStopPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayingItem != null) {
                mPlayingItem.isPlaying = false;
                mPlayingItem = null;
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            stopMonitorProximity();
            restoreVolume();
        }
    };
    /**
     * The 2000 ms debounce target for file action and file deletion callbacks. Each caller removes
     * any pending copy before posting, so a burst of events leads to one comment-count refresh.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null) {
                mAdapter.refreshCommentCounts();
            }
        }
    };
    /**
     * Shows the loading dialog. onUnSupportEmojiReceived posts it 100 ms late and drops any
     * earlier post, so several unsupported-emoji rows show it only once.
     */
    private Runnable mShowWaitRunnable = new Runnable() {
        @Override
        public void run() {
            ZmLoadingDialog.show((ZMActivity) getActivity());
        }
    };
    /**
     * Link-preview callbacks. Favicon and image downloads come back with a request id and url, and
     * the adapter maps the url back to a message through mGuidToMessageId.
     */
    private CrawlerLinkPreviewUI.ICrawlerLinkPreviewUIListener mLinkPreviewListener = new CrawlerLinkPreviewUI.SimpleCrawlerLinkPreviewUIListener() {
        @Override
        public void OnDownloadFavicon(int reqId, String url) {
            if (mAdapter != null) {
                mAdapter.onDownloadFinished(reqId, url);
            }
        }

        @Override
        public void OnDownloadImage(int reqId, String url) {
            if (mAdapter != null) {
                mAdapter.onDownloadFinished(reqId, url);
            }
        }

        @Override
        public void OnLinkCrawlResult(IMProtos.CrawlLinkResponse response) {
            if (response == null) {
                return;
            }

            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }
            // A crawl result names the message by XMPP guid, so the session is looked up to turn
            // that into the message id the adapter keys rows by.
            ZoomChatSession sessionById = zoomMessenger.getSessionById(response.getSessionId());
            if (sessionById == null) {
                return;
            }
            ZoomMessage messageInfo = sessionById.getMessageByXMPPGuid(response.getMsgGuid());
            if (messageInfo == null) {
                return;
            }
            if (mAdapter != null) {
                // addMessageById builds with insertToTop false, so a row is inserted in
                // server-time order when missing and replaced when present.
                mAdapter.addMessageById(messageInfo.getMessageID());
            }
        }
    };
    /**
     * Forwards messenger events to the fragment's handlers. It is added in onCreateView and
     * removed in onDestroyView, so events stop once the view is gone.
     */
    private IZoomMessengerUIListener mMessengerUIListener = new SimpleZoomMessengerUIListener() {
        @Override
        public void E2E_MessageStateUpdate(String sessionID, String msgID, int e2eSessionState) {
            PinHistoryFragment.this.E2E_MessageStateUpdate(sessionID, msgID, e2eSessionState);
        }

        @Override
        public void indicate_BuddyBlockedByIB(List<String> buddies) {
            if (!CollectionUtils.isEmpty(buddies)) {
                if (mAdapter != null) {
                    // Rows whose sender is in the blocked list are dropped from the adapter.
                    mAdapter.removeMessagesByJid(buddies);
                }
            }
        }

        @Override
        public boolean onIndicateMessageReceived(String sessionId, String guid, String messageID) {
            // The handler returns false on every path, so this listener never reports the message
            // as consumed.
            return PinHistoryFragment.this.onIndicateMessageReceived(sessionId, guid, messageID);
        }

        @Override
        public void onConfirmFileDownloaded(String sessionId, String content, long size, int result) {
            // File-download confirmations go through sendFileDownloadedEvent, which posts an
            // EventBus event and queues onConfirmFileDownloaded2 for when the fragment is ready.
            sendFileDownloadedEvent(sessionId, content, result);
        }

        @Override
        public void onConfirmPreviewPicFileDownloaded(String sessionId, String id, long size, int result) {
            PinHistoryFragment.this.onConfirmPreviewPicDownloaded(sessionId, id, result);
        }

        @Override
        public void Indicate_BuddyPresenceChanged(String buddy) {
            onBuddyPresenceChanged(buddy);
        }

        @Override
        public void Indicate_GetContactsPresence(List<String> buddys, List<String> ids) {
            PinHistoryFragment.this.Indicate_GetContactsPresence(buddys, ids);
        }

        @Override
        public void Indicate_OnlineBuddies(List<String> buddyIds) {
            onOnlineBuddies(buddyIds);
        }

        @Override
        public void onIndicateInfoUpdatedWithJID(String buddyJid) {
            PinHistoryFragment.this.onIndicateInfoUpdatedWithJID(buddyJid);
        }

        @Override
        public void Indicate_RevokeMessageResult(String reqId, String sessionId, String senderId,
                                                 String msgId, long serverTime, long timeStamp, boolean result, List<String> error) {
            PinHistoryFragment.this.onRevokeMessageResult(reqId, sessionId, senderId, msgId, serverTime, timeStamp, result);
        }

        @Override
        public void Indicate_FileMessageDeleted(String sessionId, String msgId) {
            PinHistoryFragment.this.Indicate_FileMessageDeleted(sessionId, msgId);
        }

        @Override
        public void Indicate_EditMessageResultIml(String sessionId, String reqId, String newMsgId, long result, long editTimes, boolean isCommentThread) {
            PinHistoryFragment.this.Indicate_EditMessageResultIml(sessionId, reqId, newMsgId, result, editTimes, isCommentThread);
        }

        @Override
        public void Indicate_FileActionStatus(int status, String errorCode, String reason, String fileId, String sessionID, String pbxRawMessage) {
            PinHistoryFragment.this.Indicate_FileActionStatus(status, errorCode, reason, fileId, sessionID, pbxRawMessage);
        }

        @Override
        public void Indicate_QueryPinMessageHistory(String queryId, int result, String sessionID, List<IMProtos.PinMessageInfo> pinMsgList, long offset) {
            // Replies to any query other than the one in flight, such as a superseded one, are
            // dropped before touching any state.
            if (!StringUtils.isSameString(queryId, mPendingQueryId)) {
                return;
            }
            // Cleared before the result is handled so the footer and the retry button can start a
            // new query right away.
            mPendingQueryId = null;
            if (result == 0 && pinMsgList != null && pinMsgList.size() > 0) {
                // a non-zero offset means more history can be loaded
                if (offset != 0) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreText.setVisibility(View.VISIBLE);
                    mLoadMoreProgress.setVisibility(View.GONE);
                    // The returned offset becomes the starting point of the next "View more"
                    // query.
                    mQueryOffset = offset;
                } else {
                    // no more data, so hide the load more tips
                    mLoadMoreView.setVisibility(View.GONE);
                }
                // The page's messages are added by guid; rows already present are replaced, so a
                // page that repeats cached entries adds no duplicates.
                setPinMessageHistory(pinMsgList);
            } else {
                // An error or an empty page switches the empty view to the "no history" text. The
                // empty view is seen only while the list has no rows; the footer offers the page
                // again.
                showLoadMoreText();
                mEmptyProgress.setVisibility(View.GONE);
                mViewHistoryButton.setVisibility(View.GONE);
                mEmptyDescription.setVisibility(View.VISIBLE);
                mEmptyDescription.setText(getString(R.string.zm_mm_pin_history_empty_196619));
            }
        }

        @Override
        public void Indicate_TopPinMessage(IMProtos.PinMessageCallBackInfo info, String pbxRawMessage) {
            PinHistoryFragment.this.Indicate_TopPinMessage(info, pbxRawMessage);
        }

        @Override
        public void Indicate_UnTopPinMessage(IMProtos.PinMessageCallBackInfo info, String pbxRawMessage) {
            PinHistoryFragment.this.Indicate_UnTopPinMessage(info, pbxRawMessage);
        }

        @Override
        public void Indicate_RemovePinMessage(IMProtos.PinMessageCallBackInfo info, String pbxRawMessage) {
            PinHistoryFragment.this.Indicate_RemovePinMessage(info, pbxRawMessage);
        }
    };

    /**
     * An E2E state change may mean a message was just decrypted. The row is rebuilt and the top
     * pin re-read so the pinned mark follows the new content.
     */
    private void E2E_MessageStateUpdate(String sessionID, String msgID, int e2eSessionState) {
        ZMLog.i(TAG, "E2E_MessageStateUpdate sessionID:%s e2eSessionState:%s  ", sessionID, e2eSessionState);
        if (TextUtils.equals(sessionID, mSessionId)) {
            if (mAdapter != null) {
                mAdapter.onMessageUpdated(sessionID, msgID, e2eSessionState);
                refreshTopPinMessage();
            }
        }
    }

    /**
     * Collects the guids of the pin records the messenger already has cached for this session, so
     * the list can show them before any network reply. It also starts the first page query with no
     * toast on failure. That query touches the footer views, so the footer must be bound first, as
     * onActivityCreated does. With no messenger or no session id it returns an empty list and
     * starts no query.
     */
    private List<String> getCachedPinMessageGuids() {
        List<String> guids = new ArrayList<>();
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null || TextUtils.isEmpty(mSessionId)) {
            return guids;
        }
        List<IMProtos.PinMessageInfo> pinMessageInfos = zoomMessenger.getCachedPinMessageHistory(mSessionId);
        if (pinMessageInfos != null && !pinMessageInfos.isEmpty()) {
            for (IMProtos.PinMessageInfo pinMessageInfo : pinMessageInfos) {
                if (pinMessageInfo.getMessage() != null) {
                    guids.add(pinMessageInfo.getMessage().getGuid());
                }
            }
        }
        queryPinHistory(false);
        return guids;
    }

    /**
     * Decides whether the session is end-to-end encrypted. An option value of 2 from
     * e2eGetMyOption makes it true outright. Otherwise a group uses isForceE2EGroup and a buddy
     * uses getE2EAbility(myOption) == 2. When the group or buddy cannot be found, mIsE2E keeps its
     * previous value; with no messenger it becomes false.
     */
    private void updateE2EState() {
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            mIsE2E = false;
            return;
        }
        int myOption = zoomMessenger.e2eGetMyOption();
        if (myOption == 2) {
            mIsE2E = true;
        } else {
            if (mIsGroup) {
                ZoomGroup group = zoomMessenger.getGroupById(mGroupId);
                if (group != null) {
                    mIsE2E = group.isForceE2EGroup();
                }
            } else {
                ZoomBuddy zoomBuddy = zoomMessenger.getBuddyWithJID(mBuddyJid);
                if (zoomBuddy != null) {
                    mIsE2E = zoomBuddy.getE2EAbility(myOption) == 2;
                }
            }
        }
    }

    /**
     * True only when the group exists and reports isGroupOperatorable. canPinMessage uses it for
     * groups that ListUtils.isRestrictedGroup flags.
     */
    private boolean canOperateGroup() {
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        ZoomGroup group = zoomMessenger.getGroupById(mGroupId);
        if (group != null) {
            return group.isGroupOperatorable();
        }
        return false;
    }

    /**
     * An edit produces a new message id. refreshMessageById replaces that row only if it is
     * already listed and never inserts one.
     */
    private void Indicate_EditMessageResultIml(String sessionId, String reqId, String newMsgId, long result, long editTimes, boolean isCommentThread) {
        if (StringUtils.isSameString(sessionId, mSessionId)) {
            if (mAdapter != null) {
                mAdapter.refreshMessageById(newMsgId);
            }
        }
    }

    /**
     * Only status 1 has an effect: the debounced comment-count refresh two seconds later.
     */
    private void Indicate_FileActionStatus(int status, String errorCode, String reason, String fileId, String sessionID, String pbxRawMessage) {
        if (!StringUtils.isEmptyOrNull(mSessionId) && mSessionId.equals(sessionID)) {
            if (mAdapter != null) {
                switch (status) {
                    case 1:
                        mHandler.removeCallbacks(mRefreshRunnable);
                        mHandler.postDelayed(mRefreshRunnable, 2000);
                        break;
                }
            }
        }
    }

    private void Indicate_FileMessageDeleted(String sessionId, String msgId) {
        if (!StringUtils.isEmptyOrNull(mSessionId) && mSessionId.equals(sessionId)) {
            if (mAdapter != null) {
                // A deletion with no message id is only logged; with an id, the same two-second
                // debounce as file actions refreshes comment counts.
                if (StringUtils.isEmptyOrNull(msgId)) {
                    ZMLog.i(TAG, "Indicate_MessageDeleted sessionID:%s msgID:%s  ", sessionId, msgId);
                    return;
                }
                mHandler.removeCallbacks(mRefreshRunnable);
                mHandler.postDelayed(mRefreshRunnable, 2000);
            }
        }
    }

    /**
     * When the removal took away the top pin, the removed row is dropped by its id and the top pin
     * is re-read only if a row was actually removed. Otherwise the first returned pin record's
     * guid is removed, unless its server time is 0.
     */
    private void Indicate_RemovePinMessage(IMProtos.PinMessageCallBackInfo info, String pbxRawMessage) {
        if (info != null && StringUtils.isSameString(mSessionId, info.getSessionID()) && mAdapter != null) {
            if (info.getHasRemovedTop()) {
                if (mAdapter.removeMessage(info.getRemovedTopMsgID())) {
                    refreshTopPinMessage();
                }
            } else {
                if (info.getResult() == 0 && info.getPinMsgs().getPinMessageInfoCount() > 0) {
                    if (info.getPinMsgs().getPinMessageInfo(0).getMessage().getSvrTime() == 0) {
                        return;
                    }
                    mAdapter.removeMessage(info.getPinMsgs().getPinMessageInfo(0).getMessage().getGuid());
                }
            }
        }
    }

    /**
     * The top pin is re-read first so the new row is drawn with the right pinned mark. The first
     * returned pin record is then added by guid; a record with server time 0 adds nothing.
     */
    private void Indicate_TopPinMessage(IMProtos.PinMessageCallBackInfo info, String pbxRawMessage) {
        if (info != null && StringUtils.isSameString(mSessionId, info.getSessionID()) && mAdapter != null) {
            refreshTopPinMessage();
            if (info.getResult() == 0 && info.getPinMsgs().getPinMessageInfoCount() > 0) {
                if (info.getPinMsgs().getPinMessageInfo(0).getMessage().getSvrTime() == 0) {
                    return;
                }
                mAdapter.addMessageById(info.getPinMsgs().getPinMessageInfo(0).getMessage().getGuid());
            }
        }
    }

    /**
     * Handled like a new top pin: refresh the mark, then add or replace the first returned record
     * unless its server time is 0.
     */
    private void Indicate_UnTopPinMessage(IMProtos.PinMessageCallBackInfo info, String pbxRawMessage) {
        if (info != null && StringUtils.isSameString(mSessionId, info.getSessionID()) && mAdapter != null) {
            refreshTopPinMessage();
            if (info.getResult() == 0 && info.getPinMsgs().getPinMessageInfoCount() > 0) {
                if (info.getPinMsgs().getPinMessageInfo(0).getMessage().getSvrTime() == 0) {
                    return;
                }
                mAdapter.addMessageById(info.getPinMsgs().getPinMessageInfo(0).getMessage().getGuid());
            }
        }
    }

    /**
     * Always false for one-to-one chats; for groups it asks ListUtils.isRestrictedGroup.
     */
    private boolean isGroupE2EEnabled() {
        if (!mIsGroup) {
            return false;
        }
        return ListUtils.isRestrictedGroup(mGroupId);
    }

    /**
     * Always true for one-to-one chats; for groups it asks ListUtils.canPostInGroup.
     */
    private boolean isGroupMessageAllowed() {
        if (!mIsGroup) {
            return true;
        }
        return ListUtils.canPostInGroup(mGroupId);
    }

    /**
     * Always true for groups; for one-to-one chats it asks ContactUtil.canChatWith about the
     * buddy.
     */
    private boolean isBuddyE2ESupported() {
        if (mIsGroup) {
            return true;
        }
        return ContactUtil.canChatWith(mBuddyJid);
    }

    private void showNetworkUnavailableDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ErrorDialogFragment errorDlgFragment = ErrorDialogFragment.newInstance(R.string.zm_sip_error_network_unavailable_99728, false);
        errorDlgFragment.show(activity.getSupportFragmentManager(), ErrorDialogFragment.class.getName());
    }

    /**
     * When SIP calling is enabled, the number goes through the permission-checked SIP dialer.
     * Otherwise the native dialer needs a ZMActivity host; any other host is reported and nothing
     * is dialed.
     */
    private void callNumber(String no) {
        if (CmmSIPCallManager.getInstance().isSipCallEnabled()) {
            dialNumberWithPermission(no);
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (!(getActivity() instanceof ZMActivity)) {
            ExceptionReporter.report(new ClassCastException("PinHistoryFragment-> callNumber: " + getActivity()));
            return;
        }
        ZmActionUtils.callNativeNumber((ZMActivity) getActivity(), no);
    }

    /**
     * Three outcomes: an empty number does nothing, no network shows the network-unavailable
     * dialog, and missing permissions store the number and request them under REQUEST_CALL_NUMBER.
     * Only when nothing is missing is the SIP call placed now; otherwise handlePermissionResult
     * places it after all are granted.
     */
    private void dialNumberWithPermission(String uri) {
        if (StringUtils.isEmptyOrNull(uri)) {
            return;
        }
        if (!ActivityCheckUtils.isConnected(getContext())) {
            showNetworkUnavailableDialog();
            return;
        }

        String[] perms = PhoneNumberUtil.getMissingPermissions(this);
        if (perms.length <= 0) {
            if (!StringUtils.isEmptyOrNull(uri)) {
                PhoneNumberUtil.callSipNumber(uri, null);
            }
        } else {
            mPendingPermissionNo = uri;
            zm_requestPermissions(perms, REQUEST_CALL_NUMBER);
        }
    }

    private void callPhoneWithPermission(String no) {
        // Runtime permissions exist only from API 23 (M); earlier systems grant CALL_PHONE at
        // install, so the call goes straight through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                mPendingCallNo = no;
                zm_requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
            } else {
                callNumber(no);
            }
        } else {
            callNumber(no);
        }
    }

    private void refreshTopPinMessage() {
        // Cleared first so that a missing messenger or session id leaves no stale top pin for the
        // menus to compare against.
        mTopPinMessage = null;
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        if (TextUtils.isEmpty(mSessionId)) {
            return;
        }
        ZoomChatSession sessionById = zoomMessenger.findSessionById(mSessionId);
        if (sessionById != null) {
            mTopPinMessage = sessionById.getTopPinMessage();
            // An unpinned chat clears the mark from the rows as well.
            if (mAdapter != null) {
                mAdapter.setPinInfo(mTopPinMessage);
            }
        }
    }

    /**
     * Offline, an error dialog is shown. Online, a leading "+" is stripped and the rest parsed as
     * a long: "+123456789" becomes 123456789. Text that does not parse ends the method silently. A
     * parsed number goes to the existing-call check before joining.
     */
    private void joinMeetingByNumber(String no) {
        if (!ActivityCheckUtils.isConnected(getContext())) {
            String info = getResources().getString(R.string.zm_alert_network_disconnected);
            JoinConfView.ErrorMessageDialog.show((ZMActivity)getContext(), info);
            return;
        }
        long meetingNo = 0;
        try {
            meetingNo = Long.parseLong(no.replace("+", ""));
        } catch (Exception e) {
            return;
        }

        showCheckExistingCallDialog(meetingNo);
    }

    /**
     * 显示会议号菜单
     */
    private void showMeetingNoMenu(String no) {
        // Builds the meeting-number menu. Action ids are 0 join, 1 call, 3 send message and 2
        // copy, and onMeetingMenuItemClick switches on them. The send-message entry is left out
        // when ListUtils says the text is a phone number.
        if (StringUtils.isEmptyOrNull(no)) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        if (!(getContext() instanceof Activity)) {
            ExceptionReporter.report(new ClassCastException("PinHistoryFragment-> onClickNO: " + getContext()));
            return;
        }

        final Activity activity = (Activity) getContext();
        final ZMMenuAdapter<MMThreadsBaseFragment.ContextMenuItem> adapter = new ZMMenuAdapter<>(activity, false);
        List<MMThreadsBaseFragment.ContextMenuItem> actions = new ArrayList<>();
        actions.add(new MMThreadsBaseFragment.ContextMenuItem(activity.getString(R.string.zm_btn_join_meeting), 0));
        actions.add(new MMThreadsBaseFragment.ContextMenuItem(activity.getString(R.string.zm_btn_call), 1));
        if (!ListUtils.isPhoneNumber(no)) {
            actions.add(new MMThreadsBaseFragment.ContextMenuItem(activity.getString(R.string.zm_sip_send_message_117773), 3));
        }
        actions.add(new MMThreadsBaseFragment.ContextMenuItem(activity.getString(R.string.zm_btn_copy), 2));

        adapter.addAll(actions);
        TextView tvTitle = new TextView(activity);
        // setTextAppearance(int) exists only from API 23; older systems need the overload that
        // takes a Context.
        if (Build.VERSION.SDK_INT < 23) {
            tvTitle.setTextAppearance(activity, R.style.ZMTextView_Medium);
        } else {
            tvTitle.setTextAppearance(R.style.ZMTextView_Medium);
        }
        // 20 dp of padding on three sides and half that at the bottom, converted to pixels for
        // this screen.
        int padding = DensityUtils.dpToPx(activity, 20.0f);
        tvTitle.setPadding(padding, padding, padding, padding / 2);
        tvTitle.setText(activity.getString(R.string.zm_msg_meetingno_hook_title, no));

        Dialog dialog = new AlertDialogHelper.Builder(activity)
                .setTitleView(tvTitle)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MMThreadsBaseFragment.ContextMenuItem action = adapter.getItem(i);
                        onMeetingMenuItemClick(action, no);
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The jid equals mSessionId only for the one-to-one partner, so only then is the E2E state
     * recomputed. The online-member check runs for any jid.
     */
    private void onBuddyPresenceChanged(String jid) {
        if (TextUtils.equals(jid, mSessionId)) {
            updateE2EState();
        }
        updateE2EOnlineStatus(FilePathUtils.asList(jid));
    }

    /**
     * 显示链接菜单
     */
    private void showLinkContextMenu(String link) {
        // Builds the link menu. Action 0 opens the link and action 1 copies it;
        // onLinkMenuItemClick switches on these ids. The raw link becomes the title.
        if (getContext() == null) {
            return;
        }
        if (!(getContext() instanceof Activity)) {
            ExceptionReporter.report(new ClassCastException("PinHistoryFragment-> showLinkContextMenu: " + getContext()));
            return;
        }

        final Activity activity = (Activity) getContext();
        final ZMMenuAdapter<MMThreadsBaseFragment.ActionItem> adapter = new ZMMenuAdapter<>(activity, false);
        List<MMThreadsBaseFragment.ActionItem> actions = new ArrayList<>();
        actions.add(new MMThreadsBaseFragment.ActionItem(activity.getString(R.string.zm_mm_lbl_open_link_114679), 0));
        actions.add(new MMThreadsBaseFragment.ActionItem(activity.getString(R.string.zm_mm_copy_link_68764), 1));
        adapter.addAll(actions);
        TextView tvTitle = new TextView(activity);
        if (Build.VERSION.SDK_INT < 23) {
            tvTitle.setTextAppearance(activity, R.style.ZMTextView_Medium);
        } else {
            tvTitle.setTextAppearance(R.style.ZMTextView_Medium);
        }
        int padding = DensityUtils.dpToPx(activity, 20.0f);
        tvTitle.setPadding(padding, padding, padding, padding / 2);
        tvTitle.setText(link);

        Dialog dialog = new AlertDialogHelper.Builder(activity)
                .setTitleView(tvTitle)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MMThreadsBaseFragment.ActionItem action = adapter.getItem(i);
                        onLinkMenuItemClick(action, link);
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens the pin history for a session id. The id is first tried as a group; otherwise it must
     * be a known buddy, or nothing opens. Groups get the group keys and buddies get a serialized
     * ZmBuddyMetaInfo plus the buddy key. On a tablet a PinHistoryDialogFragment is shown instead;
     * otherwise SimpleActivity hosts this class with the arguments and request code.
     */
    public static void openPinHistory(final Fragment fragment, final String id, int requestCode) {
        Bundle args = BundleUtils.createBundle(KEY_SESSION, id);
        if (StringUtils.isEmptyOrNull(id)) {
            return;
        }

        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        boolean isGroup = false;
        ZmBuddyMetaInfo metaInfo = null;
        if (zoomMessenger.getGroupById(id) != null) {
            isGroup = true;
        } else {
            ZoomBuddy zoomBuddy = zoomMessenger.getBuddyWithJID(id);
            if (zoomBuddy == null) {
                return;
            }
            metaInfo = ZmBuddyMetaInfo.fromZoomBuddy(zoomBuddy);
        }
        if (isGroup) {
            args.putString(KEY_GROUP_ID, id);
            args.putBoolean(KEY_IS_GROUP, true);
        } else {
            args.putSerializable(KEY_CONTACT, metaInfo);
            args.putString(KEY_BUDDY_ID, id);
        }
        if (AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
            PinHistoryDialogFragment.show(fragment.getParentFragmentManager(), id, isGroup, metaInfo, requestCode);
            return;
        }
        SimpleActivity.show(fragment, PinHistoryFragment.class.getName(),
                args, requestCode, true, 1);
    }

    /**
     * Action 0 opens the link with ZmActionUtils; action 1 copies it and shows the "link copied"
     * toast. A missing action or empty link does nothing.
     */
    private void onLinkMenuItemClick(MMThreadsBaseFragment.ActionItem action, String link) {
        if (action == null || StringUtils.isEmptyOrNull(link)) {
            return;
        }
        switch (action.getAction()) {
            case 0:
                ZmActionUtils.openUrl(getContext(), link);
                break;
            case 1:
                ZmMimeTypeUtils.copyText(getContext(), link);
                ToastHelper.show(getResources().getString(R.string.zm_msg_link_copied_to_clipboard_91380), Toast.LENGTH_SHORT);
                break;
        }
    }

    private void onMeetingMenuItemClick(MMThreadsBaseFragment.ContextMenuItem action, String no) {
        if (action == null || StringUtils.isEmptyOrNull(no)) {
            return;
        }

        // A SIP call in progress counts as busy, just as a meeting does. Busy changes how numbers
        // are dialed and texted below.
        boolean isInMeeting = MeetingStateUtil.isInMeeting() || CmmSIPCallManager.getInstance().hasActiveCall();

        switch (action.getAction()) {
            case 1:
                // Phone numbers always take the CALL_PHONE permission path. Other numbers go to
                // the system dialer when cloud PBX is off or the user is busy, and to the
                // permission-checked SIP dialer otherwise.
                if (ListUtils.isPhoneNumber(no)) {
                    callPhoneWithPermission(no);
                    return;
                }
                if (!CmmSIPCallManager.getInstance().isCloudPbxEnabled() || isInMeeting) {
                    ZmMimeTypeUtils.dialNumber(getContext(), no);
                    break;
                }

                dialNumberWithPermission(no);
                break;
            case 2:
                ZmMimeTypeUtils.copyText(getContext(), no);
                ToastHelper.show(getResources().getString(R.string.zm_msg_link_copied_to_clipboard_91380), Toast.LENGTH_SHORT);
                break;
            case 3:
                // SMS goes to PBXSMSActivity only when it is enabled and the user is not busy and
                // the host is a ZMActivity. Otherwise the number is handed to MessageForwarder.
                if (MeetingStateUtil.isSmsEnabled() && !isInMeeting) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (!(getActivity() instanceof ZMActivity)) {
                        ExceptionReporter.report(new ClassCastException("PinHistoryFragment-> onSelectMeetingNoMenuItem: " + getActivity()));
                        return;
                    }

                    PBXSMSActivity.showWithNumbers((ZMActivity) getActivity(), new ArrayList<String>(Collections.singletonList(no)));
                } else {
                    MessageForwarder.show(getActivity(), getFragmentManager(),
                            null, new String[]{no}, null, null, null, null, null, 2);
                }
                break;
            case 0:
                joinMeetingByNumber(no);
                break;

        }
    }

    /**
     * The revoke result identifies the message by server time, so the row is found that way and
     * rebuilt under its own message id.
     */
    private void onRevokeMessageResult(String reqId, String sessionId, String senderJid,
                                       String msgId, long serverTime, long timeStamp, boolean result) {
        if (!StringUtils.isEmptyOrNull(mSessionId) && mSessionId.equals(sessionId)) {
            if (mAdapter != null) {
                MMMessageItem item = mAdapter.findMessageByServerTime(serverTime);
                if (item != null) {
                    mAdapter.refreshMessageById(item.messageId);
                }
            }
        }
    }

    /**
     * Handles the message menu ids set in showMessageMenu. Id 1 jumps to the message in its chat,
     * id 2 toggles the top pin, and id 3 asks to remove the message from history. Nothing happens
     * without a messenger or the user's own buddy.
     */
    private void onMessageMenuItemClick(ActionMenuItem action, MMMessageItem messageItem) {
        if (action == null || messageItem == null) {
            return;
        }

        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }

        ZoomBuddy myself = zoomMessenger.getMyself();
        if (myself == null) {
            return;
        }

        if (action.getAction() == 1) {
            MMContentMessageAnchorInfo anchorInfo = new MMContentMessageAnchorInfo();
            anchorInfo.setMsgGuid(messageItem.xmppId);
            anchorInfo.setSendTime(messageItem.serverSideTime);
            // The anchor is marked as coming from pin history and carries the message's guid and
            // server time for locating it.
            anchorInfo.setFromPin(true);

            // The jump is skipped in just one case: a one-to-one session that is the user's own
            // chat, holding a message the user sent, when ChatSessionUtils says that self session
            // cannot be opened.
            if (messageItem.isGroup
                    || !StringUtils.isSameString(myself.getJid(), messageItem.sessionId)
                    || !StringUtils.isSameString(myself.getJid(), messageItem.senderId)
                    || ChatSessionUtils.canJumpToSelfSession(messageItem.sessionId)) {
                anchorInfo.setSessionId(messageItem.sessionId);
                // A comment opens the comments screen anchored by thread id and thread time; any
                // other message opens the chat at the anchor.
                if (messageItem.isComment) {
                    anchorInfo.setComment(true);
                    anchorInfo.setThrId(messageItem.threadId);
                    anchorInfo.setThrSvr(messageItem.threadTime);
                    MMCommentsFragment.showFragment(this, anchorInfo);
                } else {
                    IMThreadsFragment.showChatAnchorInFragment(this, anchorInfo, true, 0);
                }
            }
        } else if (action.getAction() == 2) {
            // The current top pin offers unpin; any other message goes to the replace-pin flow,
            // which pins at once when there is no current pin.
            if (mTopPinMessage != null && mTopPinMessage.getMessage() != null && StringUtils.isSameString(mTopPinMessage.getMessage().getGuid(), messageItem.messageId)) {
                showUnpinConfirm(messageItem);
            } else {
                showReplacePinConfirm(messageItem);
            }
        } else if (action.getAction() == 3) {
            showRemoveHistoryConfirm(messageItem);
        }
    }

    /**
     * Same session resolution as openPinHistory (group first, then buddy, else nothing), but it
     * always opens in SimpleActivity from the given activity, with no tablet dialog branch. A type
     * of 1 marks the id as a group.
     */
    public static void openPinHistoryFromActivity(final ZMActivity activity, final String id, int requestCode) {
        if (StringUtils.isEmptyOrNull(id)) {
            return;
        }
        Bundle args = BundleUtils.createBundle(KEY_SESSION, id);
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        int type = 0;
        ZmBuddyMetaInfo metaInfo = null;
        if (zoomMessenger.getGroupById(id) != null) {
            type = 1;
        } else {
            ZoomBuddy zoomBuddy = zoomMessenger.getBuddyWithJID(id);
            if (zoomBuddy == null) {
                return;
            }
            metaInfo = ZmBuddyMetaInfo.fromZoomBuddy(zoomBuddy);
        }
        if (type == 1) {
            args.putString(KEY_GROUP_ID, id);
            args.putBoolean(KEY_IS_GROUP, true);
        } else {
            args.putSerializable(KEY_CONTACT, metaInfo);
            args.putString(KEY_BUDDY_ID, id);
        }
        SimpleActivity.show(activity, PinHistoryFragment.class.getName(),
                args, requestCode, true, 1);
    }

    /**
     * Runs from the event task queue after a file download is confirmed, and acts only on the
     * message whose playback is pending. mPendingPlayMsgId is cleared before the lookup, so a
     * second confirmation for the same id is ignored.
     */
    private void onConfirmFileDownloaded2(String sessionId, String messageId, int result) {
        ZMLog.i(TAG, "onConfirmFileDownloaded, sessionId=%s, messageId=%s, result=%d, mSessionId=%s, mPendingPlayMsgId=%s",
                sessionId, messageId, result, mSessionId, mPendingPlayMsgId);
        if (getActivity() == null) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        if (!StringUtils.isSameString(mSessionId, sessionId)) {
            return;
        }
        if (!StringUtils.isSameString(mPendingPlayMsgId, messageId)) {
            return;
        }
        mPendingPlayMsgId = null;
        MMMessageItem item = mAdapter.findMessageById(messageId);
        if (item == null) {
            ZMLog.e(TAG, "onConfirmFileDownloaded, cannot find pending play message item");
            return;
        }

        // Audio types play when the file is flagged downloaded and exists on disk. When it is not
        // there, a toast appears only for a non-zero result, so a success that left no file stays
        // silent. Types 34, 35, 59 and 60 have their row rebuilt on success.
        switch (item.messageType) {
            case 2:
            case 3:
            case 56:
            case 57:
                String filePath = item.localFilePath;

                boolean isValidFile = false;
                if (item.isFileDownloaded && !StringUtils.isEmptyOrNull(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        isValidFile = true;
                    }
                }

                if (isValidFile) {
                    if (!playAudioMessage(item)) {
                        ToastHelper.show(R.string.zm_mm_msg_play_audio_failed, Toast.LENGTH_LONG);
                    }
                } else {
                    if (result != 0) {
                        ToastHelper.show(R.string.zm_mm_msg_download_audio_failed, Toast.LENGTH_LONG);
                    }
                }
                break;
            case 34:
            case 35:
            case 59:
            case 60:
                if (result == 0) {
                    if (mAdapter != null) {
                        mAdapter.refreshMessageById(messageId);
                    }
                }
                break;
        }
    }

    /**
     * Confirmations for other sessions are dropped. The EventBus post carries type 3, which
     * FT_FileOP turns into a preview reload. The pushed action then runs onConfirmFileDownloaded2
     * on this fragment through its event task manager.
     */
    private void sendFileDownloadedEvent(final String sessionId, final String messageId, final int result) {
        if (!StringUtils.isSameString(sessionId, mSessionId)) {
            return;
        }
        EventBus.getDefault().post(new ZmFileDownloadEvent(mSessionId, messageId, 3));
        getNonNullEventTaskManagerOrThrowException().push(new EventAction("") {
            @Override
            public void run(IUIElement iUIElement) {
                if (iUIElement instanceof PinHistoryFragment) {
                    ((PinHistoryFragment)iUIElement).onConfirmFileDownloaded2(sessionId, messageId, result);
                }
            }
        });
    }

    /**
     * On success the message is fetched and passed to addMessage, which replaces an existing row
     * and adds none. On failure the row is marked as a failed preview with the result code. The
     * redraw then waits for the fragment to be resumed; onResume redraws anyway.
     */
    private void onConfirmPreviewPicDownloaded(String sessionId, String messageId, int result) {
        if (StringUtils.isEmptyOrNull(mSessionId) || !mSessionId.equals(sessionId)) {
            return;
        }
        if (mAdapter != null) {
            if (result == 0) {
                ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
                if (zoomMessenger == null) {
                    return;
                }
                if (StringUtils.isEmptyOrNull(messageId)) {
                    ZMLog.e(TAG, "onConfirmPreviewPicFileDownloaded, messageId is empty");
                    return;
                }
                ZoomChatSession zoomChatSession = zoomMessenger.getSessionById(sessionId);
                if (zoomChatSession == null) {
                    return;
                }
                ZoomMessage zoomMessage = zoomChatSession.getMessageById(messageId);
                if (zoomMessage == null) {
                    return;
                }
                mAdapter.addMessage(zoomMessage);
            } else {
                MMMessageItem item = mAdapter.findMessageById(messageId);
                if (item != null) {
                    item.isPreviewDownloadFailed = true;
                    item.previewDownloadResult = result;
                    if (isResumed()) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * ExistingCallChecker decides whether to go on. Only its onProceed callback starts the join
     * for the parsed meeting number.
     */
    private void showCheckExistingCallDialog(final long meetingNo) {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        ExistingCallChecker.check(ctx, new ExistingCallChecker.Callback() {
            @Override
            public void onProceed() {
                startCheckExistingCall(meetingNo);
            }
        });
    }

    /**
     * Creating ZmCheckExistingCall is the join step itself; a context that is not a ZMActivity
     * skips it.
     */
    private void startCheckExistingCall(long meetingNo) {
        Context ctx = getContext();
        if (ctx instanceof ZMActivity) {
            new ZmCheckExistingCall((ZMActivity) ctx, meetingNo);
        }
    }

    /**
     * Turns one page of pin records into message guids and hands them to the adapter. A record
     * that throws while being read is skipped, so one bad entry does not lose the rest of the
     * page. The adapter builds each row from the messenger's copy of the message.
     */
    private void setPinMessageHistory(List<IMProtos.PinMessageInfo> pinHistory) {
        if (pinHistory == null || pinHistory.isEmpty()) {
            return;
        }

        if (mAdapter != null) {
            List<String> guids = new ArrayList<>();
            for (IMProtos.PinMessageInfo pinMessageInfo : pinHistory) {
                try {
                    if (pinMessageInfo.getMessage() != null) {
                        guids.add(pinMessageInfo.getMessage().getGuid());
                    }
                } catch (Exception ex) {

                }
            }
            mAdapter.addMessageIds(guids);
        }
    }

    /**
     * When the one-to-one buddy is in the online list, its rows are refreshed as for an info
     * update; then the E2E online check runs on the same list.
     */
    private void onOnlineBuddies(List<String> buddies) {
        if (buddies != null && mAdapter != null) {
            if (mBuddyJid != null && buddies.contains(mBuddyJid)) {
                onIndicateInfoUpdatedWithJID(mBuddyJid);
            }
        }
        updateE2EOnlineStatus(buddies);
    }

    /**
     * A one-time trigger. Once the session is E2E and a relevant buddy is online (any of the
     * group's E2E-online members for a group, or the buddy with an online E2E resource for a
     * one-to-one chat), the adapter tries to decode every E2E row. mE2EMembersNotified stops any
     * later attempt.
     */
    private void updateE2EOnlineStatus(List<String> buddies) {
        if (!mIsE2E || mE2EMembersNotified) {
            return;
        }

        if (CollectionUtils.isEmpty(buddies) || mAdapter == null) {
            return;
        }
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        if (mIsGroup) {
            ZoomGroup group = zoomMessenger.getGroupById(mGroupId);
            if (group == null) {
                return;
            }
            List<String> members = group.getE2EOnLineMembers();
            if (CollectionUtils.isEmpty(members)) {
                return;
            }

            boolean changed = false;
            for (String jid : members) {
                if (buddies.contains(jid)) {
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                return;
            }
        } else {
            if (!buddies.contains(mBuddyJid)) {
                return;
            }

            ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(mBuddyJid);
            if (buddy == null || !buddy.hasOnlineE2EResource()) {
                return;
            }
        }
        mE2EMembersNotified = true;
        mAdapter.decodeE2EMessages();
    }

    /**
     * Gates the pin, unpin and remove actions; all conditions must hold. For a one-to-one chat the
     * buddy must be chattable, unblocked, with account status 0 and not a room. Restricted groups
     * need operator rights and other groups need posting rights. A message still waiting for E2E
     * decoding is never pinnable. Example: a one-to-one chat passes the group test because
     * isGroupE2EEnabled is false and isGroupMessageAllowed is true.
     */
    private boolean canPinMessage(MMMessageItem item) {
        if (item == null) {
            return false;
        }

        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }

        boolean isUserBlocked = !mIsGroup && zoomMessenger.blockUserIsBlocked(mBuddyJid);
        boolean isNotRobot = true;
        boolean isRoom = false;
        if (!mIsGroup) {
            ZoomBuddy zoomBuddy = zoomMessenger.getBuddyWithJID(mBuddyJid);
            if (zoomBuddy != null) {
                isNotRobot = zoomBuddy.getAccountStatus() == 0;
                isRoom = zoomBuddy.isZoomRoom();
            }
        }

        boolean isAllowGroupMessage = (isGroupE2EEnabled() && canOperateGroup())
                || (!isGroupE2EEnabled() && isGroupMessageAllowed());
        boolean isE2EMessage = item.needsE2EDecode();

        return isBuddyE2ESupported()
                && isAllowGroupMessage
                && !isUserBlocked
                && isNotRobot
                && !isRoom
                && !isE2EMessage;
    }

    /**
     * Compares server times, not ids: the item counts as top when its serverSideTime equals that
     * of the session's top pin. pinMessage and unpinMessage use this as a guard.
     */
    private boolean isTopPinMessage(MMMessageItem item) {
        boolean isTop = false;
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return false;
        }
        ZoomChatSession sessionById = zoomMessenger.getSessionById(item.sessionId);
        if (sessionById == null) {
            return false;
        }
        IMProtos.PinMessageInfo topPinMessageInfo = sessionById.getTopPinMessage();
        if (topPinMessageInfo != null && topPinMessageInfo.getMessage() != null) {
            if (item.serverSideTime == topPinMessageInfo.getMessage().getSvrTime()) {
                isTop = true;
            }
        }
        return isTop;
    }

    /**
     * In a group any member's update can change sender names, so every jid is applied. In a
     * one-to-one chat only the partner's updates count, and they also recompute the E2E state.
     */
    private void onIndicateInfoUpdatedWithJID(String buddyJID) {
        if (mIsGroup || StringUtils.isSameString(buddyJID, mBuddyJid)) {
            if (!mIsGroup) {
                updateE2EState();
            }

            if (mAdapter != null) {
                mAdapter.updateScreenName(buddyJID);
            }
        }
    }

    /**
     * Only new comments matter here. When the comment's parent thread is listed, that row is
     * rebuilt so its thread data is current. Every path returns false.
     */
    private boolean onIndicateMessageReceived(String sessionId, String buddyJid, String msgGuid) {
        if (!StringUtils.isEmptyOrNull(mSessionId) && mSessionId.equals(sessionId)) {
            if (mAdapter != null) {
                if (StringUtils.isEmptyOrNull(msgGuid)) {
                    ZMLog.e(TAG, "onIndicateMessageReceived, messageId is empty");
                    return false;
                }
                ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
                if (zoomMessenger == null) {
                    return false;
                }
                ZoomChatSession zoomChatSession = zoomMessenger.getSessionById(mSessionId);
                if (zoomChatSession == null) {
                    return false;
                }
                ZoomMessage zoomMessage = zoomChatSession.getMessageById(msgGuid);
                if (zoomMessage == null) {
                    return false;
                }
                if (zoomMessage.isComment()) {
                    String threadId = zoomMessage.getThreadID();
                    int messagePosition = mAdapter.indexOfMessage(threadId);
                    if (messagePosition >= 0) {
                        mAdapter.refreshMessageById(threadId);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps a failure code to its text: the three CHOICE codes to pin, unpin and remove, and
     * STATE_FOUR to "view more". Nothing is shown once the fragment has left its activity.
     */
    private void showPinErrorToast(int type) {
        if (getActivity() == null) {
            return;
        }
        String message = "";
        switch (type) {
            case CHOICE_FIRST:
                message = getString(R.string.zm_lbl_unable_to_pin_196619);
                break;
            case CHOICE_SECOND:
                message = getString(R.string.zm_lbl_unable_to_unpin_196619);
                break;
            case CHOICE_THIRD:
                message = getString(R.string.zm_lbl_unable_to_remove_196619);
                break;
            case STATE_FOUR:
                message = getString(R.string.zm_lbl_unable_to_view_more_196619);
                break;
            default:
                break;
        }
        ToastHelper.show(message, Toast.LENGTH_LONG);
    }

    /**
     * With no current top pin, or one whose message has server time 0, the item is pinned at once.
     * Otherwise a Replace or Cancel dialog appears first, and only Replace pins.
     */
    private void showReplacePinConfirm(MMMessageItem item) {
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        ZoomChatSession sessionById = zoomMessenger.getSessionById(mSessionId);
        if (sessionById == null) {
            return;
        }
        ZoomGroup groupById = zoomMessenger.getGroupById(mSessionId);
        // isRoom selects which confirmation text is shown; a one-to-one chat gets the plain one.
        String message = groupById == null || groupById.isRoom() ? getString(R.string.zm_lbl_replace_current_pin_confirm_msg_196619) : getString(R.string.zm_lbl_replace_current_pin_confirm_msg_muc_207418);
        IMProtos.PinMessageInfo topPinMessageInfo = sessionById.getTopPinMessage();
        // Without a top pin, or with one of server time 0, there is no current pin, so the
        // message is pinned without a confirmation.
        if (topPinMessageInfo == null || topPinMessageInfo.getMessage() == null
                || topPinMessageInfo.getMessage().getSvrTime() == 0) {
            pinMessage(item);
        } else {
            if (getActivity() != null) {
                Dialog dialog = new AlertDialogHelper.Builder(getActivity())
                        .setTitle(R.string.zm_lbl_pin_thread_196619)
                        .setMessage(message)
                        .setPositiveButton(R.string.zm_btn_replace_196619, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                pinMessage(item);
                            }
                        })
                        .setNegativeButton(R.string.zm_btn_cancel, (DialogInterface.OnClickListener) null)
                        .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }

    /**
     * The dialog text differs when the item is the current top pin. Removal happens only after the
     * user confirms.
     */
    private void showRemoveHistoryConfirm(MMMessageItem item) {
        if (getActivity() == null) {
            return;
        }
        if (item == null) {
            return;
        }

        int messageId;
        if (mTopPinMessage != null && mTopPinMessage.getMessage() != null && StringUtils.isSameString(mTopPinMessage.getMessage().getGuid(), item.messageId)) {
            messageId = R.string.zm_lbl_remove_history_confirm_msg_for_pinned_196619;
        } else {
            messageId = R.string.zm_lbl_remove_history_confirm_msg_for_unpinned_196619;
        }
        Dialog dialog = new AlertDialogHelper.Builder(getActivity())
                .setTitle(R.string.zm_lbl_remove_from_history_196619).setMessage(messageId)
                .setPositiveButton(R.string.zm_btn_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removePinnedMessage(item);
                    }
                })
                .setNegativeButton(R.string.zm_btn_cancel, (DialogInterface.OnClickListener) null)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Reached from the message menu and from a row's star click. When canPinMessage rejects the
     * item nothing is shown at all; otherwise Unpin calls unpinMessage.
     */
    private void showUnpinConfirm(MMMessageItem item) {
        if (!canPinMessage(item)) {
            return;
        }
        if (getActivity() != null) {
            Dialog dialog = new AlertDialogHelper.Builder(getActivity())
                    .setTitle(R.string.zm_lbl_unpin_thread_196619).setMessage(R.string.zm_lbl_unpin_confirm_msg_196619)
                    .setPositiveButton(R.string.zm_btn_unpin_196619, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            unpinMessage(item);
                        }
                    })
                    .setNegativeButton(R.string.zm_btn_cancel, (DialogInterface.OnClickListener) null)
                    .create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Does nothing when the item is already the top pin. The request names the message by server
     * time, and its outcome arrives later through Indicate_TopPinMessage. An empty request id
     * means the request was not sent, and the pin-failure toast is shown.
     */
    private void pinMessage(MMMessageItem item) {
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        ZoomChatSession sessionById = zoomMessenger.getSessionById(item.sessionId);
        if (sessionById == null) {
            return;
        }
        if (isTopPinMessage(item)) {
            return;
        }
        String requestId = sessionById.topPinMessage(item.serverSideTime);
        if (StringUtils.isEmptyOrNull(requestId)) {
            showPinErrorToast(CHOICE_FIRST);
        }
    }

    /**
     * Starts one page query from mQueryOffset, never two at once. The footer switches to its
     * spinner until a reply arrives. If no query id comes back, the footer text returns, a toast
     * appears only for user-started queries, and on the first page (offset 0) the empty view
     * switches to the "view failed" text with a retry button.
     */
    private void queryPinHistory(boolean needShowErrorToast) {
        if (!StringUtils.isBlank(mPendingQueryId)) {
            return;
        }
        mLoadMoreProgress.setVisibility(View.VISIBLE);
        mLoadMoreText.setVisibility(View.GONE);
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            showLoadMoreText();
            return;
        }
        mPendingQueryId = zoomMessenger.queryPinMessageHistory(mSessionId, mQueryOffset, PAGE_SIZE);
        if (StringUtils.isEmptyOrNull(mPendingQueryId)) {
            showLoadMoreText();
            if (needShowErrorToast) {
                showPinErrorToast(STATE_FOUR);
            }
            if (mQueryOffset == 0) {
                mViewHistoryButton.setVisibility(View.VISIBLE);
                mEmptyProgress.setVisibility(View.GONE);
                mEmptyDescription.setVisibility(View.VISIBLE);
                mEmptyDescription.setText(getString(R.string.zm_lbl_view_pin_history_fail_196619));
            }
        }
    }

    /**
     * Returns the footer from its loading state to the tappable "View more" text.
     */
    private void showLoadMoreText() {
        mLoadMoreProgress.setVisibility(View.GONE);
        mLoadMoreText.setVisibility(View.VISIBLE);
    }

    /**
     * Removal is requested by server time; the list changes only when Indicate_RemovePinMessage
     * reports it. An empty request id shows the remove-failure toast.
     */
    private void removePinnedMessage(MMMessageItem item) {
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        ZoomChatSession sessionById = zoomMessenger.getSessionById(item.sessionId);
        if (sessionById == null) {
            return;
        }
        String requestId = sessionById.removePinMessage(item.serverSideTime);
        if (StringUtils.isEmptyOrNull(requestId)) {
            showPinErrorToast(CHOICE_THIRD);
        }
    }

    /**
     * Moves playback between earpiece and speaker when the proximity reading changes. Types 56 and
     * 57 pass the flag straight to IMAudioSessionMgr.setLoudspeakerStatus. Other types pause the
     * MediaPlayer, switch the audio mode (MODE_IN_CALL for the earpiece, MODE_NORMAL otherwise)
     * and resume. If nothing is playing on that path the method returns before touching the mode.
     */
    private void routeAudioToEarSpeaker(boolean earSpeaker) {
        ZMLog.i(TAG, "routeAudioToEarSpeaker, b=%b", earSpeaker);
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        if (mPlayingItem == null) {
            return;
        }
        boolean mediaPlayerPaused = false;
        if (mPlayingItem.messageType != 56 && mPlayingItem.messageType != 57) {
            if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                return;
            }
            try {
                mMediaPlayer.pause();
                mediaPlayerPaused = true;
            } catch (Exception e) {
                ZMLog.e(TAG, e, "routeAudioToEarSpeaker, pause media player exception");
            }
        }

        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        if (mPlayingItem.messageType == 56 || mPlayingItem.messageType == 57) {
            IMAudioSessionMgr.getInstance().setLoudspeakerStatus(earSpeaker);
        } else {
            if (earSpeaker) {
                if (am != null && am.getMode() != AudioManager.MODE_IN_CALL) {
                    am.setMode(AudioManager.MODE_IN_CALL);
                }
            } else {
                if (am != null && am.getMode() != AudioManager.MODE_NORMAL) {
                    am.setMode(AudioManager.MODE_NORMAL);
                }
            }
        }

        if (mPlayingItem.messageType != 56
                && mPlayingItem.messageType != 57
                && mediaPlayerPaused) {
            try {
                mMediaPlayer.start();
            } catch (Exception e) {
                ZMLog.e(TAG, e, "routeAudioToEarSpeaker, resume media player exception");
            }
        }
    }

    /**
     * The item's flag is set first, so the row shows as played even when the messenger copy cannot
     * be found to persist it.
     */
    private void markAsPlayed(MMMessageItem item) {
        item.isPlayed = true;
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        ZoomChatSession sessionById = zoomMessenger.getSessionById(mSessionId);
        if (sessionById == null) {
            return;
        }
        ZoomMessage zoomMessage = sessionById.getMessageById(item.messageId);
        if (zoomMessage == null) {
            return;
        }
        zoomMessage.setAsPlayed(true);
    }

    /**
     * Jump (id 1) is always offered. Pin or unpin (id 2) and remove (id 3) are added only when
     * canPinMessage allows. The id-2 label reads unpin when the item is the current top pin.
     */
    private void showMessageMenu(MMMessageItem item) {
        final ZMMenuAdapter adapter = new ZMMenuAdapter<>(getActivity(), false);
        List<ActionMenuItem> actions = new ArrayList<>();
        actions.add(new ActionMenuItem(1, getString(R.string.zm_mm_jump_to_message_210513)));
        boolean isTopPin = false;
        if (item == null) {
            return;
        }
        if (mTopPinMessage != null && mTopPinMessage.getMessage() != null) {
            isTopPin = StringUtils.isSameString(mTopPinMessage.getMessage().getGuid(), item.messageId);
        }
        if (canPinMessage(item)) {
            actions.add(new ActionMenuItem(2, getString(isTopPin ? R.string.zm_lbl_unpin_thread_196619
                    : R.string.zm_lbl_pin_thread_196619)));
            actions.add(new ActionMenuItem(3, getString(R.string.zm_lbl_remove_from_history_196619)));
        }
        adapter.addAll(actions);

        if (getActivity() != null) {
            Dialog dialog = new AlertDialogHelper.Builder(getActivity())
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActionMenuItem action = (ActionMenuItem) adapter.getItem(i);
                            onMessageMenuItemClick(action, item);
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Does nothing unless the item is the top pin, compared by server time. The outcome arrives
     * through Indicate_UnTopPinMessage, and an empty request id shows the unpin-failure toast.
     */
    private void unpinMessage(MMMessageItem item) {
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        ZoomChatSession sessionById = zoomMessenger.getSessionById(item.sessionId);
        if (sessionById == null) {
            return;
        }
        if (!isTopPinMessage(item)) {
            return;
        }
        String requestId = sessionById.unTopPinMessage(item.serverSideTime);
        if (StringUtils.isEmptyOrNull(requestId)) {
            showPinErrorToast(CHOICE_SECOND);
        }
    }

    /**
     * Called by the adapter when a row's text holds an emoji the installed font cannot draw.
     * Nothing happens when the emoji font is installed, when the host is not a ZMActivity, or when
     * a loading dialog is already up. Otherwise the dialog is scheduled 100 ms later, replacing
     * any pending post.
     */
    @Override
    public void onUnSupportEmojiReceived(String requestId) {
        if (StringUtils.isEmptyOrNull(requestId)) {
            return;
        }
        if (EmojiManager.getInstance().getEmojiHelper().isEmojiFontInstalled()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (!(getActivity() instanceof ZMActivity)) {
            ExceptionReporter.report(new ClassCastException("PinHistoryFragment-> onUnSupportEmojiReceived: " + getActivity()));
            return;
        }
        if (ZmLoadingDialog.findInstance((ZMActivity) getActivity()) != null) {
            return;
        }
        mHandler.removeCallbacks(mShowWaitRunnable);
        mHandler.postDelayed(mShowWaitRunnable, 100);
    }

    /**
     * Delivered on the main thread by EventBus. Types 2, 1 and 3 all end in the adapter's
     * onMessageDownloaded, which reloads the message and replaces its row if listed. The type 3
     * event comes from sendFileDownloadedEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FT_FileOP(ZmFileDownloadEvent event) {
        String sessionId = event.getSessionId();
        String messageId = event.getMessageId();
        int type = event.getType();
        if (!StringUtils.isSameString(sessionId, mSessionId)) {
            return;
        }
        if (mAdapter != null) {
            if (type == 2) {
                mAdapter.onFileDownloaded(sessionId, messageId);
            } else if (type == 1) {
                mAdapter.onFileStatusChanged(sessionId, messageId);
            } else if (type == 3) {
                mAdapter.onPreviewDownloaded(sessionId, messageId);
            }
        }
    }

    /**
     * A match in either list refreshes the partner's rows, but the E2E online check looks only at
     * the first list.
     */
    public void Indicate_GetContactsPresence(List<String> buddys, List<String> ids) {
        if (mAdapter != null) {
            if (mBuddyJid != null && ((buddys != null && buddys.contains(mBuddyJid))
                    || (ids != null && ids.contains(mBuddyJid)))) {
                onIndicateInfoUpdatedWithJID(mBuddyJid);
            }
        }
        updateE2EOnlineStatus(buddys);
    }

    @Override
    public void onClickJumpToLatest() {

    }

    @Override
    public void onClickThreadTitle() {

    }

    /**
     * For REQUEST_CALL_PHONE the permission is re-checked directly instead of read from
     * grantResults, and the pending number is dialed once granted. For REQUEST_CALL_NUMBER the
     * first denied permission ends the method. If the system would not show a rationale right
     * after that denial, it will not prompt again, so PermissionDeniedDialog points the user
     * elsewhere. When every permission is granted, the stored SIP number is called and cleared.
     */
    protected void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return;
        }
        if (requestCode == REQUEST_CALL_PHONE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                callNumber(mPendingCallNo);
                return;
            }
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                callNumber(mPendingCallNo);
                return;
            }
        } else if (requestCode == REQUEST_CALL_NUMBER) {
            for (int index = 0; index < permissions.length; index++) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[index])) {
                        PermissionDeniedDialog.showDialog(activity.getSupportFragmentManager(), permissions[index]);
                    }
                    return;
                }
            }

            if (mPendingPermissionNo != null) {
                PhoneNumberUtil.callSipNumber(mPendingPermissionNo, null);
            }

            mPendingPermissionNo = null;
        }
    }

    @Override
    public void onChatOptionChanged(long chatOption, int reason) {

    }

    @Override
    public void onUnfurlingClick(View view, int index, boolean isUnfurling) {

    }

    @Override
    public void onReactionChanged(View view, MMMessageItem item, EmojiReaction emoji, boolean add) {

    }

    @Override
    public void onShareRequest(View view, MMMessageItem item, ShareRequest info) {
        // Share requests from rows are passed to ShareRequestHandler together with this fragment.
        ShareRequestHandler.handle(this, view, item, info);
    }

    @Override
    public void onClickGiphy(View view, String buddyId, String giphyId, List<ShareRequest> requests) {

    }

    @Override
    public void onJumpToAnchor(MMContentMessageAnchorInfo anchorInfo) {
        // Anchors inside message content are resolved by MessageAnchorUtils with this fragment as
        // host.
        MessageAnchorUtils.process(this, anchorInfo);
    }

    @Override
    public void onShowReplies(MMMessageItem item) {

    }

    @Override
    public void onClickAvatar(MMMessageItem item, View view) {

    }

    /**
     * Whiteboard previews are logged and opened as links. Images open the image list at this
     * file's index, drawn from all visible rows. Other files open in the file viewer only when
     * MMMessageActionHelper finds a file id for the index.
     */
    @Override
    public void onClickMultipleMessage(MMMessageItem messageItem, MMZoomFile file) {
        if (getActivity() == null) {
            return;
        }
        if (!(getActivity() instanceof ZMActivity)) {
            ExceptionReporter.report(new ClassCastException("PinHistoryFragment-> onClickMultipleMessage: " + getActivity()));
            return;
        }
        if (file.isWhiteboardPreview()) {
            ZoomLogEventTracking.eventTrackWhiteboardPreview("Preview");
            WhiteboardUtils.openLink(getContext(), file.getWhiteboardLink());
            return;
        }
        ZMActivity activity = (ZMActivity) getActivity();
        int fileIndex = (int) file.getFileIndex();
        if (file.isImage()) {
            if (mAdapter != null) {
                MMImageListActivity.showFileImages(activity, messageItem.sessionId, messageItem.xmppId, (long) fileIndex, mAdapter.mVisibleMessages);
            }
        } else {
            long index = fileIndex;
            String fileId = MMMessageActionHelper.getFileId(messageItem, index);
            if (StringUtils.isEmptyOrNull(fileId)) {
                return;
            }
            MMContentFileViewerFragment.showAsActivity(activity, messageItem.sessionId, messageItem.messageId,
                    messageItem.xmppId, index, fileId, 0);
        }
    }

    @Override
    public void onClickRequestModel(MMMessageItem item, RequestModel requestModel) {

    }

    @Override
    public void onMenuAction(MMChatMenuHelper.MenuAction item) {

    }

    @Override
    public void onClickMeetingNO(String no) {
        showMeetingNoMenu(no);
    }

    @Override
    public void onClickScheduleMeeting(String id, IMProtos.ScheduleMeetingInfo info) {

    }

    @Override
    public void onClickMeetingInfo(String meetingId, String time, String subject) {

    }

    @Override
    public boolean onLongClickAvatar(View view, MMMessageItem item) {
        return false;
    }

    @Override
    public boolean onShowLinkContextMenu(View view, MMMessageItem item, String link) {
        if (StringUtils.isEmptyOrNull(link)) {
            return false;
        }
        // Dashes and spaces are stripped before the number tests: "123-456 789" becomes
        // "123456789". The tests run in order: meeting number, phone number, meeting-number-like.
        // Only when all fail does the link menu open, using the original unstripped link. Any
        // non-empty link returns true.
        String number = link.replace("-", "").replace(" ", "");
        if (ListUtils.isMeetingNumber(number)) {
            onClickMeetingNO(number);
        } else if (ListUtils.isPhoneNumber(number)) {
            callPhoneWithPermission(number);
        } else if (ListUtils.isMeetingNumberLike(number)) {
            showMeetingNoMenu(number);
        } else {
            showLinkContextMenu(link);
        }
        return true;
    }

    @Override
    public boolean onLongClickReaction(View view, MMMessageItem item, EmojiReaction emoji) {
        return false;
    }

    @Override
    public void onClickReactionLabel(View view, MMMessageItem item) {

    }

    /**
     * Acts as a retry for the row's status icon. It needs web sign-on, a session, and membership
     * when the session is a group. An E2E row still needing decode is decoded once when the
     * connection is good: success copies body and state from the messenger, while failure sets
     * state 3 with the "decrypting" text. That path returns after the redraw.
     */
    @Override
    public void onClickStatusImage(MMMessageItem item) {
        if (!WebSignState.isSignedOn()) {
            ZMLog.i(TAG, "onClickStatusImage before web sign on, ignore");
            return;
        }
        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
        if (zoomMessenger == null) {
            return;
        }
        ZoomChatSession sessionById = zoomMessenger.getSessionById(mSessionId);
        if (sessionById == null) {
            return;
        }
        if (sessionById.isGroup()) {
            ZoomGroup groupById = sessionById.getSessionGroup();
            if (groupById == null || !groupById.amIInGroup()) {
                return;
            }
        }
        if (item.isE2E) {
            if (!zoomMessenger.isConnectionGood()) {
                return;
            }
            if (item.needsE2EDecode()) {
                // The boolean decode result is turned into 0 or 37 so the two branches below can
                // tell success from failure.
                int ret = zoomMessenger.e2eTryDecodeMessage(mSessionId, item.messageId) ? 0 : 37;
                if (ret == 0) {
                    ZoomMessage zoomMessage = sessionById.getMessageById(item.messageId);
                    if (zoomMessage != null) {
                        item.body = zoomMessage.getBody();
                        item.messageState = zoomMessage.getMessageState();
                    }
                } else if (ret == 37) {
                    item.messageState = 3;
                    item.body = getResources().getString(R.string.zm_msg_e2e_message_decrypting);
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
        // Type 4 restarts the auto-download check and clears the failed flag. Other rows with a
        // preview attachment re-download it only when the preview file is missing.
        if (item.messageType == 4) {
            sessionById.checkAutoDownloadForMessage(item.messageId);
            item.isPreviewDownloadFailed = false;
            if (mAdapter == null) {
                return;
            }
            mAdapter.notifyDataSetChanged();
        } else if (item.hasPreviewAttachment) {
            if (!UriFileUtils.isFileExist(item.previewPath)) {
                sessionById.downloadPreviewAttachmentForMessage(item.messageId);
            }
            if (mAdapter == null) {
                return;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLongClickScheduleMeeting(String sessionId, IMProtos.ScheduleMeetingInfo info) {

    }

    @Override
    public boolean onLongClickMultipleMessage(MMMessageItem item, MMZoomFile file) {
        return false;
    }

    @Override
    public void onClickAddReaction(View view, MMMessageItem item) {

    }

    @Override
    public void onClickMessageLink(MMMessageItem item) {

    }

    @Override
    public void onShowMenuEntries(String sessionId, List<MMChatMenuHelper.MenuEntry> items) {

    }

    @Override
    public void onClickMoreReaction(View view, MMMessageItem item) {

    }

    @Override
    public void onClickTemplate(MMMessageItem item) {

    }

    @Override
    public void onClickUrl(String url) {

    }

    @Override
    public boolean onLongClickMessage(View view, MMMessageItem item) {
        return false;
    }

    @Override
    public void onClickMessageView(View view, MMMessageItem item) {

    }

    /**
     * Opens or plays a row by message type. Audio types toggle playback. Types 4, 5, 27 and 28
     * open the image viewer for this row alone. Types 45 and 46 open the file, 76 and 77 show the
     * video, and 10 and 11 open the file viewer after an access check. Only the branches that
     * finish normally reach trackOpenFile.
     */
    @Override
    public void onClickMessage(MMMessageItem item) {
        if (item == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        switch (item.messageType) {
            case 2:
            case 3:
            case 56:
            case 57:
                if (item.isPlaying) {
                    stopPlayAudioMessage();
                    return;
                }

                String filePath = item.localFilePath;
                // When the cached path no longer exists, the messenger is asked for the message's
                // current local path, which also replaces the item's cached path.
                if (!StringUtils.isEmptyOrNull(filePath)) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
                        if (zoomMessenger != null) {
                            ZoomChatSession sessionById = zoomMessenger.findSessionById(item.sessionId);
                            if (sessionById != null) {
                                ZoomMessage msgInfo = sessionById.getMessageById(item.messageId);
                                if (msgInfo != null) {
                                    filePath = msgInfo.getLocalFilePath(0);
                                    item.localFilePath = filePath;
                                }
                            }
                        }
                    }
                }

                boolean needDownloadAudio = true;
                if (!StringUtils.isEmptyOrNull(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        needDownloadAudio = false;
                        // A file that exists but fails to play is deleted and downloaded again.
                        if (!playAudioMessage(item)) {
                            file.delete();
                            needDownloadAudio = true;
                        }
                    }
                }

                if (needDownloadAudio) {
                    ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
                    if (zoomMessenger == null) {
                        return;
                    }
                    // Types 3 and 56 are downloaded only in message state 2 or 3; in any other
                    // state the click does nothing.
                    if (item.messageType == 3 || item.messageType == 56) {
                        if (item.messageState != 2 && item.messageState != 3) {
                            return;
                        }
                    }
                    ZoomChatSession sessionById = zoomMessenger.getSessionById(mSessionId);
                    if (sessionById == null) {
                        return;
                    }
                    long opStartTime = 0;
                    // When the download starts, the item is marked downloading and its id becomes
                    // mPendingPlayMsgId, so the confirmation callback plays it. A refused download
                    // is only logged.
                    if (!sessionById.downloadFileForMessage(item.messageId, 0, ListUtils.getDownloadFilePath(mSessionId, item.messageId, opStartTime), true)) {
                        ZMLog.e(TAG, "onClickMessage, downloadFileForMessage returns false. Audio, msgId=%s", item.messageId);
                    } else {
                        item.isDownloading = true;
                        mPendingPlayMsgId = item.messageId;
                        if (mAdapter != null) {
                            mAdapter.markDownloading(item);
                        }
                    }
                }
                break;
            case 4:
            case 5:
            case 27:
            case 28:
                // Types 5 and 28 in message state 4 or 1 do not open; types 4 and 27 always do.
                if (item.messageType == 5 || item.messageType == 28) {
                    if (item.messageState == 4 || item.messageState == 1) {
                        return;
                    }
                }
                if (activity == null) {
                    return;
                }
                ArrayList<MMMessageItem> items = new ArrayList<>();
                items.add(item);

                MMImageListActivity.showImages(activity, item.sessionId, item.xmppId, items);
                break;
            case 45:
            case 46:
                // Type 45 in state 4 or 1 does not open; type 46 always does.
                if (item.messageType == 45
                        && (item.messageState == 4 || item.messageState == 1)) {
                    return;
                }
                MMMessageActionHelper.openFile(getActivity(), item);
                break;
            case 76:
            case 77:
                if (activity == null) {
                    return;
                }
                if (activity instanceof ZMActivity) {
                    if (AppStateUtils.isTablet(activity)) {
                        VideoMessageDialog.show(getFragmentManagerByType(1), item);
                    } else {
                        VideoMessageViewer.show((ZMActivity) activity, item);
                    }
                }
                break;
            case 10:
            case 11:
                if (activity == null) {
                    return;
                }
                if (!(activity instanceof ZMActivity)) {
                    ExceptionReporter.report(new ClassCastException("PinHistoryFragment-> onClickMessage: " + activity));
                    return;
                }
                // A type 11 row with no server time yet, in state 4 or 6, goes through the
                // pending-file access check; every other row uses the regular one. A failed check
                // stops the open.
                if (item.messageType == 11
                        && item.serverSideTime == 0 && (item.messageState == 4
                        || item.messageState == 6)) {
                    if (!ContactUtil.checkPendingFileAccess((ZMActivity) activity, item)) {
                        return;
                    }
                } else {
                    if (!ContactUtil.checkFileAccess((ZMActivity) activity, item)) {
                        return;
                    }
                }
                MMContentFileViewerFragment.showAsActivity((ZMActivity) activity, mSessionId, item.messageId,
                        item.xmppId, 0, item.fileWebId, 0);
                break;
            default:
                break;
        }
        trackOpenFile(item.messageType);
    }

    @Override
    public void onClickEditHistory(MMMessageItem item) {

    }

    @Override
    public void onClickGiphyPreview(String sessionId, String giphyId) {

    }

    @Override
    public void onShowPanel(boolean show) {

    }

    @Override
    public void onClickResend(MMMessageItem item) {

    }

    @Override
    public void onClickForward(MMMessageItem item) {

    }

    @Override
    public void onShowMessageDetail(MMMessageItem item) {
        // Message details show as a dialog on a tablet and as a full viewer otherwise; a host that
        // is not a ZMActivity shows nothing.
        if (item == null) {
            return;
        }

        FragmentActivity activity = getActivity();

        if (!(activity instanceof ZMActivity)) {
            return;
        }

        if (AppStateUtils.isTablet(activity)) {
            MessageDetailDialog.show(getFragmentManagerByType(1), item);
        } else {
            MessageDetailViewer.show((ZMActivity) activity, item);
        }
    }

    @Override
    public void onClickThread(String sessionId, String messageId) {

    }

    @Override
    public void onClickCopy(MMMessageItem item) {

    }

    @Override
    public void onClickLoadMore() {

    }

    @Override
    public void onClickBuddy(String jid) {

    }

    @Override
    public boolean onLongClickReply(MMMessageItem item) {
        return false;
    }

    /**
     * Logs a file-open event only for the four types onClickMessage sends to the image list,
     * tagged with whether the session is a group.
     */
    public void trackOpenFile(int type) {
        if (type == 4
                || type == 5
                || type == 27
                || type == 28) {
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }
            ZoomChatSession sessionById = zoomMessenger.getSessionById(mSessionId);
            if (sessionById == null) {
                return;
            }
            ZoomLogEventTracking.eventTrackOpenFile(sessionById.isGroup());
        }
    }

    @Override
    public boolean onClickGroup(String groupId) {
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Reads the session from the arguments and then builds the list. It needs mListView and the
     * empty-view widgets from onCreateView. The footer is added before setAdapter, since older
     * ListView versions accept footers only before an adapter is set. Cached pins fill the
     * adapter, which also starts the first query. The E2E state and top pin are computed last so
     * the rows get the pin mark.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mSessionId = args.getString(KEY_SESSION);
            mGroupId = args.getString(KEY_GROUP_ID);
            mBuddyJid = args.getString(KEY_BUDDY_ID);
            mIsGroup = args.getBoolean(KEY_IS_GROUP);
        }

        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        View footView = View.inflate(getContext(), R.layout.zm_list_load_more_footer, null);
        mLoadMoreView = footView.findViewById(R.id.panelLoadMoreView);
        mLoadMoreProgress = footView.findViewById(R.id.progressBar);
        mLoadMoreText = footView.findViewById(R.id.txtMsg);
        // The footer starts as visible "View more" text; queryPinHistory swaps it for the spinner
        // while a page loads.
        mLoadMoreText.setText(getString(R.string.zm_btn_view_more));
        mLoadMoreView.setVisibility(View.VISIBLE);
        mLoadMoreText.setVisibility(View.VISIBLE);
        mLoadMoreProgress.setVisibility(View.GONE);
        mListView.addFooterView(footView);
        mAdapter = new PinHistoryAdapter(ctx);

        mAdapter.setOnClickMessageListener(this);
        // The cached guids are added before the adapter is attached to the list; setAdapter then
        // shows the rows already built.
        mAdapter.addMessageIds(getCachedPinMessageGuids());
        mListView.setAdapter(mAdapter);
        // The empty view shows only while the adapter has no rows, so it displays loading, retry
        // or "no history" state only for an empty list.
        mListView.setEmptyView(mEmptyView);
        mLoadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryPinHistory(true);
            }
        });
        mViewHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryPinHistory(true);
            }
        });

        if (!StringUtils.isBlank(mSessionId)) {
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger != null) {
                ZoomChatSession sessionById = zoomMessenger.findSessionById(mSessionId);
                if (sessionById != null) {
                    mTopPinMessage = sessionById.getTopPinMessage();
                }
            }
        }

        // refreshTopPinMessage reads the same top pin again and also passes it to the adapter,
        // which the assignment above does not.
        updateE2EState();
        refreshTopPinMessage();
    }

    @Override
    public void onClick(View v) {
        // The back button and the tablet close button both finish the fragment.
        if (v.getId() == R.id.zm_pin_history_title_back_btn
                || v.getId() == R.id.btnClose) {
            finishFragment(true);
        }
    }

    /**
     * Inflates the layout and sets the empty view to its loading state: spinner on, retry button
     * and text hidden. An E2E session retries decoding of all rows whenever scrolling stops.
     * EventBus and the two listener managers are registered here and unregistered in
     * onDestroyView, so each view lifetime has one registration. On a tablet the title bar is
     * restyled and the close button replaces back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zm_fragment_pin_history, container, false);
        mListView = view.findViewById(R.id.zm_fragment_pin_history_listView);
        mEmptyView = view.findViewById(R.id.zm_fragment_pin_history_emptyView);
        mViewHistoryButton = view.findViewById(R.id.btn_view_history);
        mEmptyDescription = view.findViewById(R.id.empty_description);
        mEmptyProgress = view.findViewById(R.id.empty_progressBar);
        mEmptyProgress.setVisibility(View.VISIBLE);
        mViewHistoryButton.setVisibility(View.GONE);
        mEmptyDescription.setVisibility(View.GONE);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mIsE2E) {
                        ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
                        if (zoomMessenger == null) {
                            return;
                        }
                        if (mAdapter == null) {
                            return;
                        }

                        mAdapter.decodeE2EMessages();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // EventBus rejects registering the same subscriber twice, so this must stay paired with
        // the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        ZoomMessengerUIListenerMgr.getInstance().addListener(mMessengerUIListener);
        CrawlerLinkPreviewUI.getInstance().addListener(mLinkPreviewListener);

        view.findViewById(R.id.zm_pin_history_title_back_btn).setOnClickListener(this);
        if (AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
            view.findViewById(R.id.panelTitleBar).setBackgroundColor(getResources().getColor(R.color.zm_white));
            ((TextView) view.findViewById(R.id.txtTitle)).setTextColor(getResources().getColor(R.color.zm_v2_txt_primary));
            view.findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnClose).setOnClickListener(this);
            view.findViewById(R.id.zm_pin_history_title_back_btn).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Undoes the three registrations made in onCreateView so no callback reaches a fragment
     * without views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ZoomMessengerUIListenerMgr.getInstance().removeListener(mMessengerUIListener);
        CrawlerLinkPreviewUI.getInstance().removeListener(mLinkPreviewListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the action dialog only while the fragment is added and resumed. Events for other
     * sessions are dropped, but with an empty mSessionId every event passes. An empty action shows
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageActionEvent event) {
        if (!isAdded() || !isResumed()) {
            return;
        }

        MMMessageItem messageItem = event.getMessageItem();
        if (messageItem == null) {
            return;
        }

        if (!StringUtils.isEmptyOrNull(mSessionId) && !StringUtils.isSameString(mSessionId, messageItem.sessionId)) {
            return;
        }

        String action = event.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        MessageActionDialog.showDialog(getChildFragmentManager(), action);
    }

    /**
     * Opens group info for the event's group, as a dialog on tablets and as a fragment otherwise.
     * It does nothing unless the fragment is added and resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GroupEvent event) {
        if (!isAdded() || !isResumed()) {
            return;
        }

        String groupId = event.getGroupId();

        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        if (AppStateUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
            GroupInfoDialog.show(getFragmentManagerByType(1), mSessionId, groupId);
        } else {
            GroupInfoFragment.show(this, mSessionId, groupId);
        }
    }

    /**
     * The result is queued on the event task manager, so handlePermissionResult runs when this
     * fragment is the active UI element.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getNonNullEventTaskManagerOrThrowException().push("StarredMessageFragment", new EventAction("StarredMessageFragment") {
            @Override
            public void run(IUIElement iUIElement) {
                if (iUIElement instanceof PinHistoryFragment) {
                    ((PinHistoryFragment) iUIElement).handlePermissionResult(requestCode, permissions, grantResults);
                }
            }
        });
    }

    /**
     * Redraws rows changed while the fragment was not resumed; updateScreenName and the
     * failed-preview path skip their redraw in that state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Proximity readings are in centimetres. Nothing happens while a wired or Bluetooth headset is
     * on. When the sensor's maximum range is over 3, a reading of 3 or less counts as near;
     * otherwise any reading below the maximum counts as near. Example: max 5.0 and reading 2.0 is
     * near. Example: max 1.0 and reading 1.0 is far, while 0.0 is near.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null
                || event.sensor == null
                || event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }

        if (event.values == null || event.values.length <= 0) {
            return;
        }

        if (HeadsetUtil.getInstance().isBluetoothHeadsetOn() || HeadsetUtil.getInstance().isWiredHeadsetOn()) {
            return;
        }

        float maxRange = event.sensor.getMaximumRange();
        ZMLog.i(TAG, "onSensorChanged, TYPE_PROXIMITY, event.values[0]=%.2f, maxRange=%.2f", event.values[0], maxRange);

        boolean close = false;
        if (((int) maxRange) > 3) {
            close = event.values[0] <= 3.0f;
        } else {
            close = event.values[0] < event.sensor.getMaximumRange();
        }

        routeAudioToEarSpeaker(close);
    }

    @Override
    public void onStop() {
        // Stopping playback here also unregisters the sensor and restores the volume before the
        // fragment leaves the screen.
        stopPlayAudioMessage();
        super.onStop();
    }

    /**
     * Plays a row's local audio file and returns false when it cannot start. Any current playback
     * is stopped first. Types 56 and 57 play through IMAudioSessionMgr, on the loudspeaker unless
     * a headset is on, and stop after audioLength seconds. Other types use a MediaPlayer prepared
     * synchronously from the file descriptor, whose completion listener does the cleanup. The
     * music volume is then raised when low. An exception clears the playing item and the sensor
     * and returns false.
     */
    public boolean playAudioMessage(final MMMessageItem item) {
        ZMLog.i(TAG, "playAudioMessage message: %s", item.messageId);
        if (mPlayingItem != null) {
            stopPlayAudioMessage();
        }
        String filePath = item.localFilePath;
        if (StringUtils.isEmptyOrNull(filePath) || !FileTypeUtil.isValidFile(filePath)) {
            return false;
        }

        mPlayingItem = item;
        try {
            // The volume record is reset before each play so a restore never uses levels from an
            // earlier clip.
            mVolumeAdjusted = false;
            mOriginalVolume = -1;
            mTargetVolume = -1;

            startMonitorProximity();
            if (mPlayingItem.messageType == 56
                    || mPlayingItem.messageType == 57) {

                if (HeadsetUtil.getInstance().isBluetoothHeadsetOn()) {
                    IMAudioSessionMgr.getInstance().setLoudspeakerStatus(false);
                } else if (HeadsetUtil.getInstance().isWiredHeadsetOn()) {
                    IMAudioSessionMgr.getInstance().setLoudspeakerStatus(false);
                } else {
                    IMAudioSessionMgr.getInstance().setLoudspeakerStatus(true);
                }

                IMAudioSessionMgr.getInstance().playVoice(filePath);
                mHandler.removeCallbacks(mStopPlayRunnable);
                mHandler.postDelayed(mStopPlayRunnable, 1000 * mPlayingItem.audioLength);
            } else {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        try {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        } catch (Exception e) {
                            ZMLog.e(TAG, e, "OnCompletionListener.onCompletion exception");
                        }
                        mMediaPlayer = null;

                        if (mPlayingItem != null) {
                            mPlayingItem.isPlaying = false;
                            mPlayingItem = null;
                        }

                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }

                        stopMonitorProximity();
                        restoreVolume();
                    }
                });
                // The stream only supplies the descriptor; the try-with-resources closes it once
                // setDataSource has taken it.
                try (FileInputStream fis = new FileInputStream(filePath)) {
                    mMediaPlayer.setDataSource(fis.getFD());
                }
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }

            item.isPlaying = true;
            markAsPlayed(item);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            Context ctx = getActivity();
            if (ctx == null) {
                // Playback has started; only the volume is left as it is.
                return true;
            }

            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                mOriginalVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Volume is raised only when it is at most 60% of the maximum, and then set to
                // 80%. Example: max 15 and current 9 gives 9 <= 9.0, so the target is 12. A
                // current value of 10 is left alone.
                if (mOriginalVolume <= max * 0.6) {
                    mTargetVolume = (int) (max * 0.8);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, mTargetVolume, 0);
                    mVolumeAdjusted = true;
                }
            }

        } catch (Exception e) {
            ZMLog.e(TAG, e, "playAudioMessage exception, audioFile=%s", item.localFilePath);
            mPlayingItem = null;
            stopMonitorProximity();
            return false;
        }
        return true;
    }

    @Override
    public void onClickRetryConnection() {

    }

    /**
     * Puts back the saved music volume only when this fragment changed it and the level still
     * equals the target it set. If the user moved the volume during playback, their level stays.
     * The finally block clears the record in every case.
     */
    public void restoreVolume() {
        try {
            Context ctx = getActivity();
            if (ctx == null) {
                return;
            }
            if (mVolumeAdjusted && mOriginalVolume >= 0) {
                AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (volume == mTargetVolume) {
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
                    }
                }
            }
        } catch (Exception e) {
            ZMLog.e(TAG, e, "restoreVolume exception");
        } finally {
            mVolumeAdjusted = false;
            mOriginalVolume = -1;
            mTargetVolume = -1;
        }
    }

    /**
     * Registers this fragment for proximity updates during playback; without an activity, a sensor
     * manager or a proximity sensor it does nothing.
     */
    public void startMonitorProximity() {
        try {
            Context ctx = getActivity();
            if (ctx == null) {
                return;
            }
            SensorManager sensorMgr = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
            if (sensorMgr == null) {
                return;
            }
            Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (sensor == null) {
                return;
            }
            sensorMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            ZMLog.e(TAG, e, "startMonitorProximity exception");
        }
    }

    public void stopMonitorProximity() {
        try {
            Context ctx = getActivity();
            if (ctx == null) {
                return;
            }
            SensorManager sensorMgr = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
            if (sensorMgr == null) {
                return;
            }
            sensorMgr.unregisterListener(this);
            // Playback held to the ear left the call mode on; the speaker's mode comes back.
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            // Only MODE_IN_CALL is changed back, so other modes set elsewhere stay as they are.
            if (am != null && am.getMode() == AudioManager.MODE_IN_CALL) {
                am.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
            ZMLog.e(TAG, e, "stopMonitorProximity exception");
        }
    }

    /**
     * Stops the current playback on whichever path it used and clears the playing state. The
     * sensor is then released and the volume restored. Types 56 and 57 also cancel the scheduled
     * stop runnable. Every path returns true.
     */
    public boolean stopPlayAudioMessage() {
        if (mPlayingItem == null) {
            return true;
        }
        ZMLog.i(TAG, "stopPlayAudioMessage message: %s", mPlayingItem.messageId);
        mPlayingItem.isPlaying = false;

        if (mPlayingItem.messageType == 56
                || mPlayingItem.messageType == 57) {
            IMAudioSessionMgr.getInstance().stopPlaySoundFile();
            mHandler.removeCallbacks(mStopPlayRunnable);
        } else {
            if (mMediaPlayer == null) {
                return true;
            }

            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            } catch (Exception e) {
                ZMLog.e(TAG, e, "stopPlayAudioMessage exception");
            }

            mMediaPlayer = null;
        }
        mPlayingItem = null;

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        stopMonitorProximity();
        restoreVolume();
        return true;
    }


    /**
     * Keeps mMessages ordered newest server time first and shows a copy of it. A row is built from
     * the messenger's message, inserted or replaced by message id, and prepared for downloads and
     * decoding. The current pin info marks the pinned row whenever a row is bound.
     */
    class PinHistoryAdapter extends BaseAdapter {
        /**
         * The list that all edits change. insertMessageItem keeps it in descending server-time
         * order, while addMessageItem appends at the end.
         */
        private List<MMMessageItem> mMessages = new ArrayList<>();
        /**
         * Copy of mMessages that getCount and getItem read. It is also passed as the whole list
         * when an image is opened from a multi-file message.
         */
        private List<MMMessageItem> mVisibleMessages = new ArrayList<>();
        private Context mContext;

        private IMProtos.PinMessageInfo mPinInfo;

        /**
         * Maps each link-preview download guid to its message id so finished downloads can rebuild
         * the right row. Each entry is removed when its download finishes.
         */
        private HashMap<String, String> mGuidToMessageId = new HashMap<String, String>();

        private MMThreadsRecyclerView.MMThreadsRecyclerListener mOnClickMessageListener;

        public PinHistoryAdapter(Context context) {
            mContext = context;
        }

        /**
         * mVisibleMessages is rebuilt as a copy of mMessages before the observers hear of the
         * change. getCount and getItem read the copy, so changes to mMessages show only after a
         * notification.
         */
        @Override
        public void notifyDataSetChanged() {
            syncVisibleMessages();
            super.notifyDataSetChanged();
        }

        /**
         * Linear scan that returns the first row with this server time, or null.
         */
        private MMMessageItem findMessageByServerTime(long serverTime) {
            for (MMMessageItem item : mMessages) {
                if (serverTime == item.serverSideTime) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Linear scan by message id; a null id always gives -1.
         */
        private int indexOfMessage(String messageId) {
            if (messageId == null) {
                return -1;
            }
            for (int i = 0, count = mMessages.size(); i < count; i++) {
                if (TextUtils.equals(messageId, mMessages.get(i).messageId)) {
                    return i;
                }
            }
            return -1;
        }

        private void syncVisibleMessages() {
            mVisibleMessages.clear();
            mVisibleMessages.addAll(mMessages);
        }

        /**
         * Side work for a newly built row. It registers its link-preview guids and reports an
         * unsupported emoji through the listener, but skips that check for undecoded E2E bodies.
         * It starts the auto-download check and a missing preview attachment download, then tries
         * to decode an undecoded E2E row. The messenger lookups are skipped without a messenger.
         */
        private void prepareMessageItem(MMMessageItem m) {
            if (m == null) {
                return;
            }
            if (!CollectionUtils.isEmpty(m.linkPreviews)) {
                List<String> guids = LinkPreviewUtils.getPreviewGuids(m);
                if (!CollectionUtils.isEmpty(guids)) {
                    for (String guid : guids) {
                        mGuidToMessageId.put(guid, m.messageId);
                    }
                }
            }

            EmojiHelper dataProvider = EmojiManager.getInstance().getEmojiHelper();
            if (!dataProvider.isEmojiFontInstalled() && !(m.isE2E && m.needsE2EDecode())) {
                boolean isSpam = dataProvider.containsUnsupportedEmoji(m.body);
                if (isSpam && mOnClickMessageListener != null) {
                    mOnClickMessageListener.onUnSupportEmojiReceived(m.senderId);
                }
            }

            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }
            ZoomChatSession sessionById = zoomMessenger.getSessionById(m.sessionId);
            if (sessionById != null) {
                ZoomMessage zoomMessage = sessionById.getMessageByServerTime(m.serverSideTime, true);
                if (zoomMessage != null) {
                    sessionById.checkAutoDownloadForMessage(zoomMessage.getMessageID());

                    if (m.hasPreviewAttachment && !UriFileUtils.isFileExist(m.previewPath)) {
                        sessionById.downloadPreviewAttachmentForMessage(m.messageId);
                    }
                }
            }

            if (m.isE2E && m.needsE2EDecode()) {
                zoomMessenger.e2eTryDecodeMessage(mSessionId, m.messageId);
            }
        }

        /**
         * Reloads the message by guid from this session and replaces its row through addMessage. A
         * message not already listed is not added.
         */
        private void onMessageDownloaded(String sessionId, String guid, int result) {
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }
            ZoomChatSession sessionById = zoomMessenger.getSessionById(mSessionId);
            if (sessionById == null) {
                return;
            }
            ZoomMessage msg = sessionById.getMessageById(guid);
            if (msg == null) {
                return;
            }
            addMessage(msg);
        }

        /**
         * Linear scan by message id over mMessages, not the visible copy.
         */
        private MMMessageItem findMessageById(String msgGuid) {
            for (MMMessageItem item : mMessages) {
                if (TextUtils.equals(msgGuid, item.messageId)) {
                    return item;
                }
            }

            return null;
        }

        /**
         * if the message sender is im blocked, return true
         */
        private boolean isSenderBlocked(MMMessageItem item) {
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return false;
            }
            // A null item falls back to the session id, which for a one-to-one chat is the
            // partner's jid.
            ZoomBuddy zoomBuddy = zoomMessenger.getBuddyWithJID(item != null ? item.senderId : mSessionId);
            if (zoomBuddy != null) {
                return zoomBuddy.isIMBlockedByIB();
            }
            return false;
        }

        /**
         * refresh the comments count of every message
         */
        private void refreshCommentCounts() {
            // Reads each row's total comment count from the messenger's copy of the message, then
            // redraws once at the end.
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }
            ZoomChatSession sessionById = zoomMessenger.getSessionById(mSessionId);
            if (sessionById == null) {
                return;
            }
            for (MMMessageItem item : mMessages) {
                ZoomMessage message = sessionById.getMessageById(item.messageId);
                if (message != null) {
                    item.commentsCount = message.getTotalCommentsCount();
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public MMMessageItem getItem(int position) {
            // Out-of-range positions return null rather than throwing; callers such as
            // decodeE2EMessages and getItemViewType handle null.
            if (position < 0 || position >= getCount()) {
                return null;
            }

            return mVisibleMessages.get(position);
        }

        /**
         * Builds with insertToTop true, which only replaces a row already listed.
         */
        public MMMessageItem addMessage(ZoomMessage message) {
            return buildMessageItem(message, true);
        }

        /**
         * Builds a row item from a messenger message and places it in the list. It returns null
         * when the messenger, thread provider, session, own buddy or file content manager is
         * missing. With insertToTop true, insertMessageItem only replaces an existing row; with
         * false a missing row is inserted in time order. Each built item is then prepared and the
         * list redrawn.
         */
        public MMMessageItem buildMessageItem(ZoomMessage message, boolean insertToTop) {
            if (message == null) {
                return null;
            }
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return null;
            }
            if (zoomMessenger.getThreadDataProvider() == null) {
                return null;
            }
            ZoomChatSession zoomChatSession = zoomMessenger.getSessionById(mSessionId);
            if (zoomChatSession == null) {
                return null;
            }
            ZoomBuddy myselfBuddy = zoomMessenger.getMyself();
            if (myselfBuddy == null) {
                return null;
            }
            MMFileContentMgr zoomFileContentMgr = MessengerProvider.getFileContentMgr();
            if (zoomFileContentMgr == null) {
                return null;
            }

            // A row is the user's own when its sender jid equals the user's jid.
            boolean isMyMsg = StringUtils.isSameString(message.getSenderID(), myselfBuddy.getJid());
            MMMessageItem item = MMMessageItem.create(message, mSessionId, zoomMessenger, zoomChatSession.isGroup(),
                    isMyMsg, getActivity(), ZmBuddyMetaInfo.fromZoomBuddy(zoomChatSession.getSessionBuddy()),
                    zoomFileContentMgr);
            if (item != null) {
                insertMessageItem(item, insertToTop);
                prepareMessageItem(item);
                notifyDataSetChanged();
            }
            return item;
        }

        /**
         * Looks the message up in this session and builds it; an unknown id returns null and
         * changes nothing.
         */
        public MMMessageItem buildMessageItemById(String messageId, boolean insertToTop) {
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return null;
            }
            ZoomChatSession zoomChatSession = zoomMessenger.findSessionById(mSessionId);
            if (zoomChatSession == null) {
                return null;
            }
            ZoomMessage message = zoomChatSession.getMessageById(messageId);
            if (message == null) {
                return null;
            }
            return buildMessageItem(message, insertToTop);
        }

        public void clearMessages() {
            mMessages.clear();
            notifyDataSetChanged();
        }

        /**
         * The map entry is removed even when no refresh follows. Only a task id of 0 rebuilds the
         * row, and only if it is already listed.
         */
        public void onDownloadFinished(int taskId, String guid) {
            if (StringUtils.isEmptyOrNull(guid)) {
                return;
            }
            String messageId = mGuidToMessageId.remove(guid); //remove the download guid
            if (StringUtils.isEmptyOrNull(messageId)) {
                return;
            }

            if (taskId == 0) {
                refreshMessageById(messageId);
            }
        }

        /**
         * The pin mark is applied in getView, so a redraw is needed only when rows exist.
         */
        public void setPinInfo(IMProtos.PinMessageInfo pinInfo) {
            mPinInfo = pinInfo;
            if (!CollectionUtils.isEmpty(mMessages)) {
                notifyDataSetChanged();
            }
        }

        /**
         * Appends at the end with no ordering and no duplicate check, unlike insertMessageItem.
         */
        public void addMessageItem(MMMessageItem item) {
            if (item == null) {
                return;
            }

            mMessages.add(item);

            notifyDataSetChanged();
        }

        /**
         * Rows from blocked senders are never added. A listed id is replaced in place. A new row
         * is skipped when addToTop is true; otherwise it goes before the first row with an older
         * server time. Example: times [300, 200, 100] with 250 gives [300, 250, 200, 100]. A time
         * of 50 finds no older row and is appended. An equal time such as 200 lands after the
         * existing 200.
         */
        void insertMessageItem(MMMessageItem item, boolean addToTop) {
            if (item == null) {
                return;
            }

            if (isSenderBlocked(item)) {
                return;
            }

            int existsIndex = indexOfMessage(item.messageId);

            if (existsIndex < 0) { // does not exists
                if (addToTop) {
                    return;
                }

                int index = -1;
                for (int i = 0, count = mMessages.size(); i < count; i++) {
                    MMMessageItem current = mMessages.get(i);
                    if (current.serverSideTime < item.serverSideTime) {
                        index = i;
                        break;
                    }
                }

                if (index < 0) {
                    mMessages.add(item);
                } else {
                    mMessages.add(index, item);
                }
            } else { // already in list, replace it with newer item
                mMessages.set(existsIndex, item);
            }
        }

        void setOnClickMessageListener(MMThreadsRecyclerView.MMThreadsRecyclerListener listener) {
            mOnClickMessageListener = listener;
        }

        /**
         * Inserts or replaces the row for this id, then redraws.
         */
        public void addMessageById(String messageId) {
            if (messageId == null) {
                return;
            }

            buildMessageItemById(messageId, false);

            notifyDataSetChanged();
        }

        /**
         * The download confirmation reloads the row; the result passed on is always 0.
         */
        public void onFileDownloaded(String sessionId, String guid) {
            onMessageDownloaded(sessionId, guid, 0);
        }

        /**
         * Only E2E rows are rebuilt from the updated message. Reason 7 also restarts the
         * auto-download check and fetches a missing preview attachment.
         */
        public void onMessageUpdated(String sessionId, String guid, int reason) {
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }
            ZoomChatSession sessionById = zoomMessenger.getSessionById(mSessionId);
            if (sessionById == null) {
                return;
            }

            ZoomMessage msg = sessionById.getMessageById(guid);
            if (msg == null) {
                return;
            }

            if (mAdapter == null) {
                return;
            }

            MMMessageItem item = mAdapter.findMessageById(guid);
            if (item != null && item.isE2E) {
                addMessage(msg);
            }

            if (reason == 7) {
                sessionById.checkAutoDownloadForMessage(guid);

                if (item != null && item.hasPreviewAttachment && !UriFileUtils.isFileExist(item.previewPath)) {
                    sessionById.downloadPreviewAttachmentForMessage(guid);
                }
            }
        }

        /**
         * Each id is built and redrawn separately; ids that do not resolve are skipped.
         */
        public void addMessageIds(List<String> msgIds) {
            if (msgIds == null || msgIds.isEmpty()) {
                return;
            }
            for (String id : msgIds) {
                addMessageById(id);
            }
        }

        public void onPreviewDownloaded(String sessionId, String guid) {
            onMessageDownloaded(sessionId, guid, 0);
        }

        /**
         * Removes every row whose sender is in the list through the iterator, and redraws only
         * when something was removed. A null item is tested by the session id.
         */
        public void removeMessagesByJid(List<String> jids) {
            if (CollectionUtils.isEmpty(jids)) {
                return;
            }

            boolean removed = false;

            Iterator<MMMessageItem> it = mMessages.iterator();
            while (it.hasNext()) {
                MMMessageItem item = it.next();
                if (item != null ? jids.contains(item.senderId) : jids.contains(mSessionId)) {
                    it.remove();
                    removed = true;
                }
            }

            if (removed) {
                notifyDataSetChanged();
            }
        }
        /**
         * Walks the visible rows and asks the messenger to decode each one still needing it;
         * results come back through message updates.
         */
        public void decodeE2EMessages() {
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }
            for (int i = 0; i < getCount(); i++) {
                MMMessageItem item = getItem(i);
                if (item == null) {
                    continue;
                }

                if (item.needsE2EDecode()) {
                    zoomMessenger.e2eTryDecodeMessage(mSessionId, item.messageId);
                }
            }
        }

        public void onFileStatusChanged(String sessionId, String guid) {
            onMessageDownloaded(sessionId, guid, 0);
        }
        /**
         * Rebuilds the row from the messenger, which replaces the old item, then sets the
         * downloading flag on the new item. Without that, the flag set on the old item would be
         * lost.
         */
        public void markDownloading(MMMessageItem item) {
            if (item == null) {
                return;
            }
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }
            ZoomChatSession sessionById = zoomMessenger.getSessionById(mSessionId);
            if (sessionById == null) {
                return;
            }
            ZoomMessage msg = sessionById.getMessageById(item.messageId);
            if (msg == null) {
                return;
            }

            MMMessageItem rebuiltItem = buildMessageItem(msg, false);
            if (rebuiltItem != null) {
                rebuiltItem.isDownloading = true;
            }
            notifyDataSetChanged();
        }

        /**
         * Updates the display name and avatar path of every row sent by this jid. For one-to-one
         * rows that need the session buddy, the name is built with it. The redraw happens only
         * while the fragment is resumed; onResume catches up otherwise.
         */
        public void updateScreenName(String jid) {
            if (StringUtils.isEmptyOrNull(jid)) {
                return;
            }
            ZoomMessenger zoomMessenger = MessengerProvider.getZoomMessenger();
            if (zoomMessenger == null) {
                return;
            }
            ZoomBuddy buddy = zoomMessenger.getBuddyWithJID(jid);
            if (buddy == null) {
                return;
            }

            if (CollectionUtils.isEmpty(mMessages)) {
                return;
            }
            for (MMMessageItem item : mMessages) {
                if (item == null || !StringUtils.isSameString(item.senderId, jid)) {
                    continue;
                }

                ZMLog.i(TAG, "update screen name, jid=%s", jid);
                item.setScreenName(BuddyDisplayUtils.getDisplayName(buddy,
                        !item.isGroup && item.isSessionBuddyNeeded()
                                ? ZMBuddySyncInstance.getInsatance().getBuddyByJid(item.sessionId, true) : null));

                ZmBuddyMetaInfo buddyInfo = item.fromBuddyInfo;
                if (buddyInfo != null) {
                    buddyInfo.setAvatarPath(buddy.getLocalPicturePath());
                }
            }

            if (isResumed()) {
                ZMLog.i(TAG, "update list, jid=%s", jid);
                notifyDataSetChanged();
            }
        }

        /**
         * Removes the first row with this message id and redraws. It returns true only when a row
         * was removed, which Indicate_RemovePinMessage uses to decide whether to re-read the top
         * pin.
         */
        public boolean removeMessage(String messageId) {
            if (messageId == null) {
                return false;
            }

            for (int i = 0; i < mMessages.size(); i++) {
                MMMessageItem item = mMessages.get(i);
                if (item != null
                        && messageId.equals(item.messageId)) {
                    if (mMessages.remove(item)) {
                        notifyDataSetChanged();
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Rebuilds a row only if it is already listed; a missing id adds nothing.
         */
        public MMMessageItem refreshMessageById(String messageId) {
            return buildMessageItemById(messageId, true);
        }

        @Override
        public int getCount() {
            return mVisibleMessages.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every value from getItemViewType to lie in [0, count). The message
            // type is used as the view type, so this count must stay above every type a row can
            // have.
            return 83;
        }

        @Override
        public int getItemViewType(int position) {
            MMMessageItem item = getItem(position);
            return item != null ? item.messageType : 0;
        }

        /**
         * Creates a new view for every bind and ignores convertView. A type with no view class
         * yields a blank View. The more-options and star clicks are bound to this position's item;
         * clicks, status image, context menu and meeting numbers go to the fragment.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            AbsMessageView v = MMMessageItem.createView(mContext, type);
            if (v == null) {
                return new View(mContext);
            }
            MMMessageItem messageItem = getItem(position);
            // isPinned is recomputed on every bind from the current top pin. pinner is set
            // only on the pinned item.
            if (messageItem != null) {
                messageItem.isPinned = mPinInfo != null && mPinInfo.getMessage() != null
                        && StringUtils.isSameString(messageItem.messageId, mPinInfo.getMessage().getGuid());
                if (messageItem.isPinned) {
                    // pinner is assigned only on the pinned row; other rows keep whatever value
                    // they already had.
                    messageItem.pinner = mPinInfo.getPinner();
                }
            }
            v.setMessageItem(messageItem);
            v.setOnClickMoreOptionsListener(new AbsMessageView.OnClickMoreOptionsListener() {
                @Override
                public void onClickMoreOptions(MMMessageItem item) {
                    showMessageMenu(messageItem);
                }
            });
            v.setOnClickStarListener(new AbsMessageView.OnClickStarListener() {
                @Override
                public void onClickStar(MMMessageItem item) {
                    showUnpinConfirm(messageItem);
                }
            });
            v.setOnClickMessageListener(mOnClickMessageListener);
            v.setOnClickStatusImageListener(mOnClickMessageListener);
            v.setOnShowContextMenuListener(mOnClickMessageListener);
            v.setOnClickMeetingNOListener(mOnClickMessageListener);
            return v;
        }
    }
}
