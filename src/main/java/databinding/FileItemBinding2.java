/*
 * Gives code typed handles on thirteen id-bearing views of the file_item2 layout, four held as
 * plain View and the rest as image, text, button and seek bar types. inflate and bind both end in
 * the public constructor, which has mapBindings fill a 14-slot array; the private constructor
 * casts slots 1 to 13 into the fields and tags the root. There are no variables, so the update
 * methods are empty.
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
 * Binding of the file_item2 layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class FileItemBinding2 extends ViewDataBinding {
    /**
     * Slot numbers 1 to 13 must match the indexes the private constructor reads.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image_layout, 1);
        sViewsWithIds.put(R.id.generic_file_layout, 2);
        sViewsWithIds.put(R.id.video_layout, 3);
        sViewsWithIds.put(R.id.extra_layout, 4);
        sViewsWithIds.put(R.id.image_view, 5);
        sViewsWithIds.put(R.id.video_thumbnail, 6);
        // file_icon also appears in FileItemBinding's map, there at slot 1; each class keeps its
        // own map, so the slot numbers need not agree.
        sViewsWithIds.put(R.id.file_icon, 7);
        sViewsWithIds.put(R.id.video_duration, 8);
        sViewsWithIds.put(R.id.file_name_text, 9);
        sViewsWithIds.put(R.id.size_text, 10);
        sViewsWithIds.put(R.id.ib_play_pause, 11);
        sViewsWithIds.put(R.id.txt_audio_duration, 12);
        sViewsWithIds.put(R.id.audio_seekbar, 13);
    }

    /**
     * The four section fields are typed as plain View, so code can show or hide them but needs a
     * cast for anything more specific.
     */
    @NonNull
    public final android.view.View imageLayout;

    @NonNull
    public final android.view.View genericFileLayout;

    @NonNull
    public final android.view.View videoLayout;

    @NonNull
    public final android.view.View extraLayout;

    @NonNull
    public final android.widget.ImageView imageView;

    @NonNull
    public final android.widget.ImageView videoThumbnail;

    @NonNull
    public final android.widget.ImageView fileIcon;

    @NonNull
    public final android.widget.TextView videoDuration;

    @NonNull
    public final android.widget.TextView fileNameText;

    @NonNull
    public final android.widget.TextView sizeText;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton ibPlayPause;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView txtAudioDuration;

    @NonNull
    public final androidx.appcompat.widget.AppCompatSeekBar audioSeekbar;

    public FileItemBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots cover indexes 0 to 13, with audio_seekbar at 13 the highest.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    private FileItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passing 0 tells the base class no observable fields are tracked.
        super(bindingComponent, root, 0);
        this.imageLayout = (android.view.View) bindings[1];
        this.genericFileLayout = (android.view.View) bindings[2];
        this.videoLayout = (android.view.View) bindings[3];
        this.extraLayout = (android.view.View) bindings[4];
        this.imageView = (android.widget.ImageView) bindings[5];
        this.videoThumbnail = (android.widget.ImageView) bindings[6];
        this.fileIcon = (android.widget.ImageView) bindings[7];
        this.videoDuration = (android.widget.TextView) bindings[8];
        this.fileNameText = (android.widget.TextView) bindings[9];
        this.sizeText = (android.widget.TextView) bindings[10];
        // These three slots are cast to appcompat widget classes, so the view under each id must
        // be an instance of that class or construction throws ClassCastException.
        this.ibPlayPause = (androidx.appcompat.widget.AppCompatImageButton) bindings[11];
        this.txtAudioDuration = (androidx.appcompat.widget.AppCompatTextView) bindings[12];
        this.audioSeekbar = (androidx.appcompat.widget.AppCompatSeekBar) bindings[13];
        // Tags the root so the binding can be fetched from the view later.
        setRootTag(root);
    }

    @NonNull
    public static FileItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates file_item2; attachToRoot and a null root behave as with LayoutInflater.
        return DataBindingUtil.inflate(inflater, R.layout.file_item2, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FileItemBinding2 bind(@NonNull View view) {
        return new FileItemBinding2(DataBindingUtil.getDefaultComponent(), view);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays false, as nothing can become dirty.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Rejects every variable id by returning false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
