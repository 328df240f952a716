/*
 * Produces random tick records for one symbol from three seeded pink-noise series: price, size and
 * implied volatility. Bid and ask are set 2% either side of the price.
 */
package com.fenvetro.toschart.generation;

public class PinkNoiseTickRecordGenerator implements TickRecordGenerator {

    private static final double ASK_PRICE_MULTIPLIER = 1.02;
    private static final double BID_PRICE_MULTIPLIER = 0.98;
    private final PinkNoiseGenerator priceGenerator;
    private final PinkNoiseGenerator sizeGenerator;
    private final PinkNoiseGenerator impVolGenerator;

    public PinkNoiseTickRecordGenerator(final TickGenerationParameters params, final String symbol) {
        // The fixed seed times the symbol's hash makes each symbol repeat the same sequence; the
        // different multipliers below give each series its own stream.
        final long seed = params.getSeed() * symbol.hashCode();
        this.priceGenerator =
            new PinkNoiseGenerator(seed, params.getInitialPrice(), params.getTickRandomness());
        this.sizeGenerator =
            new PinkNoiseGenerator(seed * 1353L, params.getInitialSize(), params.getSizeRandomness());
        this.impVolGenerator = new PinkNoiseGenerator(seed * 1234567890L, 0.15, 0.004);
    }

    @Override
    public TickRecord generate() {
        final double price = this.priceGenerator.nextValue();
        // The cast truncates size toward zero, so 12.9 becomes 12.
        final int size = (int) this.sizeGenerator.nextValue();
        final double impVolatility = this.impVolGenerator.nextValue();

        // Each call advances all three series once; price 100 gives bid 98 and ask 102.
        return new TickRecord(price, price * BID_PRICE_MULTIPLIER, price * ASK_PRICE_MULTIPLIER, size, impVolatility);
    }
}
