/*
 * Holds the starting price and size and the randomness weights that tick generators read. The seed
 * is a constant, so generation repeats for the same symbol.
 */
package com.fenvetro.toschart.generation;

/**
 * Parameters for ticks generation.
 */
public class TickGenerationParameters {

    /**
     * transient leaves price and size out of Gson and Java serialization. Only the two randomness
     * values are stored, and a read-back copy does not restore these two.
     */
    private final transient double initialPrice;
    private final transient int initialSize;
    private final double tickRandomness;
    private final double sizeRandomness;

    public TickGenerationParameters(double initialPrice, int initialSize, double tickRandomness, double sizeRandomness) {
        this.initialPrice = initialPrice;
        this.initialSize = initialSize;
        this.tickRandomness = tickRandomness;
        this.sizeRandomness = sizeRandomness;
    }

    public long getSeed() {
        return 146;
    }

    public double getInitialPrice() {
        return initialPrice;
    }

    public int getInitialSize() {
        return initialSize;
    }

    public double getTickRandomness() {
        return tickRandomness;
    }

    public double getSizeRandomness() {
        return sizeRandomness;
    }

    @Override
    public String toString() {
        // toString still reports the transient fields.
        return "TickGenerationParameters{" +
            "initialPrice=" + initialPrice +
            ", initialSize=" + initialSize +
            ", tickRandomness=" + tickRandomness +
            ", sizeRandomness=" + sizeRandomness +
            '}';
    }
}
