/*
 * Builds a ChatBinding from an inflated chat layout: the public constructor asks mapBindings to
 * fill a 42-slot array, using sViewsWithIds to place each view found by id in its slot, and the
 * private constructor casts those slots into ChatBinding's fields. Because the layout declares no
 * variables, the binding cycle reduces to one dirty flag: markDirty sets it and requests a rebind,
 * executeBindings clears it, and hasPendingBindings reports it. Every access to the flag is
 * synchronized on the binding.
 */
package databinding;

import android.util.SparseIntArray;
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
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.community.utils.FlowLayout;
import com.google.android.material.card.MaterialCardView;
import com.vanniktech.emoji.EmojiEditText;

public class ChatBindingImpl extends ChatBinding {

    /**
     * Maps view id to array slot. Slots 0 and 1 are not listed here and hold the root and
     * rootLayout; every number must stay below the 42 passed to mapBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // bind flags
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(app.resources.ViewIds.shimmer_layout, 2);
        sViewsWithIds.put(app.resources.ViewIds.un_read_message, 3);
        sViewsWithIds.put(app.resources.ViewIds.tv_read_message, 4);
        sViewsWithIds.put(app.resources.ViewIds.un_read_pill_close, 5);
        sViewsWithIds.put(app.resources.ViewIds.scroll_replies, 6);
        sViewsWithIds.put(app.resources.ViewIds.ll_parent_message, 7);
        sViewsWithIds.put(app.resources.ViewIds.txt_title_parent_message, 8);
        sViewsWithIds.put(app.resources.ViewIds.frame_parent_message, 9);
        sViewsWithIds.put(app.resources.ViewIds.txt_replies_count, 10);
        sViewsWithIds.put(app.resources.ViewIds.rv_replies, 11);
        sViewsWithIds.put(app.resources.ViewIds.rv_messages, 12);
        sViewsWithIds.put(app.resources.ViewIds.ll_empty_state, 13);
        sViewsWithIds.put(app.resources.ViewIds.progress_bar, 14);
        sViewsWithIds.put(app.resources.ViewIds.frame_channels_onboarding, 15);
        sViewsWithIds.put(app.resources.ViewIds.frame_mentions, 16);
        sViewsWithIds.put(app.resources.ViewIds.card_link, 17);
        sViewsWithIds.put(app.resources.ViewIds.txt_site_title, 18);
        sViewsWithIds.put(app.resources.ViewIds.iv_link_cover, 19);
        sViewsWithIds.put(app.resources.ViewIds.txt_site_description, 20);
        sViewsWithIds.put(app.resources.ViewIds.iv_site_icon, 21);
        sViewsWithIds.put(app.resources.ViewIds.txt_site_name, 22);
        sViewsWithIds.put(app.resources.ViewIds.ll_bottom, 23);
        sViewsWithIds.put(app.resources.ViewIds.scroll_message_suggestions, 24);
        sViewsWithIds.put(app.resources.ViewIds.txt_message_suggestion, 25);
        sViewsWithIds.put(app.resources.ViewIds.card_more_suggestions, 26);
        sViewsWithIds.put(app.resources.ViewIds.rl_no_permission, 27);
        sViewsWithIds.put(app.resources.ViewIds.txt_no_reply_permission, 28);
        sViewsWithIds.put(app.resources.ViewIds.ll_send_message, 29);
        sViewsWithIds.put(app.resources.ViewIds.card_edt, 30);
        sViewsWithIds.put(app.resources.ViewIds.ll_send_inner, 31);
        sViewsWithIds.put(app.resources.ViewIds.edt_chat, 32);
        sViewsWithIds.put(app.resources.ViewIds.ib_attach, 33);
        sViewsWithIds.put(app.resources.ViewIds.ib_record, 34);
        sViewsWithIds.put(app.resources.ViewIds.rv_attachments, 35);
        sViewsWithIds.put(app.resources.ViewIds.rl_audio_recording, 36);
        sViewsWithIds.put(app.resources.ViewIds.lottie_recording, 37);
        sViewsWithIds.put(app.resources.ViewIds.txt_audio_duration, 38);
        sViewsWithIds.put(app.resources.ViewIds.ib_send, 39);
        sViewsWithIds.put(app.resources.ViewIds.flow_files, 40);
        sViewsWithIds.put(app.resources.ViewIds.btn_jumpToEnd, 41);
    }

    @NonNull
    private final LinearLayoutCompat rootLayout;

    public ChatBindingImpl(DataBindingComponent peer0, @NonNull View root) {
        // 42 slots cover indices 0 to 41; the null argument means no included-layout table is used
        // for mapping.
        this(peer0, root, mapBindings(peer0, root, 42, null, sViewsWithIds));
    }

    private ChatBindingImpl(DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
        // Each cast must match the view type in the layout or construction throws
        // ClassCastException; e.g. slot 41 (btn_jumpToEnd) goes first as btnJumpToEnd, and slot 2
        // is wrapped as a LinkPreviewBinding only when non-null.
        super(bindingComponent, root, 0, (LinearLayoutCompat) bindings[41], (MaterialCardView) bindings[30],
                (MaterialCardView) bindings[17], (MaterialCardView) bindings[26],
                (EmojiEditText) bindings[32], (FlowLayout) bindings[40],
                (FrameLayout) bindings[15], (LinearLayoutCompat) bindings[16],
                (FrameLayout) bindings[9], (AppCompatImageButton) bindings[33],
                (AppCompatImageView) bindings[34], (AppCompatImageButton) bindings[39],
                (AppCompatImageView) bindings[19], (AppCompatImageView) bindings[21],
                (LinearLayoutCompat) bindings[23], (LinearLayoutCompat) bindings[13],
                (LinearLayoutCompat) bindings[7], (RelativeLayout) bindings[0],
                (LinearLayoutCompat) bindings[31], (LinearLayoutCompat) bindings[29],
                (LottieAnimationView) bindings[37], (ProgressBar) bindings[14],
                (RelativeLayout) bindings[36], (RelativeLayout) bindings[27],
                (RecyclerView) bindings[35], (RecyclerView) bindings[12], (RecyclerView) bindings[11],
                (HorizontalScrollView) bindings[24], (NestedScrollView) bindings[6],
                bindings[2] != null ? LinkPreviewBinding.bind((View) bindings[2]) : null,
                (TextView) bindings[4], (AppCompatTextView) bindings[38],
                (AppCompatTextView) bindings[25], (AppCompatTextView) bindings[28],
                (AppCompatTextView) bindings[10], (AppCompatTextView) bindings[20],
                (AppCompatTextView) bindings[22], (AppCompatTextView) bindings[18],
                (AppCompatTextView) bindings[8], (LinearLayout) bindings[3],
                (ImageView) bindings[5]);
        // Resets the tag on the root view, which is llView at slot 0, once mapping has finished
        // with it.
        this.llView.setTag(null);
        // Slot 1 is not in sViewsWithIds, yet it must be filled, since the next line calls setTag
        // on it and a null would throw NullPointerException.
        this.rootLayout = (LinearLayoutCompat) bindings[1];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view, so DataBindingUtil.getBinding(root) can return it
        // later.
        setRootTag(root);
        // Sets the dirty flag and requests a rebind, so executeBindings is scheduled once after
        // construction.
        markDirty();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There is nothing to write into views; clearing the flag is all a rebind does, and it
            // makes hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value, including the initial -1, counts as pending.
            return mDirtyFlags != 0;
        }
    }

    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        // Called outside the synchronized block, so the lock is not held while the rebind is
        // scheduled.
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        // One flag stands for the whole binding, so invalidating everything is the same as
        // markDirty.
        markDirty();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever requires a rebind.
        return false;
    }
}
