package us.zoom.proguard;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The rows of a context menu; each row shows its item's label (toString). */
public class ContextMenuAdapter<T> extends ArrayAdapter<T> {
    public ContextMenuAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }
}
