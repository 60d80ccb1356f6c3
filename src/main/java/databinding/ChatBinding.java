/*
 * Holds typed, final references to the views of the chat layout so callers reach them as fields
 * instead of by findViewById. The abstract class only stores what its constructor receives;
 * ChatBindingImpl fills a view array with mapBindings and passes each slot, cast to its view type,
 * in the order of this constructor's parameters. Every field is marked @NonNull except
 * shimmerLayout, a nested LinkPreviewBinding that may be absent. The layout declares no variables,
 * so the class carries views only.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.community.utils.FlowLayout;
import com.google.android.material.card.MaterialCardView;
import com.vanniktech.emoji.EmojiEditText;

public abstract class ChatBinding extends ViewDataBinding {
    /**
     * Filled from slot 41, the slot sViewsWithIds gives btn_jumpToEnd; it is the first view
     * argument, so the argument lists in both classes start aligned here.
     */
    @NonNull
    public final LinearLayoutCompat btnJumpToEnd;

    @NonNull
    public final MaterialCardView cardEdt;

    @NonNull
    public final MaterialCardView cardLink;

    @NonNull
    public final MaterialCardView cardMoreSuggestions;

    /**
     * The field type must stay in step with the view class in the layout, or the cast in
     * ChatBindingImpl throws ClassCastException when the binding is built.
     */
    @NonNull
    public final EmojiEditText edtChat;

    @NonNull
    public final FlowLayout flowFiles;

    @NonNull
    public final FrameLayout frameChannelsOnboarding;

    @NonNull
    public final LinearLayoutCompat frameMentions;

    @NonNull
    public final FrameLayout frameParentMessage;

    @NonNull
    public final AppCompatImageButton ibAttach;

    @NonNull
    public final AppCompatImageView ibRecord;

    @NonNull
    public final AppCompatImageButton ibSend;

    @NonNull
    public final AppCompatImageView ivLinkCover;

    @NonNull
    public final AppCompatImageView ivSiteIcon;

    @NonNull
    public final LinearLayoutCompat llBottom;

    @NonNull
    public final LinearLayoutCompat llEmptyState;

    @NonNull
    public final LinearLayoutCompat llParentMessage;

    /**
     * Receives bindings[0], the root slot, so it is the layout's outermost view; ChatBindingImpl
     * clears its tag after mapping.
     */
    @NonNull
    public final RelativeLayout llView;

    @NonNull
    public final LinearLayoutCompat llSendInner;

    @NonNull
    public final LinearLayoutCompat llSendMessage;

    @NonNull
    public final LottieAnimationView lottieRecording;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout rlAudioRecording;

    @NonNull
    public final RelativeLayout rlNoPermission;

    @NonNull
    public final RecyclerView rvAttachments;

    /**
     * rvMessages, rvReplies and rvAttachments take slots 12, 11 and 35; swapping two arguments of
     * the same type would still compile and bind the wrong list.
     */
    @NonNull
    public final RecyclerView rvMessages;

    @NonNull
    public final RecyclerView rvReplies;

    @NonNull
    public final HorizontalScrollView scrollMessageSuggestions;

    @NonNull
    public final NestedScrollView scrollReplies;

    /**
     * Nullable unlike the others: ChatBindingImpl calls LinkPreviewBinding.bind on bindings[2]
     * only when that slot is non-null and passes null otherwise, so callers must check before
     * reaching into it.
     */
    @Nullable
    public final LinkPreviewBinding shimmerLayout;

    @NonNull
    public final TextView tvReadMessage;

    @NonNull
    public final AppCompatTextView txtAudioDuration;

    @NonNull
    public final AppCompatTextView txtMessageSuggestion;

    @NonNull
    public final AppCompatTextView txtNoReplyPermission;

    @NonNull
    public final AppCompatTextView txtRepliesCount;

    @NonNull
    public final AppCompatTextView txtSiteDescription;

    @NonNull
    public final AppCompatTextView txtSiteName;

    @NonNull
    public final AppCompatTextView txtSiteTitle;

    @NonNull
    public final AppCompatTextView txtTitleParentMessage;

    @NonNull
    public final LinearLayout unReadMessage;

    /**
     * unReadMessage, tvReadMessage and unReadPillClose come from slots 3, 4 and 5.
     */
    @NonNull
    public final ImageView unReadPillClose;

    /**
     * Parameters follow field order, not slot order, so the subclass must pick each slot to match,
     * e.g. cardEdt takes bindings[30] and cardLink bindings[17].
     */
    protected ChatBinding(Object _bindingComponent, View _root, int _localFieldCount,
                          LinearLayoutCompat btnJumpToEnd, MaterialCardView cardEdt,
                          MaterialCardView cardLink, MaterialCardView cardMoreSuggestions,
                          EmojiEditText edtChat, FlowLayout flowFiles,
                          FrameLayout frameChannelsOnboarding, LinearLayoutCompat frameMentions,
                          FrameLayout frameParentMessage, AppCompatImageButton ibAttach,
                          AppCompatImageView ibRecord, AppCompatImageButton ibSend,
                          AppCompatImageView ivLinkCover, AppCompatImageView ivSiteIcon,
                          LinearLayoutCompat llBottom, LinearLayoutCompat llEmptyState,
                          LinearLayoutCompat llParentMessage, RelativeLayout llView,
                          LinearLayoutCompat llSendInner, LinearLayoutCompat llSendMessage,
                          LottieAnimationView lottieRecording, ProgressBar progressBar,
                          RelativeLayout rlAudioRecording, RelativeLayout rlNoPermission,
                          RecyclerView rvAttachments, RecyclerView rvMessages,
                          RecyclerView rvReplies, HorizontalScrollView scrollMessageSuggestions,
                          NestedScrollView scrollReplies, LinkPreviewBinding shimmerLayout,
                          TextView tvReadMessage, AppCompatTextView txtAudioDuration,
                          AppCompatTextView txtMessageSuggestion,
                          AppCompatTextView txtNoReplyPermission,
                          AppCompatTextView txtRepliesCount, AppCompatTextView txtSiteDescription,
                          AppCompatTextView txtSiteName, AppCompatTextView txtSiteTitle,
                          AppCompatTextView txtTitleParentMessage, LinearLayout unReadMessage,
                          ImageView unReadPillClose) {
        // super must run first; _localFieldCount sizes the observed-field tracking, and
        // ChatBindingImpl passes 0 since nothing is observed.
        super(_bindingComponent, _root, _localFieldCount);
        // Stores each reference as received, with no null check; the @NonNull marks rely on every
        // slot ChatBindingImpl passes being filled.
        this.btnJumpToEnd = btnJumpToEnd;
        this.cardEdt = cardEdt;
        this.cardLink = cardLink;
        this.cardMoreSuggestions = cardMoreSuggestions;
        this.edtChat = edtChat;
        this.flowFiles = flowFiles;
        this.frameChannelsOnboarding = frameChannelsOnboarding;
        this.frameMentions = frameMentions;
        this.frameParentMessage = frameParentMessage;
        this.ibAttach = ibAttach;
        this.ibRecord = ibRecord;
        this.ibSend = ibSend;
        this.ivLinkCover = ivLinkCover;
        this.ivSiteIcon = ivSiteIcon;
        this.llBottom = llBottom;
        this.llEmptyState = llEmptyState;
        this.llParentMessage = llParentMessage;
        this.llView = llView;
        this.llSendInner = llSendInner;
        this.llSendMessage = llSendMessage;
        this.lottieRecording = lottieRecording;
        this.progressBar = progressBar;
        this.rlAudioRecording = rlAudioRecording;
        this.rlNoPermission = rlNoPermission;
        this.rvAttachments = rvAttachments;
        this.rvMessages = rvMessages;
        this.rvReplies = rvReplies;
        this.scrollMessageSuggestions = scrollMessageSuggestions;
        this.scrollReplies = scrollReplies;
        this.shimmerLayout = shimmerLayout;
        this.tvReadMessage = tvReadMessage;
        this.txtAudioDuration = txtAudioDuration;
        this.txtMessageSuggestion = txtMessageSuggestion;
        this.txtNoReplyPermission = txtNoReplyPermission;
        this.txtRepliesCount = txtRepliesCount;
        this.txtSiteDescription = txtSiteDescription;
        this.txtSiteName = txtSiteName;
        this.txtSiteTitle = txtSiteTitle;
        this.txtTitleParentMessage = txtTitleParentMessage;
        this.unReadMessage = unReadMessage;
        this.unReadPillClose = unReadPillClose;
    }
}
