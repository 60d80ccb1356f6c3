/*
 * Gives typed, final access to the views of the item_message layout. The two static methods
 * inflate that layout and return the binding built for it; MessageItemBindingImpl supplies the
 * views by passing each slot of its mapped array to the constructor in parameter order. Unlike
 * ChatBinding, every field here is @NonNull, including the link-preview views, which are plain
 * fields rather than a nested binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;

import com.community.utils.FlowLayout;
import com.google.android.material.card.MaterialCardView;

public abstract class MessageItemBinding extends ViewDataBinding {

    /**
     * Slot 32 in MessageItemBindingImpl (btn_notification); it is the first view parameter, so the
     * two argument lists start aligned here.
     */
    @NonNull
    public final AppCompatButton btnNotification;
    @NonNull
    public final MaterialCardView cardImageAttachments;
    @NonNull
    public final MaterialCardView cardJoinNow;
    /**
     * cardLink, ivLinkCover, ivSiteIcon, txtSiteTitle, txtSiteDescription and txtSiteName use
     * slots 18, 20, 22, 19, 21 and 23; ChatBinding has fields with the same names, but each
     * binding's fields point into its own inflated root.
     */
    @NonNull
    public final MaterialCardView cardLink;
    /**
     * cardUser, ivUser and txtInitials take slots 6, 7 and 8.
     */
    @NonNull
    public final MaterialCardView cardUser;
    @NonNull
    public final FlowLayout flowReactions;
    @NonNull
    public final AppCompatImageView ivChatImage;
    @NonNull
    public final AppCompatImageView ivLinkCover;
    @NonNull
    public final AppCompatImageView ivSiteIcon;
    @NonNull
    public final AppCompatImageView ivUser;
    /**
     * llMain (slot 3) and llMessage (slot 9) share a type; the root, slot 0, is kept only as
     * MessageItemBindingImpl's private mboundView0 and has no field here.
     */
    @NonNull
    public final LinearLayoutCompat llMain;
    @NonNull
    public final LinearLayoutCompat llMessage;
    @NonNull
    public final LinearLayoutCompat llWelcome;
    @NonNull
    public final LinearLayoutCompat llWelcomeMessage;
    /**
     * newMessages takes slot 4, between llMain at 3 and rlMessage at 5.
     */
    @NonNull
    public final LinearLayoutCompat newMessages;
    /**
     * rlHeader and txtDateHeader take slots 1 and 2, the first two after the root.
     */
    @NonNull
    public final RelativeLayout rlHeader;
    @NonNull
    public final RelativeLayout rlMessage;
    /**
     * Four RecyclerViews share one type (rvFiles 16, rvImageAttachments 15, rvOnboarding 43,
     * rvRepliesSmall 24), so swapping two of them in the subclass call would compile and bind the
     * wrong list.
     */
    @NonNull
    public final RecyclerView rvFiles;
    @NonNull
    public final RecyclerView rvImageAttachments;
    @NonNull
    public final RecyclerView rvOnboarding;
    @NonNull
    public final RecyclerView rvRepliesSmall;
    /**
     * Each tvWelcomeMessageN takes the slot after its welcomeMessageN: 34 after 33, 36 after 35,
     * 38 after 37.
     */
    @NonNull
    public final AppCompatTextView tvWelcomeMessage1;
    @NonNull
    public final AppCompatTextView tvWelcomeMessage2;
    @NonNull
    public final AppCompatTextView tvWelcomeMessage3;
    @NonNull
    public final AppCompatTextView tvWelcomeTitle;
    @NonNull
    public final AppCompatTextView txtChannelEmoji;
    @NonNull
    public final AppCompatTextView txtChannelTitle;
    @NonNull
    public final AppCompatTextView txtDateHeader;
    /**
     * txtDisableReplies, txtDisableReplies2 and txtDisableRepliesDot map to slots 29, 27 and 26.
     */
    @NonNull
    public final AppCompatTextView txtDisableReplies;
    @NonNull
    public final AppCompatTextView txtDisableReplies2;
    @NonNull
    public final AppCompatTextView txtDisableRepliesDot;
    @NonNull
    public final AppCompatTextView txtInitials;
    @NonNull
    public final AppCompatTextView txtMessage;
    @NonNull
    public final AppCompatTextView txtName;
    @NonNull
    public final AppCompatTextView txtReplies;
    @NonNull
    public final AppCompatTextView txtSiteDescription;
    @NonNull
    public final AppCompatTextView txtSiteName;
    @NonNull
    public final AppCompatTextView txtSiteTitle;
    /**
     * txtTime is slot 11 and txtName slot 10, both AppCompatTextView, so a mix-up would only show
     * at runtime.
     */
    @NonNull
    public final AppCompatTextView txtTime;
    @NonNull
    public final AppCompatTextView txtUnblock;
    @NonNull
    public final MaterialCardView welcomeMessage1;
    @NonNull
    public final MaterialCardView welcomeMessage2;
    @NonNull
    public final MaterialCardView welcomeMessage3;

    /**
     * Parameters follow field order, not slot order; the subclass picks each slot to match.
     */
    protected MessageItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  AppCompatButton btnNotification, MaterialCardView cardImageAttachments,
                                  MaterialCardView cardJoinNow, MaterialCardView cardLink,
                                  MaterialCardView cardUser, FlowLayout flowReactions,
                                  AppCompatImageView ivChatImage, AppCompatImageView ivLinkCover,
                                  AppCompatImageView ivSiteIcon, AppCompatImageView ivUser,
                                  LinearLayoutCompat llMain, LinearLayoutCompat llMessage,
                                  LinearLayoutCompat llWelcome, LinearLayoutCompat llWelcomeMessage,
                                  LinearLayoutCompat newMessages, RelativeLayout rlHeader,
                                  RelativeLayout rlMessage, RecyclerView rvFiles,
                                  RecyclerView rvImageAttachments, RecyclerView rvOnboarding,
                                  RecyclerView rvRepliesSmall, AppCompatTextView tvWelcomeMessage1,
                                  AppCompatTextView tvWelcomeMessage2,
                                  AppCompatTextView tvWelcomeMessage3,
                                  AppCompatTextView tvWelcomeTitle, AppCompatTextView txtChannelEmoji,
                                  AppCompatTextView txtChannelTitle, AppCompatTextView txtDateHeader,
                                  AppCompatTextView txtDisableReplies,
                                  AppCompatTextView txtDisableReplies2,
                                  AppCompatTextView txtDisableRepliesDot,
                                  AppCompatTextView txtInitials, AppCompatTextView txtMessage,
                                  AppCompatTextView txtName, AppCompatTextView txtReplies,
                                  AppCompatTextView txtSiteDescription,
                                  AppCompatTextView txtSiteName, AppCompatTextView txtSiteTitle,
                                  AppCompatTextView txtTime, AppCompatTextView txtUnblock,
                                  MaterialCardView welcomeMessage1,
                                  MaterialCardView welcomeMessage2,
                                  MaterialCardView welcomeMessage3) {
        // super must come first; MessageItemBindingImpl passes 0 for _localFieldCount, as nothing
        // is observed.
        super(_bindingComponent, _root, _localFieldCount);
        // Stores each reference unchecked; the @NonNull marks depend on every mapped slot being
        // filled.
        this.btnNotification = btnNotification;
        this.cardImageAttachments = cardImageAttachments;
        this.cardJoinNow = cardJoinNow;
        this.cardLink = cardLink;
        this.cardUser = cardUser;
        this.flowReactions = flowReactions;
        this.ivChatImage = ivChatImage;
        this.ivLinkCover = ivLinkCover;
        this.ivSiteIcon = ivSiteIcon;
        this.ivUser = ivUser;
        this.llMain = llMain;
        this.llMessage = llMessage;
        this.llWelcome = llWelcome;
        this.llWelcomeMessage = llWelcomeMessage;
        this.newMessages = newMessages;
        this.rlHeader = rlHeader;
        this.rlMessage = rlMessage;
        this.rvFiles = rvFiles;
        this.rvImageAttachments = rvImageAttachments;
        this.rvOnboarding = rvOnboarding;
        this.rvRepliesSmall = rvRepliesSmall;
        this.tvWelcomeMessage1 = tvWelcomeMessage1;
        this.tvWelcomeMessage2 = tvWelcomeMessage2;
        this.tvWelcomeMessage3 = tvWelcomeMessage3;
        this.tvWelcomeTitle = tvWelcomeTitle;
        this.txtChannelEmoji = txtChannelEmoji;
        this.txtChannelTitle = txtChannelTitle;
        this.txtDateHeader = txtDateHeader;
        this.txtDisableReplies = txtDisableReplies;
        this.txtDisableReplies2 = txtDisableReplies2;
        this.txtDisableRepliesDot = txtDisableRepliesDot;
        this.txtInitials = txtInitials;
        this.txtMessage = txtMessage;
        this.txtName = txtName;
        this.txtReplies = txtReplies;
        this.txtSiteDescription = txtSiteDescription;
        this.txtSiteName = txtSiteName;
        this.txtSiteTitle = txtSiteTitle;
        this.txtTime = txtTime;
        this.txtUnblock = txtUnblock;
        this.welcomeMessage1 = welcomeMessage1;
        this.welcomeMessage2 = welcomeMessage2;
        this.welcomeMessage3 = welcomeMessage3;
    }

    /**
     * Uses the default component set on DataBindingUtil, which may be null.
     */
    @NonNull
    public static MessageItemBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component so callers need not pass one; root supplies layout
        // params and, when attachToRoot is true, receives the inflated view.
        return inflateWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static MessageItemBinding inflateWithComponent(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup root,
                                                           boolean attachToRoot,
                                                           @Nullable Object component) {
        // inflateInternal is generic, so the binding it builds for item_message is cast to
        // MessageItemBinding at this return. A different binding class for that layout throws
        // ClassCastException here.
        return inflateInternal(inflater, LayoutIds.item_message, root, attachToRoot,
                component);
    }
}
