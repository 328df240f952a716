// Stand-in for a node of the tree of a parse of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script.tree;

import com.fenvetro.tos.thinkscript.script.IContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A construct of a parse with its action and the constructs inside it.
 */
public class TreeNode {
    public final IContext.Action action;
    public final TreeNode parent;
    public final List<TreeNode> children = new ArrayList<>();

    public TreeNode(IContext.Action action, TreeNode parent) {
        this.action = action;
        this.parent = parent;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    /** Puts the nodes in the place of the child, in order. */
    public void replaceChild(TreeNode child, Collection<? extends TreeNode> replacement) {
        int index = children.indexOf(child);
        if (index < 0)
            throw new IllegalArgumentException("Not a child: " + child);
        children.remove(index);
        children.addAll(index, replacement);
    }

    @Override
    public String toString() {
        return action + children.toString();
    }
}
