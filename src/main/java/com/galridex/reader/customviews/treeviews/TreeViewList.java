package com.galridex.reader.customviews.treeviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import adapters.TocAdapter;

/** A list of a tree's shown nodes; when collapsible, a tap on a node opens or closes it. */
public class TreeViewList extends ListView {

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCollapsible(boolean collapsible) {
        setOnItemClickListener(collapsible ? (parent, view, position, id) -> ((TocAdapter) getAdapter()).toggle(position) : null);
    }
}
