// Stand-in for the config-encoder library's hook that evaluates each decoded expression.
package com.fenvetro.evolution.utils.configencoder;

import java.beans.Expression;

/**
 * Evaluates one statement or expression read by {@link ConfigDecoder}. The decoder hands every
 * call, setters included, as an {@link MExpression}; an implementation may evaluate it, change its
 * arguments first, or return another value instead.
 */
public interface ValueResolver {

    Object getValue(Expression exp) throws Exception;
}
