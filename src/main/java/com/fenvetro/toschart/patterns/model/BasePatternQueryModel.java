package com.fenvetro.toschart.patterns.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Query model containing information about the pattern name and its parameters
 *
 * @param <B> pattern type
 * @param <P> pattern parameters type
 * @param <N> pattern name type
 */
public abstract class BasePatternQueryModel<B extends BasePattern, P extends AnyPatternParameters<B>, N extends AnyPatternName>
        implements Serializable {

    private static final long serialVersionUID = 0L;

    protected final P parameters;
    protected final N patternName;

    /**
     * Package-private. Both arguments are required and a null one throws NullPointerException with
     * the given message.
     */
    BasePatternQueryModel(final N patternName, final P parameters) {
        this.patternName = Objects.requireNonNull(patternName, "Name can't be null");
        this.parameters = Objects.requireNonNull(parameters, "Pattern parameters can't be null");
    }

    public N getPatternName() {
        return patternName;
    }

    public P getParameters() {
        return parameters;
    }

    /**
     * Checks the compatibility of a pattern with the given model parameters
     */
    public boolean isPatternMatch(final B pattern) {
        // Names are compared by reference, and the parameters are consulted only when the pattern
        // reports this exact name instance.
        return pattern.getPatternType() == patternName && parameters.isPatternMatch(pattern);
    }
}
