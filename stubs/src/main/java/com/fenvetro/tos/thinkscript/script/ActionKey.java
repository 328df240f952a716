// Stand-in for the identity of a construct in the parse events of the thinkScript engine.
package com.fenvetro.tos.thinkscript.script;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Names one construct of a parse (a statement, a call, an operand) so that its events can be matched; keys nest.
 */
public interface ActionKey {
    /** The types of the keys of the first operand of an operation. */
    Set<String> EXPR_FIRST_PART = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("EXPR_FIRST")));
    /** The types of the keys of the second operand of an operation. */
    Set<String> EXPR_SECOND_PART = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("EXPR_SECOND")));

    /** The key of the enclosing construct, or null. */
    ActionKey getParent();

    /** The kind of construct, e.g. <code>FUNCTION_CALL</code>, <code>EXPR_FIRST</code>. */
    String getType();
}
