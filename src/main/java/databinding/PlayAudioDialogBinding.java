/*
 * Gives typed access to the three views of the dialog_play_audio layout: a seek bar, a duration
 * text and a play button. The static table maps their view ids to slots 1 to 3. The public
 * constructor has mapBindings fill a four-element array, and the private constructor casts each
 * slot into its field and tags the root. bind builds the binding on a view that already exists,
 * while inflate creates both through DataBindingUtil.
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
 * Binding of the dialog_play_audio layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class PlayAudioDialogBinding extends ViewDataBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Put order sets the slot numbers, which must match the bindings indexes read in the
        // private constructor.
        sViewsWithIds.put(R.id.seek_bar, 1);
        sViewsWithIds.put(R.id.duration_text, 2);
        sViewsWithIds.put(R.id.play_button, 3);
    }

    @NonNull
    public final android.widget.SeekBar seekBar;

    @NonNull
    public final android.widget.TextView durationText;

    /**
     * playButton is typed as ImageView, so the layout must hold an ImageView or a subclass under
     * play_button, or the cast throws.
     */
    @NonNull
    public final android.widget.ImageView playButton;

    public PlayAudioDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 4 is the highest slot, 3, plus one. A missing id leaves its slot and field
        // null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private PlayAudioDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.seekBar = (android.widget.SeekBar) bindings[1];
        this.durationText = (android.widget.TextView) bindings[2];
        this.playButton = (android.widget.ImageView) bindings[3];
        // Tags the root last, once all three fields are set.
        setRootTag(root);
    }

    @NonNull
    public static PlayAudioDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.dialog_play_audio, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PlayAudioDialogBinding bind(@NonNull View view) {
        // No layout check. view should be the root of a dialog_play_audio tree.
        return new PlayAudioDialogBinding(DataBindingUtil.getDefaultComponent(), view);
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
        // The layout has no variables, so setVariable always reports the id as unknown.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
