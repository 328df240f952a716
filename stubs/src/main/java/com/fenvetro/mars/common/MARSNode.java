// Stand-in for a node of the monitoring-and-reporting (MARS) tree.
package com.fenvetro.mars.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named node of the monitoring tree that holds the last value reported to it. Values are kept in
 * memory and can be read back with {@link #getValue()}.
 */
public class MARSNode {
    private static final MARSNode ROOT = new MARSNode(null, "", "");

    private final MARSNode parent;
    private final String name;
    private final String description;
    private final Map<String, MARSNode> children = new ConcurrentHashMap<>();
    private volatile String value = "";

    private MARSNode(MARSNode parent, String name, String description) {
        this.parent = parent;
        this.name = name;
        this.description = description;
    }

    public static MARSNode getRoot() {
        return ROOT;
    }

    /**
     * Returns the child of the given name (a dotted name makes a path), creating it when absent.
     */
    public MARSNode subNode(String name, String description) {
        int dot = name.indexOf('.');
        if (dot >= 0)
            return subNode(name.substring(0, dot), "").subNode(name.substring(dot + 1), description);
        return children.computeIfAbsent(name, n -> new MARSNode(this, n, description));
    }

    public MARSNode subNode(String name) {
        return subNode(name, "");
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIntValue(int value) {
        setValue(String.valueOf(value));
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Removes this node and its children from the tree.
     */
    public void remove() {
        if (parent != null)
            parent.children.remove(name, this);
    }
}
