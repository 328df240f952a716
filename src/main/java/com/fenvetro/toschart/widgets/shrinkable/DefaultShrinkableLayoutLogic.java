/*
 * Four strategies for advancing per-component shrink rates by one step. Each receives the rates
 * array and the constraints list, skips null entries, and treats statesCount - 1 as fully shrunk.
 * Each returns the index to start from on the next call, or NOTHING_TO_SHRINK once no rate can
 * grow.
 */
package com.fenvetro.toschart.widgets.shrinkable;

import java.util.List;

public enum DefaultShrinkableLayoutLogic implements ShrinkableLayoutLogic {
    /**
     * Advances every entry that is not yet at its maximum in a single call and returns 0 if
     * anything changed. Example: rates {0,1,0} with three states each become {1,2,1}.
     */
    TOTALLY() {
        @Override
        public int updateRatesArray(int changeCandidate, int[] rates, List<ShrinkableConstraints<?>> constraintsList) {
            int lastIndex = rates.length - 1;
            int result = NOTHING_TO_SHRINK;
            for (int i = 0; i <= lastIndex; i++) {
                ShrinkableConstraints<?> constraints = constraintsList.get(i);
                if (constraints != null) {
                    ShrinkableStates compressible = constraints.getLogic();
                    int maximumRate = compressible.getStatesCount() - 1;
                    if (rates[i] != maximumRate) {
                        rates[i]++;
                        result = 0;
                    }
                }
            }
            return result;
        }
    },
    /**
     * Round-robin: advances the first non-maximal entry from changeCandidate onward, wrapping to
     * the start, and returns the following index. Example: three 3-state entries at {1,1,0} with
     * candidate 2; index 2 becomes 1 and the result wraps to 0.
     */
    EVENLY() {
        @Override
        public int updateRatesArray(int changeCandidate, int[] rates, List<ShrinkableConstraints<?>> constraintsList) {
            int lastIndex = rates.length - 1;
            for (int i = changeCandidate; i <= lastIndex; i++) {
                ShrinkableConstraints<?> constraints = constraintsList.get(i);
                if (constraints != null) {
                    ShrinkableStates compressible = constraints.getLogic();
                    int maximumRate = compressible.getStatesCount() - 1;
                    if (rates[i] != maximumRate) {
                        rates[i]++;
                        return i == lastIndex ? 0 : i + 1;
                    }
                }
            }
            for (int i = 0; i < changeCandidate; i++) {
                ShrinkableConstraints<?> constraints = constraintsList.get(i);
                if (constraints != null) {
                    ShrinkableStates compressible = constraints.getLogic();
                    int maximumRate = compressible.getStatesCount() - 1;
                    if (rates[i] != maximumRate) {
                        rates[i]++;
                        return i + 1;
                    }
                }
            }
            return NOTHING_TO_SHRINK;
        }
    },
    /**
     * Keeps shrinking one entry until it reaches its maximum before moving on, returning the same
     * index while it can still grow and the next one once it is maximal. It does not wrap, so
     * entries before changeCandidate are not touched.
     */
    UNEVENLY() {
        @Override
        public int updateRatesArray(int changeCandidate, int[] rates, List<ShrinkableConstraints<?>> constraintsList) {
            int lastIndex = rates.length - 1;
            for (int i = changeCandidate; i <= lastIndex; i++) {
                ShrinkableConstraints<?> constraints = constraintsList.get(i);
                if (constraints != null) {
                    ShrinkableStates compressible = constraints.getLogic();
                    int maximumRate = compressible.getStatesCount() - 1;
                    boolean isTotallyShrinked = rates[i] == maximumRate;
                    if (!isTotallyShrinked) {
                        rates[i]++;
                        isTotallyShrinked = rates[i] == maximumRate;
                        if (!isTotallyShrinked)
                            return i;
                        // The last index is returned unchanged; the next call then finds it
                        // maximal and reports NOTHING_TO_SHRINK.
                        return i == lastIndex ? i : i + 1;
                    }
                }
            }
            return NOTHING_TO_SHRINK;
        }
    },
    /**
     * Takes up to two UNEVENLY steps. Example: candidate 0 with 2-state entries; the first step
     * sets rates[0] to 1 and returns 1, and the second call from 0 skips the now-maximal index 0
     * and raises index 1.
     */
    REPEAT_ON_MAXIMUM_STATE() {
        @Override
        public int updateRatesArray(int changeCandidate, int[] rates, List<ShrinkableConstraints<?>> constraintsList) {
            int result = UNEVENLY.updateRatesArray(changeCandidate, rates, constraintsList);
            if (result == changeCandidate || result == NOTHING_TO_SHRINK)
                return result;
            return UNEVENLY.updateRatesArray(changeCandidate, rates, constraintsList);
        }
    }
}
