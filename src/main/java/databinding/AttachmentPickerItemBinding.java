/*
 * Gives code typed handles on the two image views of one picker item. inflate and bind both reach
 * the public constructor, where mapBindings fills a 3-slot array that the private constructor
 * reads at slots 1 and 2 before tagging the root; with no variables, the update methods are empty.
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
 * Binding of the attachment_picker_item layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class AttachmentPickerItemBinding extends ViewDataBinding {
    /**
     * Slot numbers here must match the indexes read in the private constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.media_img, 1);
        sViewsWithIds.put(R.id.tick_img, 2);
    }

    @NonNull
    public final android.widget.ImageView mediaImg;

    @NonNull
    public final android.widget.ImageView tickImg;

    public AttachmentPickerItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots cover indexes 0 to 2, enough for the highest mapped slot, 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private AttachmentPickerItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mediaImg = (android.widget.ImageView) bindings[1];
        this.tickImg = (android.widget.ImageView) bindings[2];
        // Lets DataBindingUtil find this binding from its root view later.
        setRootTag(root);
    }

    @NonNull
    public static AttachmentPickerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passing attachToRoot true adds the inflated view to root, as LayoutInflater does.
        return DataBindingUtil.inflate(inflater, R.layout.attachment_picker_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AttachmentPickerItemBinding bind(@NonNull View view) {
        return new AttachmentPickerItemBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing can become pending, since there are no variables.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable id is recognised, so false is returned for each.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
