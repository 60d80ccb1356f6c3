/*
 * Gives code typed handles on the views of one attachment row. Both inflate and bind end in the
 * public constructor, which has mapBindings walk the view tree into a 16-slot array; the private
 * constructor then casts slots 1 to 15 into the fields and tags the root. The layout declares no
 * variables and no observed fields, so the update methods below do nothing and report nothing
 * pending.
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
 * Binding of the attachment_item layout, in the form data binding generates: one final field per view
 * with an id, filled from the slots that mapBindings finds.
 */
public class AttachmentItemBinding extends ViewDataBinding {
    /**
     * Maps each view id to the slot mapBindings fills for it; slots run 1 to 15, and slot 0 is
     * never read here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Filled once when the class loads, and every constructor call reads the same map.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.media_lyt, 1);
        sViewsWithIds.put(R.id.video_play, 2);
        sViewsWithIds.put(R.id.audio_wave_lyt, 3);
        sViewsWithIds.put(R.id.document_wrapper, 4);
        sViewsWithIds.put(R.id.remove_btn, 5);
        sViewsWithIds.put(R.id.add_attachment_btn, 6);
        sViewsWithIds.put(R.id.duration_txt, 7);
        sViewsWithIds.put(R.id.title_txt, 8);
        sViewsWithIds.put(R.id.size_txt, 9);
        sViewsWithIds.put(R.id.txt_audio_duration, 10);
        sViewsWithIds.put(R.id.iv_image, 11);
        sViewsWithIds.put(R.id.icon_img, 12);
        sViewsWithIds.put(R.id.progress_bar, 13);
        sViewsWithIds.put(R.id.audio_seekbar, 14);
        sViewsWithIds.put(R.id.ib_play_pause, 15);
    }

    @NonNull
    public final android.view.View mediaLyt;

    @NonNull
    public final android.view.View videoPlay;

    @NonNull
    public final android.view.View audioWaveLyt;

    @NonNull
    public final android.view.View documentWrapper;

    @NonNull
    public final android.view.View removeBtn;

    @NonNull
    public final android.view.View addAttachmentBtn;

    @NonNull
    public final android.widget.TextView durationTxt;

    @NonNull
    public final android.widget.TextView titleTxt;

    @NonNull
    public final android.widget.TextView sizeTxt;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView txtAudioDuration;

    @NonNull
    public final android.widget.ImageView ivImage;

    @NonNull
    public final android.widget.ImageView iconImg;

    @NonNull
    public final android.widget.ProgressBar progressBar;

    @NonNull
    public final androidx.appcompat.widget.AppCompatSeekBar audioSeekbar;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageButton ibPlayPause;

    public AttachmentItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 16 slots, one more than the highest mapped slot, so index 15 fits:
        // ib_play_pause maps to 15 and its view lands in bindings[15]. The null argument passes no
        // included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, null, sViewsWithIds));
    }

    private AttachmentItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 passed up says no observable fields are tracked, which is why onFieldChange never
        // has work.
        super(bindingComponent, root, 0);
        // Each cast must match the class of the view found under that id, or construction throws
        // ClassCastException.
        this.mediaLyt = (android.view.View) bindings[1];
        this.videoPlay = (android.view.View) bindings[2];
        this.audioWaveLyt = (android.view.View) bindings[3];
        this.documentWrapper = (android.view.View) bindings[4];
        this.removeBtn = (android.view.View) bindings[5];
        this.addAttachmentBtn = (android.view.View) bindings[6];
        this.durationTxt = (android.widget.TextView) bindings[7];
        this.titleTxt = (android.widget.TextView) bindings[8];
        this.sizeTxt = (android.widget.TextView) bindings[9];
        this.txtAudioDuration = (androidx.appcompat.widget.AppCompatTextView) bindings[10];
        this.ivImage = (android.widget.ImageView) bindings[11];
        this.iconImg = (android.widget.ImageView) bindings[12];
        this.progressBar = (android.widget.ProgressBar) bindings[13];
        this.audioSeekbar = (androidx.appcompat.widget.AppCompatSeekBar) bindings[14];
        this.ibPlayPause = (androidx.appcompat.widget.AppCompatImageButton) bindings[15];
        // Tags the root with this binding so DataBindingUtil.getBinding on the root later returns
        // it.
        setRootTag(root);
    }

    @NonNull
    public static AttachmentItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflates attachment_item and returns its binding; attachToRoot behaves as in
        // LayoutInflater, and a null root gives the view no parent.
        return DataBindingUtil.inflate(inflater, R.layout.attachment_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AttachmentItemBinding bind(@NonNull View view) {
        // Binds a view that is already inflated, going straight to the constructor instead of
        // inflating.
        return new AttachmentItemBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    /**
     * No variables or expressions exist, so there is nothing to write to the views.
     */
    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // False every time, since no binding ever becomes dirty.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, telling the caller the variable was not accepted.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever handled.
        return false;
    }
}
