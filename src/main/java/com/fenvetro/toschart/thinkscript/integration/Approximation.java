/*
 * Defines an in-place rewrite of a double sequence, with one default implementation: a singleton
 * enum that fills each NaN run lying between two numbers by straight-line interpolation. NaNs
 * before the first number or after the last one stay NaN.
 */
package com.fenvetro.toschart.thinkscript.integration;

public interface Approximation {

    void approximateSequence(double... seq);

    enum DefaultApproximation implements Approximation {
        INSTANCE;

        private static final int INVALID_INDEX = -1;

        // Replaces NaN gaps in place by linear interpolation between the surrounding non-NaN values.
        @Override
        public void approximateSequence(double... seq) {
            // lastNotNaNIndex tracks the nearest known value on the left, including values just
            // filled in, and nextNotNaNIndex caches the right endpoint so that a bounded gap is
            // scanned only once.
            int lastNotNaNIndex = INVALID_INDEX;
            int nextNotNaNIndex = INVALID_INDEX;
            for (int i = 0; i < seq.length; i++) {
                double pointValue = seq[i];
                if (Double.isNaN(pointValue)) {
                    // Search again only when no right endpoint is cached or the loop has moved
                    // past it. For trailing NaNs the search returns INVALID_INDEX and runs again
                    // at each one.
                    if (nextNotNaNIndex == INVALID_INDEX || nextNotNaNIndex < i) {
                        nextNotNaNIndex = findRightNotNaNValueIndex(seq, i);
                    }
                    // Example: for [1, NaN, NaN, 4], i=1 uses left 0 and right 3, giving
                    // (1-4)/(0-3)*1+1 = 2. Then i=2 uses the filled index 1, giving
                    // (2-4)/(1-3)*1+2 = 3.
                    pointValue = getMiddleValue(seq, lastNotNaNIndex, nextNotNaNIndex, i);
                    // A NaN result means one side has no endpoint, so the slot stays NaN and
                    // lastNotNaNIndex does not advance.
                    if (!Double.isNaN(pointValue)) {
                        lastNotNaNIndex = i;
                        seq[i] = pointValue;
                    }
                } else {
                    lastNotNaNIndex = i;
                }
            }
        }

        private static double getMiddleValue(double[] seq, int leftIndex, int rightIndex, int middleIndex) {
            // The slope between the two endpoints is scaled by the distance from the left one.
            // When both indexes are valid, leftIndex is below middleIndex, which is below
            // rightIndex, so the divisor is never zero.
            return (leftIndex == INVALID_INDEX || rightIndex == INVALID_INDEX) ?
                    Double.NaN :
                    (seq[leftIndex] - seq[rightIndex]) / (leftIndex - rightIndex) * (middleIndex - leftIndex) + seq[leftIndex];
        }

        private static int findRightNotNaNValueIndex(double[] seq, int start) {
            int size = seq.length;
            while (start < size && Double.isNaN(seq[start]))
                ++start;
            // Reaching the end without finding a number means the gap has no right endpoint.
            return start == size ? INVALID_INDEX : start;
        }
    }

}
