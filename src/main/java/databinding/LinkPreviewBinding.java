/*
 * Wraps the root view of the link loading layout with no view fields and no variables. inflate and
 * bind both reach the public constructor, which runs mapBindings with an empty id map into a
 * single slot that the private constructor ignores before tagging the root; the update methods do
 * nothing.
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
 * Binding of the layout_link_loading layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class LinkPreviewBinding extends ViewDataBinding {
    /**
     * No ids are mapped, so no view fields exist.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
    }

    public LinkPreviewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The one slot is index 0, and nothing reads it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }

    private LinkPreviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    @NonNull
    public static LinkPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates layout_link_loading; attachToRoot works as with LayoutInflater.
        return DataBindingUtil.inflate(inflater, R.layout.layout_link_loading, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LinkPreviewBinding bind(@NonNull View view) {
        return new LinkPreviewBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // False always, since nothing can become pending.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
