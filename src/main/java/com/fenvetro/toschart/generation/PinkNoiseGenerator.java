package com.fenvetro.toschart.generation;

import java.util.Random;

/**
 * This class is a PoC and just provides a way to generate some random series using Noise Pink algorithm.
 */
class PinkNoiseGenerator {
    private final Random rand;
    private final double average;
    private final double randomness;

    // Most recently generated value of the series.
    private double previousValue;

    PinkNoiseGenerator(final long seed, final double average, final double randomness) {
        // The same seed always reproduces the same series.
        this.rand = new Random(seed);
        this.average = average;
        this.randomness = randomness;
        // initially 'previous' value is just the average
        this.previousValue = average;
    }

    /**
     * Calculates and returns the next in the series of random using provided previousValue.
     *
     * @param previousValue previous value in the series
     * @return next in the series of random numbers
     */
    private double nextValue(final double previousValue) {
        // The random term averages randomness*average, so the series settles around average.
        // Example: average 0.15 and randomness 0.008 give 0.0024*r + 0.992*prev, whose fixed point
        // is 0.0012/0.008 = 0.15.
        return randomness * rand.nextDouble() * (2 * average) + previousValue * (1.0 - randomness);
    }

    /**
     * Calculates and returns the next in the series of random using previous calculation as input.
     *
     * @return next in the series of random numbers
     */
    double nextValue() {
        this.previousValue = nextValue(this.previousValue);
        return previousValue;
    }
}
