package treeview;

import java.util.ArrayList;

/** Builds a tree into a NodeArrayList: nodes at a level, children under their parent. */
public class NodeManager<T> {
    private final NodeArrayList<T> nodes;

    public NodeManager(NodeArrayList<T> nodes) {
        this.nodes = nodes;
    }

    public void addNode(T id, int level) {
        nodes.levels.put(id, level);
    }

    public void addChild(T parent, T child) {
        nodes.children.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
        nodes.levels.put(child, nodes.getLevel(parent) + 1);
    }
}
