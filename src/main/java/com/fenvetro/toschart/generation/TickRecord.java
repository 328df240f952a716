/*
 * Immutable tick value holding price, bid, ask, size and implied volatility, filled by the tick
 * generators.
 */
package com.fenvetro.toschart.generation;

public class TickRecord {

    private final double price;
    private final double bid;
    private final double ask;
    private final int size;
    private final double impVolatility;

    /**
     * The constructor is package-private, so only classes in the generation package can create
     * records.
     */
    TickRecord(final double price, final double bid, final double ask, final int size, final double impVolatility) {
        this.price = price;
        this.bid = bid;
        this.ask = ask;
        this.size = size;
        this.impVolatility = impVolatility;
    }

    public double getPrice() {
        return price;
    }

    public int getSize() {
        return size;
    }

    public double getImpVolatility() {
        return impVolatility;
    }

    public double getBid() { return bid; }

    public double getAsk() { return ask; }
}
