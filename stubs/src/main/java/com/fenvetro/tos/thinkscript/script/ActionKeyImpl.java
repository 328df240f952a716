// Stand-in for the identity of a construct in the parse events of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import java.util.function.Predicate;

/**
 * A key with its kind and enclosing key; keys are compared by identity.
 */
public class ActionKeyImpl implements ActionKey {
    /** Accepts the keys of function calls. */
    public static final Predicate<ActionKey> FUNCTION_CALL_KEY = key -> key != null && "FUNCTION_CALL".equals(key.getType());

    private final ActionKey parent;
    private final String type;

    public ActionKeyImpl(ActionKey parent, String type) {
        this.parent = parent;
        this.type = type;
    }

    @Override
    public ActionKey getParent() {
        return parent;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return type;
    }
}
