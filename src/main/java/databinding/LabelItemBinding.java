/*
 * Gives code a typed handle on the single label text view of a label row. inflate and bind end in
 * the public constructor, which has mapBindings fill a 2-slot array; the private constructor reads
 * slot 1 into label and tags the root. No variables exist, so the update methods do nothing.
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
 * Binding of the label_item layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class LabelItemBinding extends ViewDataBinding {
    /**
     * Maps the one id to slot 1; slot 0 stays unread.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.label, 1);
    }

    @NonNull
    public final android.widget.TextView label;

    public LabelItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 is one more than the highest slot, 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private LabelItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Throws ClassCastException if the label view is not a TextView.
        this.label = (android.widget.TextView) bindings[1];
        setRootTag(root);
    }

    @NonNull
    public static LabelItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.label_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LabelItemBinding bind(@NonNull View view) {
        // Binds an existing view without inflating it.
        return new LabelItemBinding(DataBindingUtil.getDefaultComponent(), view);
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
        // Every variable id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
