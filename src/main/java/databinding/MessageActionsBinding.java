/*
 * Holds typed references to nine views of the fragment_message_actions layout. The static table
 * numbers the view ids 1 to 9. mapBindings, given an array size of 10, places each view found
 * under root in its slot. The private constructor casts the slots into the fields in the same
 * order and then tags the root. No variables or binding expressions exist, so the ViewDataBinding
 * overrides are empty or return false.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sebt.courses.R;

/**
 * Binding of the fragment_message_actions layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class MessageActionsBinding extends ViewDataBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers run 1 to 9 in the order of these puts. The size 10 passed to mapBindings
        // must stay one above the highest slot.
        sViewsWithIds.put(R.id.layout_reactions, 1);
        sViewsWithIds.put(R.id.txt_reply_disabled, 2);
        sViewsWithIds.put(R.id.txt_message_options, 3);
        sViewsWithIds.put(R.id.txt_share, 4);
        sViewsWithIds.put(R.id.txt_copy, 5);
        sViewsWithIds.put(R.id.txt_report, 6);
        sViewsWithIds.put(R.id.txt_block, 7);
        sViewsWithIds.put(R.id.txt_reply_in_thread, 8);
        sViewsWithIds.put(R.id.rv_emojis, 9);
    }

    @NonNull
    public final android.view.View layoutReactions;

    /**
     * Although named like text views, txtReplyDisabled through txtBlock are typed as View. Setting
     * text on them needs a cast to the real widget type.
     */
    @NonNull
    public final android.view.View txtReplyDisabled;

    @NonNull
    public final android.view.View txtMessageOptions;

    @NonNull
    public final android.view.View txtShare;

    @NonNull
    public final android.view.View txtCopy;

    @NonNull
    public final android.view.View txtReport;

    @NonNull
    public final android.view.View txtBlock;

    /**
     * The one text field typed as TextView, so setText works without a cast.
     */
    @NonNull
    public final android.widget.TextView txtReplyInThread;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvEmojis;

    public MessageActionsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // If the tree lacks one of these ids, its slot stays null, and the matching field is null
        // despite @NonNull.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    private MessageActionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Casts to View cannot fail for any view found. Only the TextView and RecyclerView casts
        // below can throw ClassCastException.
        this.layoutReactions = (android.view.View) bindings[1];
        this.txtReplyDisabled = (android.view.View) bindings[2];
        this.txtMessageOptions = (android.view.View) bindings[3];
        this.txtShare = (android.view.View) bindings[4];
        this.txtCopy = (android.view.View) bindings[5];
        this.txtReport = (android.view.View) bindings[6];
        this.txtBlock = (android.view.View) bindings[7];
        this.txtReplyInThread = (android.widget.TextView) bindings[8];
        this.rvEmojis = (androidx.recyclerview.widget.RecyclerView) bindings[9];
        // Tags the root last, after all nine fields are assigned.
        setRootTag(root);
    }

    @NonNull
    public static MessageActionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_message_actions, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MessageActionsBinding bind(@NonNull View view) {
        // Wraps view directly. view is expected to be the root of a fragment_message_actions tree.
        return new MessageActionsBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables are declared for this layout, so every variableId is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
