/*
 * Shrinks round-robin like EVENLY, except that entries whose constraints are
 * ShrinkableSeparatorConstraints are never picked directly. A separator advances only when the
 * non-separator just before it reaches its final state and that component reports a hidden state.
 */
package com.fenvetro.toschart.widgets.shrinkable;

import java.util.List;

public class EvenlyWithSeparatorsLogic implements ShrinkableLayoutLogic {
    public int updateRatesArray(int changeCandidate, int[] rates, List<ShrinkableConstraints<?>> constraintsList) {
        int lastIndex = rates.length - 1;
        for (int i = changeCandidate; i <= lastIndex; i++) {
            int idx = tryToCompress(i, rates, constraintsList, false);
            if (idx != NOTHING_TO_SHRINK)
                return idx;
        }
        for (int i = 0; i < changeCandidate; i++) {
            int idx = tryToCompress(i, rates, constraintsList, false);
            if (idx != NOTHING_TO_SHRINK)
                return idx;
        }
        return NOTHING_TO_SHRINK;
    }

    /**
     * The separator flag selects which kind of entry may be advanced; a mismatch returns
     * NOTHING_TO_SHRINK without changes. Example: entry 2 with two states and a hidden state moves
     * to rate 1, the separator at 3 is advanced too, and 4 is returned.
     */
    protected int tryToCompress(int changeCandidate, int[] rates, List<ShrinkableConstraints<?>> constraintsList, boolean separator) {
        ShrinkableConstraints<?> constraints = constraintsList.get(changeCandidate);
        if (constraints == null)
            return NOTHING_TO_SHRINK;
        ShrinkableStates compressible = constraints.getLogic();
        int maximumRate = compressible.getStatesCount() - 1;
        if (rates[changeCandidate] == maximumRate || separator != constraints instanceof ShrinkableSeparatorConstraints)
            return NOTHING_TO_SHRINK;
        int lastIndex = rates.length - 1;
        rates[changeCandidate]++;
        boolean shouldShrinkSeparator = !separator &&
                rates[changeCandidate] == maximumRate &&
                compressible.hasHiddenState() && changeCandidate != lastIndex;
        if (shouldShrinkSeparator) {
            int separatorIndex = changeCandidate + 1;
            int nextChangeCandidate = tryToCompress(separatorIndex, rates, constraintsList, true);
            if (nextChangeCandidate != NOTHING_TO_SHRINK)
                return nextChangeCandidate;
        }
        // The next candidate wraps from the last index to 0.
        return changeCandidate == lastIndex ? 0 : changeCandidate + 1;
    }
}
