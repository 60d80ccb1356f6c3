/*
 * Connects item_message's views to MessageItemBinding: the public constructor maps the inflated
 * tree into slots with sViewsWithIds, and the private one casts each slot to its field's type,
 * passes it up, then tags the root with this binding and marks it dirty. With no layout variables
 * or observed fields, rebinding only toggles mDirtyFlags, which markDirty sets, executeBindings
 * clears and hasPendingBindings reads, each under the binding's lock.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;

import app.resources.ViewIds;

/**
 * Fills MessageItemBinding from the inflated item_message layout. It uses a 44-slot array with
 * the root LinearLayoutCompat at slot 0 and the views found by id at slots 1 to 43.
 */
public class MessageItemBindingImpl extends MessageItemBinding {

   /**
    * Keys are view ids, values are slot numbers; each value must be unique and within 1 to 43,
    * since slot 0 is the root.
    */
   private static final SparseIntArray sViewsWithIds;
   static {
       sViewsWithIds = new SparseIntArray();
       // rl_header and txt_date_header take slots 1 and 2; the constructor passes bindings[1] as
       // rlHeader and bindings[2] as txtDateHeader.
       sViewsWithIds.put(ViewIds.rl_header, 1);
       sViewsWithIds.put(ViewIds.txt_date_header, 2);
       sViewsWithIds.put(ViewIds.ll_main, 3);
       sViewsWithIds.put(ViewIds.new_messages, 4);
       sViewsWithIds.put(ViewIds.rl_message, 5);
       sViewsWithIds.put(ViewIds.card_user, 6);
       sViewsWithIds.put(ViewIds.iv_user, 7);
       sViewsWithIds.put(ViewIds.txt_initials, 8);
       sViewsWithIds.put(ViewIds.ll_message, 9);
       sViewsWithIds.put(ViewIds.txt_name, 10);
       sViewsWithIds.put(ViewIds.txt_time, 11);
       sViewsWithIds.put(ViewIds.txt_message, 12);
       sViewsWithIds.put(ViewIds.iv_chat_image, 13);
       sViewsWithIds.put(ViewIds.card_image_attachments, 14);
       sViewsWithIds.put(ViewIds.rv_image_attachments, 15);
       sViewsWithIds.put(ViewIds.rv_files, 16);
       sViewsWithIds.put(ViewIds.flow_reactions, 17);
       sViewsWithIds.put(ViewIds.card_link, 18);
       sViewsWithIds.put(ViewIds.txt_site_title, 19);
       sViewsWithIds.put(ViewIds.iv_link_cover, 20);
       sViewsWithIds.put(ViewIds.txt_site_description, 21);
       sViewsWithIds.put(ViewIds.iv_site_icon, 22);
       sViewsWithIds.put(ViewIds.txt_site_name, 23);
       sViewsWithIds.put(ViewIds.rv_replies_small, 24);
       sViewsWithIds.put(ViewIds.txt_replies, 25);
       sViewsWithIds.put(ViewIds.txt_disable_replies_dot, 26);
       sViewsWithIds.put(ViewIds.txt_disable_replies2, 27);
       sViewsWithIds.put(ViewIds.card_join_now, 28);
       sViewsWithIds.put(ViewIds.txt_disable_replies, 29);
       sViewsWithIds.put(ViewIds.ll_welcome_message, 30);
       sViewsWithIds.put(ViewIds.tv_welcome_title, 31);
       sViewsWithIds.put(ViewIds.btn_notification, 32);
       // Each welcome card and its text view take adjacent slots: 33/34, 35/36, 37/38.
       sViewsWithIds.put(ViewIds.welcome_message_1, 33);
       sViewsWithIds.put(ViewIds.tv_welcome_message_1, 34);
       sViewsWithIds.put(ViewIds.welcome_message_2, 35);
       sViewsWithIds.put(ViewIds.tv_welcome_message_2, 36);
       sViewsWithIds.put(ViewIds.welcome_message_3, 37);
       sViewsWithIds.put(ViewIds.tv_welcome_message_3, 38);
       sViewsWithIds.put(ViewIds.txt_unblock, 39);
       sViewsWithIds.put(ViewIds.ll_welcome, 40);
       sViewsWithIds.put(ViewIds.txt_channel_emoji, 41);
       sViewsWithIds.put(ViewIds.txt_channel_title, 42);
       // rv_onboarding at 43 is the highest slot, so the array needs 44 entries.
       sViewsWithIds.put(ViewIds.rv_onboarding, 43);
   }
    /**
     * Used only to clear the root's tag below; no public field exposes it.
     */
    @NonNull
   private final LinearLayoutCompat mboundView0;

    public MessageItemBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        // 44 slots hold the root plus the 43 ids listed above; null means no included-layout
        // table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 44, null, sViewsWithIds));
    }
    /**
     * Private, and the one shown call is from the public constructor, so the array always comes
     * from mapBindings.
     */
    private MessageItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must match the id's slot in sViewsWithIds; for example, btnNotification takes
        // bindings[32] because btn_notification maps to 32. Argument order follows the
        // MessageItemBinding constructor.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[32]
            , (com.google.android.material.card.MaterialCardView) bindings[14]
            , (com.google.android.material.card.MaterialCardView) bindings[28]
            , (com.google.android.material.card.MaterialCardView) bindings[18]
            , (com.google.android.material.card.MaterialCardView) bindings[6]
            , (com.community.utils.FlowLayout) bindings[17]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[20]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[3]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[9]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[40]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[30]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[16]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[43]
            , (androidx.recyclerview.widget.RecyclerView) bindings[24]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[34]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[36]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[38]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[31]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[41]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[42]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[29]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[27]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[26]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[25]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[39]
            , (com.google.android.material.card.MaterialCardView) bindings[33]
            , (com.google.android.material.card.MaterialCardView) bindings[35]
            , (com.google.android.material.card.MaterialCardView) bindings[37]
            );
        // Slot 0 is the root view itself; the cast requires item_message's root to be a
        // LinearLayoutCompat.
        this.mboundView0 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[0];
        // Clears the root's tag once mapping has finished with it.
        this.mboundView0.setTag(null);
        // Stores this binding on root, which DataBindingUtil.getBinding(root) reads back.
        setRootTag(root);
        // Runs after the mDirtyFlags initializer, because field initializers execute right after
        // super(...) returns; so the -1 start value is replaced by 1 and a rebind is requested.
        markDirty();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate; clearing the flag is the whole rebind.
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means pending: -1 before markDirty first runs, 1 after it.
            return mDirtyFlags != 0;
        }
    }

    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 1;
        }
        // Requested outside the lock, so scheduling never happens while it is held.
        requestRebind();
    }
    // dirty flag
    private  long mDirtyFlags = -1;

    @Override
    public void invalidateAll() {
        // A single flag covers the whole binding, so invalidating everything equals markDirty.
        markDirty();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change never triggers a rebind.
        return false;
    }
}
