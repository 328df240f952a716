package com.fenvetro.toschart.generation;

/**
 * One generated history bar: high, low, open, close, volume, implied volatility and the number of
 * ticks that made the bar.
 */
public class HistoricRecord {

    private final double high;
    private final double low;
    private final double open;
    private final double close;
    private final double volume;
    private final double impVolatility;
    private final int tickCount;

    public HistoricRecord(final double high, final double low, final double open, final double close,
                          final double volume, final double impVolatility, final int tickCount) {
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
        this.volume = volume;
        this.impVolatility = impVolatility;
        this.tickCount = tickCount;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getOpen() {
        return open;
    }

    public double getClose() {
        return close;
    }

    public double getVolume() {
        return volume;
    }

    public double getImpVolatility() {
        return impVolatility;
    }

    public int getTickCount() {
        return tickCount;
    }

    /**
     * @return the mean of high, low, open and close
     */
    public double averagePrice() {
        return (high + low + open + close) / 4.0;
    }
}
