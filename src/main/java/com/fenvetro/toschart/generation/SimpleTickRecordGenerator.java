/*
 * Returns a tick with the same fixed price and size, bid 2% below, ask 2% above and volatility
 * 0.15 on each call.
 */
package com.fenvetro.toschart.generation;

public class SimpleTickRecordGenerator implements TickRecordGenerator {

    private final double price;
    private final double bid;
    private final double ask;
    private final int size;

    public SimpleTickRecordGenerator(final TickGenerationParameters params) {
        this.price = params.getInitialPrice();
        // For initial price 50, bid is 49 and ask is 51, computed once.
        this.bid = price * 0.98;
        this.ask = price * 1.02;
        this.size = params.getInitialSize();
    }

    @Override
    public TickRecord generate() {
        return new TickRecord(price, bid, ask, size, 0.15);
    }
}
