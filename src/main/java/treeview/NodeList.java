package treeview;

import java.util.List;

/** A tree of node ids: its top-level nodes, each node's level and children, and which are open. */
public interface NodeList<T> {

    /** Adds a top-level node. */
    void add(T id);

    int getLevel(T id);

    boolean hasChildren(T id);

    boolean isExpanded(T id);

    /** Opens a closed node, closes an open one. */
    void toggle(T id);

    /** The nodes shown: the top-level ones, each followed by the shown nodes under it when open. */
    List<T> getVisibleNodes();
}
