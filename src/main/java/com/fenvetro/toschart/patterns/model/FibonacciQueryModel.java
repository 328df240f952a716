package com.fenvetro.toschart.patterns.model;

import java.util.Objects;

/**
 * Query of Fibonacci patterns: a pattern name and the parameters that a found pattern must match.
 * Equal queries (same name and parameters) are one subscription.
 */
public class FibonacciQueryModel
        extends BasePatternQueryModel<FibonacciPattern, FibonacciPatternParameters, FibonacciPatternName> {

    private static final long serialVersionUID = 1L;

    public FibonacciQueryModel(final FibonacciPatternName patternName, final FibonacciPatternParameters parameters) {
        super(patternName, parameters);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FibonacciQueryModel that = (FibonacciQueryModel) o;
        return patternName == that.patternName && parameters.equals(that.parameters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(patternName, parameters);
    }

    @Override
    public String toString() {
        return "FibonacciQueryModel{patternName=" + patternName + ", parameters=" + parameters + "}";
    }
}
