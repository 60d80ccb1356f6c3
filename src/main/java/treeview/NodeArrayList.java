/*
 * Holds a tree of node ids: top-level ids in the order added, a level and a child list per id, and
 * the set of open ids. NodeManager fills the levels and children maps directly, which is why they
 * are package-visible; getVisibleNodes walks the roots depth-first and goes into open nodes only.
 */
package treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A NodeList kept in lists and maps; NodeManager gives it levels and children. */
public class NodeArrayList<T> implements NodeList<T> {
    private final List<T> roots = new ArrayList<>();
    final Map<T, Integer> levels = new HashMap<>();
    final Map<T, List<T>> children = new HashMap<>();
    private final Set<T> expanded = new HashSet<>();

    @Override
    public void add(T id) {
        roots.add(id);
    }

    @Override
    public int getLevel(T id) {
        Integer level = levels.get(id);
        // An id never given a level reads as 0, so a root added only through add counts as top
        // level.
        return level == null ? 0 : level;
    }

    @Override
    public boolean hasChildren(T id) {
        return children.containsKey(id);
    }

    @Override
    public boolean isExpanded(T id) {
        return expanded.contains(id);
    }

    @Override
    public void toggle(T id) {
        // remove returns false when the id was not open, so this one lookup decides between
        // opening and closing.
        if (!expanded.remove(id)) {
            expanded.add(id);
        }
    }

    @Override
    public List<T> getVisibleNodes() {
        List<T> visible = new ArrayList<>();
        for (T root : roots) {
            addVisible(root, visible);
        }
        return visible;
    }

    private void addVisible(T id, List<T> visible) {
        visible.add(id);
        // A closed node hides its whole subtree; open nodes below it keep their state and show
        // again once it reopens.
        if (isExpanded(id) && hasChildren(id)) {
            for (T child : children.get(id)) {
                addVisible(child, visible);
            }
        }
    }
}
