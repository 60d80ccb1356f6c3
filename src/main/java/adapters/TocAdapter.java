/*
 * Lists the visible entries of a NodeList of ids as indented TextViews, reading each row's text
 * from the labels map. toggle expands or collapses the entry at a shown position and refetches the
 * visible list. Positions therefore always index the latest visible snapshot, which getCount,
 * getItem and getView share.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import treeview.NodeList;

/**
 * A book's table of contents as a tree: each shown entry indented by its level, with a marker
 * on entries that have sub-entries. Labels are "id#label"; the label part is shown.
 */
public class TocAdapter extends BaseAdapter {
    private final Activity activity;
    private final NodeList<Long> nodes;
    private final HashMap<Long, String> labels;
    private List<Long> visible;

    public TocAdapter(Activity activity, NodeList<Long> nodes, int depth, HashMap<Long, String> labels) {
        this.activity = activity;
        this.nodes = nodes;
        this.labels = labels;
        // A snapshot of the shown ids. It is refreshed only in toggle, so any other change to the
        // tree is not seen until the next toggle.
        visible = nodes.getVisibleNodes();
    }

    public void toggle(int position) {
        // The id is taken from the old snapshot before refreshing, because the position refers to
        // the list last shown.
        nodes.toggle(visible.get(position));
        visible = nodes.getVisibleNodes();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Long getItem(int position) {
        return visible.get(position);
    }

    @Override
    public long getItemId(int position) {
        return visible.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; only a missing one gets a new TextView.
        TextView row = convertView == null ? new TextView(activity) : (TextView) convertView;
        long id = visible.get(position);
        float density = activity.getResources().getDisplayMetrics().density;
        // Left padding grows by 24dp per level from 16dp, so a level-2 entry starts at 64dp.
        row.setPadding((int) ((16 + 24 * nodes.getLevel(id)) * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
        String label = labels.get(id);
        String marker = nodes.hasChildren(id) ? (nodes.isExpanded(id) ? "▾ " : "▸ ") : "";
        // The text after the first "#" is shown: "12#Intro" shows "Intro". A label without "#"
        // shows whole, since indexOf returns -1.
        row.setText(marker + label.substring(label.indexOf('#') + 1));
        return row;
    }
}
