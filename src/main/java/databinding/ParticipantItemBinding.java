/*
 * Collects six views of the participant_item layout into typed fields. The static table gives each
 * view id a slot from 1 to 6. mapBindings fills a seven-element array from the tree under root,
 * and the private constructor casts each slot into its field and then tags the root. inflate
 * creates the view tree and binding through DataBindingUtil, while bind wraps an existing view
 * with the default component.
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
 * Binding of the participant_item layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class ParticipantItemBinding extends ViewDataBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots run 1 to 6 in put order and must match the indexes read in the private
        // constructor. The array size 7 is the highest slot plus one.
        sViewsWithIds.put(R.id.name_txt, 1);
        sViewsWithIds.put(R.id.avatar_img, 2);
        sViewsWithIds.put(R.id.display_name_txt, 3);
        sViewsWithIds.put(R.id.toggle, 4);
        sViewsWithIds.put(R.id.speaker, 5);
        sViewsWithIds.put(R.id.cam, 6);
    }

    @NonNull
    public final android.widget.TextView nameTxt;

    @NonNull
    public final android.widget.ImageView avatarImg;

    @NonNull
    public final android.widget.TextView displayNameTxt;

    /**
     * toggle, speaker and cam are typed as plain View. Callers that need widget-specific methods
     * must cast them.
     */
    @NonNull
    public final android.view.View toggle;

    @NonNull
    public final android.view.View speaker;

    @NonNull
    public final android.view.View cam;

    public ParticipantItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Any id missing from the tree leaves its slot null, so the matching field is null despite
        // @NonNull.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private ParticipantItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // The TextView and ImageView casts throw ClassCastException if the view under that id has
        // another type. The View casts below cannot fail for a view that was found.
        this.nameTxt = (android.widget.TextView) bindings[1];
        this.avatarImg = (android.widget.ImageView) bindings[2];
        this.displayNameTxt = (android.widget.TextView) bindings[3];
        this.toggle = (android.view.View) bindings[4];
        this.speaker = (android.view.View) bindings[5];
        this.cam = (android.view.View) bindings[6];
        // Tags the root only after all six fields are set.
        setRootTag(root);
    }

    @NonNull
    public static ParticipantItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.participant_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ParticipantItemBinding bind(@NonNull View view) {
        // No layout check. view should be the root of a participant_item tree.
        return new ParticipantItemBinding(DataBindingUtil.getDefaultComponent(), view);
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
        // The layout declares no variables, so every id is refused with false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
