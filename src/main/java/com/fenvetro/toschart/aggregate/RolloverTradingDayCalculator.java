package com.fenvetro.toschart.aggregate;

import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.util.Timing;

import java.io.Serializable;

/**
* TradingDayOffsetCalculator that uses SymbolTimes to find trading day's rollover time offset.
*/
public class RolloverTradingDayCalculator implements TradingDayOffsetCalculator, Serializable {
    private static final long serialVersionUID = 1L;

    private final String symbol;

    public RolloverTradingDayCalculator(String symbol) {
        // The name is normalised once, the same way the barrier methods normalise symbols before
        // looking up times.
        this.symbol = ChartSymbolUtil.getSymbolNameOnly(symbol);
    }

    @Override
    public long getTradeDayOffset(long timestampInDay) {
        Timing.Day day = Timing.CST.getByTime(timestampInDay);
        // Distance from the symbol's rollover to the end of its CST day; a rollover 2 hours before
        // day_end gives +2 hours.
        return -(SymbolTimes.getRolloverTime(day.day_id, symbol) - day.day_end);
    }

    @Override
    public String toString() {
        return "RolloverTradingDayCalculator{" +
            "symbol='" + symbol + '\'' +
            '}';
    }

    /**
     * Shifts the time backward by the trading day offset of the symbol.
     *
     * @param symbol the symbol
     * @param time the time
     * @return the time minus the trading day offset
     */
    public static long offsetTimeBackward(String symbol, long time) {
        // A new calculator is made per call, and the offset is taken for the day containing the
        // input time.
        RolloverTradingDayCalculator calculator = new RolloverTradingDayCalculator(symbol);
        return time - calculator.getTradeDayOffset(time);
    }

    /**
     * Undoes offsetTimeBackward only when both times fall in days with the same offset.
     */
    public static long offsetTimeForward(String symbol, long time) {
        RolloverTradingDayCalculator calculator = new RolloverTradingDayCalculator(symbol);
        return time + calculator.getTradeDayOffset(time);
    }
}
