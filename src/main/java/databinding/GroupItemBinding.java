/*
 * Wraps a group row's root view with no view fields and no variables; bind calls the constructor
 * directly, which skips mapBindings, registers 0 observed fields and tags the root, so every
 * update method is a no-op.
 */
package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a group row of an expandable list, in the form data binding generates; its callers use
 * only the root view.
 */
public class GroupItemBinding extends ViewDataBinding {

    public GroupItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Tagging the root lets the binding be found again from the view.
        setRootTag(root);
    }

    @NonNull
    public static GroupItemBinding bind(@NonNull View view) {
        return new GroupItemBinding(DataBindingUtil.getDefaultComponent(), view);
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
        // Returns false as no variables exist.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
