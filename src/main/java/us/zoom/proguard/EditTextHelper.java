package us.zoom.proguard;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public final class EditTextHelper {
    private EditTextHelper() {
    }

    /** A one-line name field whose keyboard action is Done. */
    public static void setupInput(EditText editText) {
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
}
