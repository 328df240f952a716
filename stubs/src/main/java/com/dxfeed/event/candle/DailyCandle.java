// Stand-in for the daily candle event of the candle API.
package com.dxfeed.event.candle;

import java.io.Serializable;

/**
 * One daily candle of a {@link CandleSymbol}: time, prices and volume. Values not supplied
 * (implied volatility, open interest, VWAP) are NaN.
 */
public class DailyCandle implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction in this stub; the dxFeed Candle also has a no-argument constructor and
     * setEventSymbol.
     */
    private final CandleSymbol eventSymbol;
    private long time;
    /**
     * This stub has no setters for these, so sequence, count and flags stay 0 and VWAP, implied
     * volatility and open interest stay NaN; the dxFeed Candle can set them all.
     */
    private int sequence;
    private long count;
    private int eventFlags;
    private double open = Double.NaN;
    private double high = Double.NaN;
    private double low = Double.NaN;
    private double close = Double.NaN;
    private double volume = Double.NaN;
    private double vwap = Double.NaN;
    private double impVolatility = Double.NaN;
    private double openInterest = Double.NaN;

    public DailyCandle(CandleSymbol eventSymbol) {
        this.eventSymbol = eventSymbol;
    }

    public CandleSymbol getEventSymbol() {
        return eventSymbol;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSequence() {
        return sequence;
    }

    public long getCount() {
        return count;
    }

    public int getEventFlags() {
        return eventFlags;
    }

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getVWAP() {
        return vwap;
    }

    public double getImpVolatility() {
        return impVolatility;
    }

    public double getOpenInterest() {
        return openInterest;
    }

    @Override
    public String toString() {
        return "DailyCandle{" + eventSymbol + ", time=" + time + ", open=" + open + ", high=" + high +
            ", low=" + low + ", close=" + close + ", volume=" + volume + "}";
    }
}
