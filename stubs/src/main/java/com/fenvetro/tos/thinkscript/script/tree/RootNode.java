// Stand-in for the root of the tree of a parse of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script.tree;

/**
 * The root of a tree: the statements of a script are its children.
 */
public class RootNode extends TreeNode {
    public RootNode() {
        super(null, null);
    }
}
