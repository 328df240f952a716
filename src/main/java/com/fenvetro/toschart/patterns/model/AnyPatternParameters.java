package com.fenvetro.toschart.patterns.model;

/**
 * Pattern parameters model
 *
 * @param <T> type of patterns to which particular parameters apply
 */
public interface AnyPatternParameters<T extends BasePattern> {

    /**
     * Checks the compatibility of pattern parameters with a particular pattern.
     */
    boolean isPatternMatch(T pattern);

}
