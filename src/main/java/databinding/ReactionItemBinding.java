/*
 * Gives typed access to the five views with ids in the reaction_item layout, with no bound
 * variables. Both inflate and bind end in the public constructor. There, mapBindings walks the
 * view tree once and puts each view whose id is in sViewsWithIds into its slot of a six-element
 * array. The private constructor then casts those slots into the final fields and tags the root
 * with this binding. Every data-binding hook does nothing, because the layout has nothing to bind.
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
 * Binding of the reaction_item layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class ReactionItemBinding extends ViewDataBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the bindings array. The numbers start at 1, and this
        // class never reads slot 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.author_layout, 1);
        sViewsWithIds.put(R.id.avatar_image, 2);
        sViewsWithIds.put(R.id.avatar_initials, 3);
        sViewsWithIds.put(R.id.reaction_text, 4);
        sViewsWithIds.put(R.id.name_text, 5);
    }

    @NonNull
    public final android.view.View authorLayout;

    @NonNull
    public final android.widget.ImageView avatarImage;

    @NonNull
    public final android.widget.TextView avatarInitials;

    @NonNull
    public final android.widget.TextView reactionText;

    @NonNull
    public final android.widget.TextView nameText;

    public ReactionItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the slot count, one more than the highest slot in sViewsWithIds. A smaller count
        // would put bindings[5] out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private ReactionItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields this binding watches, which is why
        // onFieldChange never has anything to react to.
        super(bindingComponent, root, 0);
        // Each cast expects the view with that id to have the field's class. A view of another
        // class fails here with ClassCastException.
        this.authorLayout = (android.view.View) bindings[1];
        this.avatarImage = (android.widget.ImageView) bindings[2];
        this.avatarInitials = (android.widget.TextView) bindings[3];
        this.reactionText = (android.widget.TextView) bindings[4];
        this.nameText = (android.widget.TextView) bindings[5];
        setRootTag(root);
    }

    @NonNull
    public static ReactionItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil inflates reaction_item and returns the binding it builds for that
        // layout. attachToRoot decides whether the new view is also added to root.
        return DataBindingUtil.inflate(inflater, R.layout.reaction_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ReactionItemBinding bind(@NonNull View view) {
        // Wraps a view inflated elsewhere. The view must already be a reaction_item tree, because
        // the fields are found by id.
        return new ReactionItemBinding(DataBindingUtil.getDefaultComponent(), view);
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

    /**
     * Returns false for every id, telling the caller the layout has no variable of that id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
