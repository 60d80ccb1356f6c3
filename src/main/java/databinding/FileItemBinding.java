/*
 * Gives code typed handles on the four id-bearing views of a file row. The public constructor,
 * reached from inflate or bind, has mapBindings fill a 5-slot array, and the private constructor
 * casts slots 1 to 4 into fields before tagging the root. With no variables, the update methods
 * report and do nothing.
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
 * Binding of the file_item layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class FileItemBinding extends ViewDataBinding {
    /**
     * Slots start at 1; slot 0 is never read by this class.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.file_icon, 1);
        sViewsWithIds.put(R.id.file_preview, 2);
        sViewsWithIds.put(R.id.file_size, 3);
        sViewsWithIds.put(R.id.file_name, 4);
    }

    @NonNull
    public final android.widget.ImageView fileIcon;

    @NonNull
    public final android.widget.ImageView filePreview;

    @NonNull
    public final android.widget.TextView fileSize;

    @NonNull
    public final android.widget.TextView fileName;

    public FileItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots are one more than the highest mapped slot, 4, so file_name at index 4 fits.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private FileItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Fields take their view by slot number, so changing the map without the reads mixes up
        // fields or throws ClassCastException.
        this.fileIcon = (android.widget.ImageView) bindings[1];
        this.filePreview = (android.widget.ImageView) bindings[2];
        this.fileSize = (android.widget.TextView) bindings[3];
        this.fileName = (android.widget.TextView) bindings[4];
        setRootTag(root);
    }

    @NonNull
    public static FileItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.file_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FileItemBinding bind(@NonNull View view) {
        // Binds an existing view rather than inflating one.
        return new FileItemBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // No bindings ever wait to run.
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
        // No fields are observed, so changes are never handled.
        return false;
    }
}
