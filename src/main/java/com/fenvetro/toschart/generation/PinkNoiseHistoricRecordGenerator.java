package com.fenvetro.toschart.generation;

import java.util.Random;

/**
 * PoC of market historic records generator.
 * <p>
 * It uses {@link PinkNoiseGenerator} internally.
 */
public class PinkNoiseHistoricRecordGenerator implements HistoricRecordGenerator {

    /**
     * Most recently generated volume.
     */
    private double volume;

    /**
     * Most recently generated close price.
     */
    private double pink;

    /**
     * Last generated value of difference between high and close.
     * Next value is generated using {@link PinkNoiseGenerator#nextValue()} method.
     */
    private double deltaUp;

    /**
     * Most recently generated value of difference between close and low.
     * Next value is generated using {@link PinkNoiseGenerator#nextValue()} method.
     */
    private double deltaDown;

    /**
     * Generator of close prices.
     */
    private final PinkNoiseGenerator generator;

    /**
     * Generator of volumes.
     */
    private final PinkNoiseGenerator volumeGen;

    /**
     * Generator of deltas between high and close.
     */
    private final PinkNoiseGenerator deltaUpGen;

    /**
     * Generator of deltas between close and low.
     */
    private final PinkNoiseGenerator deltaDownGen;

    private final PinkNoiseGenerator impliedVolatilityGen;

    private final Random rand;

    private final HistoryGenerationParameters params;

    /**
     * @param params parameters of generation
     * @param symbol symbol to generate
     */
    public PinkNoiseHistoricRecordGenerator(final HistoryGenerationParameters params, final String symbol) {
        this.params = params;
        // A symbol whose hash is 0 gives seed 0 for every generator below. A null symbol throws
        // here.
        final long seed = params.getSeed() * symbol.hashCode();

        this.volume = params.getInitialVolume();
        this.pink = params.getInitialPrice();
        this.deltaUp = params.getInitialPriceDelta();
        this.deltaDown = params.getInitialPriceDelta();
        this.generator = new PinkNoiseGenerator(seed, this.pink, params.getPriceRandomness());
        // Distinct multipliers give each series its own Random stream; equal seeds would make the
        // series move in step.
        this.volumeGen = new PinkNoiseGenerator(seed * 73837123L, volume, params.getVolumeRandomness());
        this.deltaUpGen = new PinkNoiseGenerator(seed * 17105123L, deltaUp, params.getDeltaRandomness());
        this.deltaDownGen = new PinkNoiseGenerator(seed * 56849486L, deltaDown, params.getDeltaRandomness());
        this.impliedVolatilityGen = new PinkNoiseGenerator(seed * 239L, 0.15, 0.008);

        this.rand = new Random(seed);
    }

    @Override
    public HistoricRecord generate() {
        final double high = this.pink + this.deltaUp;
        final double low = this.pink - this.deltaDown;
        // Open is low plus a random fraction of high - low, so low <= open < high while both
        // deltas are non-negative.
        final double open = (this.pink - this.deltaDown + rand.nextDouble() * (this.deltaUp + this.deltaDown));

        final double close = this.pink;

        // Dividing by the sum of four prices and multiplying by 4 divides volume by their average.
        // Example: volume 10000 with all prices 100 gives 10000/400*4 = 100. The cast truncates
        // toward zero.
        final int tickCount = (int) ((this.volume) / (high + low + open + close) * 4.0);
        final HistoricRecord historicRecord = new HistoricRecord(high, low, open, close, this.volume,
                impliedVolatilityGen.nextValue(), tickCount);

        // State advances only after the record is built, so the first record carries the initial
        // price, deltas and volume exactly.
        this.pink = generator.nextValue();
        this.volume = volumeGen.nextValue();
        this.deltaUp = deltaUpGen.nextValue();
        this.deltaDown = deltaDownGen.nextValue();
        return historicRecord;
    }

    @Override
    public boolean isWithSnapshot() {
        return params.isWithSnapshot();
    }
}
