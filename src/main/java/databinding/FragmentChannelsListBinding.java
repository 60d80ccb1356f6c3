/*
 * Wraps the channels list fragment's root view with no view fields and no variables. inflate and
 * bind both reach the public constructor, which still runs mapBindings with an empty id map and a
 * single slot; the private constructor then ignores the array and tags the root, and the update
 * methods do nothing.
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
 * Binding of the fragment_channels_list layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class FragmentChannelsListBinding extends ViewDataBinding {
    /**
     * Left empty, so mapBindings maps no ids to slots.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
    }

    public FragmentChannelsListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot holds only index 0, which the private constructor never reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }

    private FragmentChannelsListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // The only work done with the root is tagging it, so DataBindingUtil can return this
        // binding from the view.
        setRootTag(root);
    }

    @NonNull
    public static FragmentChannelsListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_channels_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentChannelsListBinding bind(@NonNull View view) {
        return new FragmentChannelsListBinding(DataBindingUtil.getDefaultComponent(), view);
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
