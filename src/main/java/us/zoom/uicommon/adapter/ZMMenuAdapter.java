package us.zoom.uicommon.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The rows of a menu dialog; each row shows its item's label (toString). */
public class ZMMenuAdapter<T> extends ArrayAdapter<T> {
    /** showIcon: rows with icons; the menus here have none. */
    public ZMMenuAdapter(Context context, boolean showIcon) {
        super(context, android.R.layout.simple_list_item_1);
    }
}
