/*
 * Gives code typed handles on the five id-bearing views of the channel member dialog. inflate and
 * bind both end in the public constructor, where mapBindings fills a 6-slot array; the private
 * constructor casts slots 1 to 5 into the fields and tags the root. No variables exist, so the
 * update methods do nothing.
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
 * Binding of the dialog_channel_member layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class DialogChannelMemberBinding extends ViewDataBinding {
    /**
     * Slot numbers run 1 to 5 and must stay in step with the reads in the private constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_avatar, 1);
        sViewsWithIds.put(R.id.tv_name, 2);
        sViewsWithIds.put(R.id.tv_headline, 3);
        sViewsWithIds.put(R.id.iv_close, 4);
        sViewsWithIds.put(R.id.tv_joined, 5);
    }

    @NonNull
    public final android.widget.ImageView ivAvatar;

    @NonNull
    public final android.widget.TextView tvName;

    @NonNull
    public final android.widget.TextView tvHeadline;

    @NonNull
    public final android.widget.ImageView ivClose;

    @NonNull
    public final android.widget.TextView tvJoined;

    public DialogChannelMemberBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots hold indexes 0 to 5; the highest mapped slot, 5 for tv_joined, is the last one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private DialogChannelMemberBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields, matching onFieldChange always returning false.
        super(bindingComponent, root, 0);
        this.ivAvatar = (android.widget.ImageView) bindings[1];
        this.tvName = (android.widget.TextView) bindings[2];
        this.tvHeadline = (android.widget.TextView) bindings[3];
        // iv_close is read as an ImageView; a different view class under that id throws
        // ClassCastException here.
        this.ivClose = (android.widget.ImageView) bindings[4];
        this.tvJoined = (android.widget.TextView) bindings[5];
        setRootTag(root);
    }

    @NonNull
    public static DialogChannelMemberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false the view is returned unattached, for the caller to add.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_channel_member, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogChannelMemberBinding bind(@NonNull View view) {
        return new DialogChannelMemberBinding(DataBindingUtil.getDefaultComponent(), view);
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
        // No variables exist, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
