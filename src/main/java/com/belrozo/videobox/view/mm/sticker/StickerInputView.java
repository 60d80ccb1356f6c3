package com.belrozo.videobox.view.mm.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The panel of GIFs and stickers under a chat input. */
public class StickerInputView extends LinearLayout {
    private final List<String> gifIds = new ArrayList<>();
    private final TextView label;
    private boolean inputVisible = true;

    public StickerInputView(Context context) {
        this(context, null);
    }

    public StickerInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        addView(label);
    }

    public boolean hasStickers() {
        return !gifIds.isEmpty();
    }

    /** Shows the GIFs of the given ids (trending ones for a chat). */
    public void setGifs(int type, String query, List<String> ids, String next, String sessionId) {
        gifIds.clear();
        if (ids != null) {
            gifIds.addAll(ids);
        }
        label.setText(gifIds.isEmpty() ? "" : String.valueOf(gifIds.size()));
    }

    /** Whether the panel's own text input shows. */
    public void setInputVisible(boolean visible) {
        inputVisible = visible;
    }

    public boolean isInputVisible() {
        return inputVisible;
    }
}
