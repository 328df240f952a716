package com.fenvetro.toschart.widgets.shrinkable;

import java.util.List;

/**
 * rates[i] runs from 0 to the state count of item i minus 1. constraints must have at least
 * rates.length entries.
 */
public interface ShrinkableLayoutLogic {
    /**
     * Special return value for {@link #updateRatesArray(int, int[], List)}
     */
    int NOTHING_TO_SHRINK = -1;

    /**
     * @param changeCandidate     - shrinkable component index which is result of {@link ShrinkableLayoutLogic#updateRatesArray(int, int[], List)}
     *                            method call, must be between {@code 0} and {@code rates.length - 1}
     * @param rates               - current shrinking state of each component, modified during this call
     * @param shrinkableConstraints - shrinkable options of each component (null is not shrinkable component)
     * @throws NullPointerException if {@code rates} or {@code shrinkableConstraints} are {@code null}
     * @return next shrinkable component index to change or {@link #NOTHING_TO_SHRINK}
     */
    int updateRatesArray(int changeCandidate, int[] rates, List<ShrinkableConstraints<?>> shrinkableConstraints);

}
