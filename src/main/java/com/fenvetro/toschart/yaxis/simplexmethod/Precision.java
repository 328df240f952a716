package com.fenvetro.toschart.yaxis.simplexmethod;

class Precision {

    /**
     * Default absolute tolerance.
     * <p>
     * This value is used by {@link #equals(double, double)} method
     * and several places inside the algorithm.
     */
    static final double DEFAULT_EPS = 1e-6;

    /**
     * Used in {@link SimplexMethod#calculateMinimalRhsToPivotCandidateRatios(int)} method.
     */
    static final double DEFAULT_CUTOFF = 1e-10;

    /**
     *  Default number of ulps (as in "units-in-the-last place"), used by the {@link #equalsUlps(double, double)}
     *  method.
     */
    static final int DEFAULT_ULPS = 10;
    /**
     * Bitmask of the sign bit of a double.
     */
    private static final long SGN_MASK = 0x8000000000000000L;

    private Precision() {
        // This is just a container of static methods, constructor shouldn't be used.
    }

    /**
     * Compares two numbers with default absolute tolerance.
     *
     * @see Precision#DEFAULT_EPS
     */
    static boolean equals(final double first, final double second) {
        return equals(first, second, DEFAULT_EPS);
    }

    /**
     * Compares two numbers given some absolute tolerance.
     *
     * @param x   a value
     * @param y   another value
     * @param eps absolute tolerance, less than which two numbers are considered equal
     */
    static boolean equals(final double x, final double y, final double eps) {
        // Strict comparison: a difference of exactly eps is not equal, and a NaN on either side
        // gives false.
        return (Math.abs(x - y) < eps);
    }

    /**
     * Store the bit-representation of zero as a "long", so that we can distinguish between +0.0 and -0.0.
     */
    private static final long POSITIVE_ZERO_DOUBLE_BITS = Double.doubleToRawLongBits(+0.0);
    /**
     * Store the bit-representation of -zero as a "long", so that we can distinguish between +0.0 and -0.0.
     */
    private static final long NEGATIVE_ZERO_DOUBLE_BITS = Double.doubleToRawLongBits(-0.0);

    /**
     * Compares two numbers given the default number of ulps, see {@link #DEFAULT_ULPS}.
     *
     * @param x the first double
     * @param y the second double
     * @return {@code true} if there are no more than {@link #DEFAULT_ULPS} floating
     * point values between {@code x} and {@code y} and neither is NaN.
     */
    public static boolean equalsUlps(final double x, final double y) {
        // For doubles of the same sign, the raw bits read as longs are ordered like the
        // magnitudes, so their difference counts the representable values between them.
        final long xInt = Double.doubleToRawLongBits(x);
        final long yInt = Double.doubleToRawLongBits(y);

        boolean isEqual;
        if (((xInt ^ yInt) & SGN_MASK) == 0L) {
            // number have same sign, there is no risk of overflow
            isEqual = Math.abs(xInt - yInt) <= DEFAULT_ULPS;
        } else {
            // number have opposite signs, take care of overflow
            final long deltaPlus;
            final long deltaMinus;
            // A set sign bit makes the long negative, so the smaller long is the negative double.
            if (xInt < yInt) {
                // The distance is split at zero: deltaPlus counts steps from +0.0 up to the
                // positive value, deltaMinus counts steps from -0.0 to the negative one. For +0.0
                // against -0.0 both are 0, so they compare equal.
                deltaPlus = yInt - POSITIVE_ZERO_DOUBLE_BITS;
                deltaMinus = xInt - NEGATIVE_ZERO_DOUBLE_BITS;
            } else {
                deltaPlus = xInt - POSITIVE_ZERO_DOUBLE_BITS;
                deltaMinus = yInt - NEGATIVE_ZERO_DOUBLE_BITS;
            }

            if (deltaPlus > DEFAULT_ULPS) {
                isEqual = false;
            } else {
                // Checked as a difference instead of adding the two deltas, so large deltas cannot
                // overflow.
                isEqual = deltaMinus <= (DEFAULT_ULPS - deltaPlus);
            }
        }

        // Two NaNs with identical bits would pass the ulps test, so NaN is rejected explicitly.
        return isEqual && !Double.isNaN(x) && !Double.isNaN(y);
    }

    /**
     * Compares two numbers given some absolute tolerance.
     * Returns:
     * <ul><li>0 if x is equal to y within the range [-eps, eps]</li>
     * <li>1 if x is greater than y</li>
     * <li>-1 if x is less than y</li></ul>
     *
     * @param x   a value
     * @param y   another value
     * @param eps tolerance, within which two numbers are considered equal
     */
    static int compareTo(final double x, final double y, final double eps) {
        // Example with the default eps: compareTo(5e-7, 0) is 0 and compareTo(2e-6, 0) is 1.
        if (equals(x, y, eps)) {
            return 0;
        } else if (x < y) {
            return -1;
        }
        // A NaN on either side fails both tests above and lands here.
        return 1;
    }

    /**
     * Compares two numbers given the default absolute tolerance.
     * Returns:
     * <ul><li>0 if x is equal to y within the range [-eps, eps]</li>
     * <li>1 if x is greater than y</li>
     * <li>-1 if x is less than y</li></ul>
     *
     * @see Precision#DEFAULT_EPS
     */
    static int compareTo(final double x, final double y) {
        return compareTo(x, y, DEFAULT_EPS);
    }

}
