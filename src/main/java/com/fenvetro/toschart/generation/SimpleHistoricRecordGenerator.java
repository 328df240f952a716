package com.fenvetro.toschart.generation;

/**
 * PoC of a simple market historic records generator that always returns the same record.
 */
public class SimpleHistoricRecordGenerator implements HistoricRecordGenerator {

    /**
     * Simple computed static volume.
     */
    private final double volume;

    /**
     * Simple computed static close price.
     */
    private final double close;

    /**
     * Simple computed static high price.
     */
    private final double high;

    /**
     * Simple computed static low price.
     */
    private final double low;

    private final double open;

    private final HistoryGenerationParameters params;

    /**
     * @param params parameters of generation
     */
    public SimpleHistoricRecordGenerator(final HistoryGenerationParameters params) {
        this.params = params;

        this.volume = params.getInitialVolume();
        final double price = params.getInitialPrice();
        final double delta = params.getInitialPriceDelta();
        this.high = price + delta;
        // Example: price 100 and delta 1 give high 101, low 98, open 99 and close 100. The low is
        // two deltas below the price while the high is only one above.
        this.low = price - (2 * delta);
        this.open = price - delta;
        this.close = price;
    }

    @Override
    public HistoricRecord generate() {
        // Every call returns the same prices, implied volatility 0.15 and 100 ticks.
        return new HistoricRecord(high, low, open, close, volume, 0.15, 100);
    }

    @Override
    public boolean isWithSnapshot() {
        return params.isWithSnapshot();
    }
}
