package com.fenvetro.toschart.generation;

/**
 * Class represents parameters used in historic records generation.
 */
public class HistoryGenerationParameters {
    /**
     * Initial close price of the starting candle
     */
    private final double initialPrice;

    /**
     * Initial volume of the starting candle
     */
    private final long initialVolume;

    /**
     * Initial delta of high and low prices from the close price.
     */
    private final double initialPriceDelta;

    /**
     * A coefficient used as a weight in formula for next closing price:
     * {@code nextClose = priceRandomness * rand.nextDouble() * (2*initialPrice) + prevClose*(1.0 - priceRandomness)}.
     */
    private final double priceRandomness;

    /**
     * Next delta randomness percent generated based on the previous delta.
     */
    private final double deltaRandomness;

    /**
     * Next volume randomness percent generated based on the previous volume.
     */
    private final double volumeRandomness;

    /**
     * Whether the generated records should be treated as a snapshot.
     */
    private final boolean withSnapshot;

    /**
     * The argument order differs from the field order: price, priceRandomness, delta,
     * deltaRandomness, volume, volumeRandomness. This constructor leaves withSnapshot false.
     */
    public HistoryGenerationParameters(
        final double initialPrice,
        final double priceRandomness,
        final double initialPriceDelta,
        final double deltaRandomness,
        final long initialVolume,
        final double volumeRandomness)
    {
        this(initialPrice, priceRandomness, initialPriceDelta, deltaRandomness, initialVolume, volumeRandomness, false);
    }

    public HistoryGenerationParameters(
        final double initialPrice,
        final double priceRandomness,
        final double initialPriceDelta,
        final double deltaRandomness,
        final long initialVolume,
        final double volumeRandomness,
        final boolean withSnapshot)
    {
        this.initialPrice = initialPrice;
        this.priceRandomness = priceRandomness;
        this.initialPriceDelta = initialPriceDelta;
        this.deltaRandomness = deltaRandomness;
        this.initialVolume = initialVolume;
        this.volumeRandomness = volumeRandomness;
        this.withSnapshot = withSnapshot;
    }

    /**
     * @return seed initial seed for the random number generator used to do generation.
     */
    long getSeed() {
        // The fixed seed makes generation repeatable between runs.
        // PinkNoiseHistoricRecordGenerator multiplies it by the symbol's hash, so each symbol gets
        // its own stable series.
        return 42L;
    }

    /**
     * Returns the initial price.
     */
    public double getInitialPrice() {
        return initialPrice;
    }

    /**
     * Returns the initial volume.
     */
    public long getInitialVolume() {
        return initialVolume;
    }

    /**
     * Returns the initial delta. It's used to build initial high, low & open of the initial bar.
     */
    public double getInitialPriceDelta() {
        return initialPriceDelta;
    }

    /**
     * Returns price's randomness, weight of the random part in the next closing price formula.
     */
    public double getPriceRandomness() {
        // Example: with priceRandomness 0.1, initialPrice 100 and prevClose 100, the next close is
        // 0.1*r*200 + 90, which lies in [90, 110). The random part averages 10, so closes hover
        // around initialPrice. Values in [0, 1] keep closes within [0, 2*initialPrice].
        return priceRandomness;
    }

    /**
     * Returns delta's randomness
     */
    public double getDeltaRandomness() {
        return deltaRandomness;
    }

    /**
     * Returns volume's randomness
     */
    public double getVolumeRandomness() {
        return volumeRandomness;
    }

    /**
     * @return whether the generated records should be treated as a snapshot
     */
    public boolean isWithSnapshot() {
        return withSnapshot;
    }

    @Override
    public String toString() {
        return "HistoryGenerationParameters{" +
            "initialPrice=" + initialPrice +
            ", initialVolume=" + initialVolume +
            ", initialPriceDelta=" + initialPriceDelta +
            ", priceRandomness=" + priceRandomness +
            ", deltaRandomness=" + deltaRandomness +
            ", volumeRandomness=" + volumeRandomness +
            ", withSnapshot=" + withSnapshot +
            '}';
    }
}
