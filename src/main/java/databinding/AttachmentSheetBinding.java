/*
 * Gives code typed handles on the sheet's RecyclerView and text view. Through inflate or bind, the
 * public constructor has mapBindings search the tree for rv_recent_media and btn_text and put them
 * in a 3-slot array, whose slots 1 and 2 become the fields; the root is then tagged and, with no
 * variables, the update methods stay empty.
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
 * Binding of the sheet_attachment layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class AttachmentSheetBinding extends ViewDataBinding {
    /**
     * Slot 0 is left unmapped; the constructor reads only slots 1 and 2.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rv_recent_media, 1);
        sViewsWithIds.put(R.id.btn_text, 2);
    }

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvRecentMedia;

    @NonNull
    public final android.widget.TextView btnText;

    public AttachmentSheetBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private AttachmentSheetBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // The RecyclerView cast fails at construction if another view class sits under that id.
        this.rvRecentMedia = (androidx.recyclerview.widget.RecyclerView) bindings[1];
        this.btnText = (android.widget.TextView) bindings[2];
        // Tagging the root lets the binding be recovered from the view later.
        setRootTag(root);
    }

    @NonNull
    public static AttachmentSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.sheet_attachment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AttachmentSheetBinding bind(@NonNull View view) {
        return new AttachmentSheetBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    /**
     * No expressions to evaluate, so executing bindings does nothing.
     */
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
