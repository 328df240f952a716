// Stand-in for the config-encoder library's plain expression evaluator.
package com.fenvetro.evolution.utils.configencoder;

import java.beans.Expression;

/**
 * Evaluates the expression as it is, by reflection.
 */
public class SimpleValueResolver implements ValueResolver {

    @Override
    public Object getValue(Expression exp) throws Exception {
        return exp.getValue();
    }
}
