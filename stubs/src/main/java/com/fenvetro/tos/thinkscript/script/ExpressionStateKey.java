// Stand-in for the key of the state of an expression in the parse events of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

/**
 * The key of a declaration's expression, under which its value is kept.
 */
public class ExpressionStateKey extends ActionKeyImpl {
    public ExpressionStateKey(ActionKey parent) {
        super(parent, "EXPRESSION_STATE");
    }
}
