// Stand-in for the config-encoder library's expression that remembers the bean property it came from.
package com.fenvetro.evolution.utils.configencoder;

import java.beans.Expression;

/**
 * An {@link Expression} read from a stored config. When it was written as a bean property access
 * ({@code property="chartType"}), {@link #getProperty()} gives that property name, else null.
 */
public class MExpression extends Expression {

    private final Object property;

    public MExpression(Object target, String methodName, Object[] arguments, Object property) {
        super(target, methodName, arguments);
        this.property = property;
    }

    public Object getProperty() {
        return property;
    }
}
