/*
 * Collects six views of the members_item layout into typed public fields. The static table gives
 * each view id a slot from 1 to 6. mapBindings fills a seven-element array from the tree under
 * root, and the private constructor casts each slot into its field before tagging the root.
 * Because there are no variables or expressions, executeBindings, invalidateAll and the other
 * overrides have no work to do.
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
 * Binding of the members_item layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class MembersItemBinding extends ViewDataBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots follow the order of these puts, 1 through 6, and must match the indexes cast in
        // the private constructor. The size 7 passed to mapBindings is the highest slot plus one.
        sViewsWithIds.put(R.id.notify_text, 1);
        sViewsWithIds.put(R.id.name_text, 2);
        sViewsWithIds.put(R.id.initials_text, 3);
        sViewsWithIds.put(R.id.highlight_view, 4);
        sViewsWithIds.put(R.id.avatar_container, 5);
        sViewsWithIds.put(R.id.avatar_image, 6);
    }

    @NonNull
    public final android.widget.TextView notifyText;

    @NonNull
    public final android.widget.TextView nameText;

    @NonNull
    public final android.widget.TextView initialsText;

    /**
     * highlightView and avatarContainer are typed as plain View, so only View methods are
     * available on them without a cast.
     */
    @NonNull
    public final android.view.View highlightView;

    @NonNull
    public final android.view.View avatarContainer;

    @NonNull
    public final android.widget.ImageView avatarImage;

    public MembersItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private MembersItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast assumes the view under that id has the field's type. A TextView under
        // notify_text passes, but an ImageView there would throw ClassCastException.
        this.notifyText = (android.widget.TextView) bindings[1];
        this.nameText = (android.widget.TextView) bindings[2];
        this.initialsText = (android.widget.TextView) bindings[3];
        this.highlightView = (android.view.View) bindings[4];
        this.avatarContainer = (android.view.View) bindings[5];
        this.avatarImage = (android.widget.ImageView) bindings[6];
        // Runs after every field is set, so the root is tagged only once the binding is complete.
        setRootTag(root);
    }

    @NonNull
    public static MembersItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.members_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MembersItemBinding bind(@NonNull View view) {
        // No layout check. A view missing some of these ids leaves those fields null even though
        // they are marked @NonNull.
        return new MembersItemBinding(DataBindingUtil.getDefaultComponent(), view);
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
