/*
 * Counts trading days for a symbol over an inclusive range of day ids, using prefix-sum arrays
 * built once from EST timing. The arrays cover day id 0 through today plus 15 days. The stock
 * array counts days that Timing reports as trading, and the forex array counts non-weekend days.
 * Ranges or parts of ranges outside that span are counted day by day through ChartSymbolUtil, and
 * crypto symbols count every calendar day. A single instance is created lazily, and its cached
 * span is fixed when it is built.
 */
package com.fenvetro.util;

import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.util.SymbolUtil;

/**
 * Cache which caches accumulated amount of trading days for a symbol day id till some symbol day id in the future.
 */
public class TradingDaysCache {
    private static final int EPOCH_DAY_ID = 0;

    /**
     * Margin past today, so near-future ranges still hit the cache.
     */
    private static final int EXTRA_DAYS = 15;

    private final Timing timing = Timing.EST;

    private final int[] accumulatedStock;
    private final int[] accumulatedForex;
    private final int lastCachedDayId;

    /**
     * Holder idiom: the JVM initializes the nested class, and so runs the constructor, once and
     * lazily on the first getOrCreateInstance call.
     */
    private static class InstanceHolder {
        private static final TradingDaysCache SINGLE_INSTANCE = new TradingDaysCache();
    }

    public static TradingDaysCache getOrCreateInstance() {
        return InstanceHolder.SINGLE_INSTANCE;
    }

    private TradingDaysCache() {
        long now = System.currentTimeMillis();
        Timing.Day today = timing.getByTime(now);
        lastCachedDayId = today.day_id + EXTRA_DAYS;
        // Arrays are sized lastCachedDayId + 1 so that a day id can be used directly as an index.
        accumulatedStock = new int[lastCachedDayId + 1];
        accumulatedForex = new int[lastCachedDayId + 1];

        int stockSoFar = 0;
        int forexSoFar = 0;
        for (int aDayId = EPOCH_DAY_ID; aDayId <= lastCachedDayId; aDayId++) {
            Timing.Day aDay = timing.getById(aDayId);
            if (aDay.isTrading()) {
                stockSoFar++;
            }
            if (!aDay.isWeekend()) {
                forexSoFar++;
            }
            accumulatedStock[aDayId] = stockSoFar;
            accumulatedForex[aDayId] = forexSoFar;
        }
    }

    public int countTradingDays(String symbol, int fromDay, int toDay) {
        if (fromDay > toDay) {
            throw new IllegalArgumentException("fromDay later than toDay");
        }
        if (SymbolUtil.isCryptoSymbol(symbol)) {
            // Crypto counts every day, for example from 3 to 5 gives 3.
            return toDay - fromDay + 1;
        }
        // A range entirely outside the cache is counted day by day.
        if (fromDay > this.lastCachedDayId || toDay < EPOCH_DAY_ID) {
            return countTradingDaysLongHand(symbol, fromDay, toDay);
        }

        int beforCachCount = 0;
        int afterCachCount = 0;
        if (fromDay < EPOCH_DAY_ID) {
            beforCachCount = countTradingDaysLongHand(symbol, fromDay, EPOCH_DAY_ID - 1);
        }
        if (toDay > this.lastCachedDayId) {
            afterCachCount = countTradingDaysLongHand(symbol, this.lastCachedDayId + 1, toDay);
        }
        // The range is split into up to three parts. For example, from -2 to last+3 gives
        // long-hand counting over -2..-1, the cache over 0..last, and long-hand counting over
        // last+1..last+3.
        int cachCompute = countTradingDaysByCache(symbol, Integer.max(fromDay, EPOCH_DAY_ID), Integer.min(toDay, lastCachedDayId));
        return beforCachCount + cachCompute + afterCachCount;
    }

    int countTradingDaysLongHand(String symbol, int fromId, int toId) {
        int result = 0;
        for (int i = fromId; i <= toId; i++) {
            if (ChartSymbolUtil.isTradingDay(timing.getById(i), symbol)) {
                result++;
            }
        }
        return result;
    }

    int getLastCachedDayId() {
        return lastCachedDayId;
    }

    /**
     * Futures and forex use the non-weekend sums, all other symbols use the trading-day sums. An
     * inclusive count is the value at toDayId minus the value at fromDayId - 1.
     */
    private int countTradingDaysByCache(String symbol, int fromDayId, int toDayId) {
        // Day 0 has no earlier entry to subtract, so the sum at toDayId is already the count.
        if (fromDayId == EPOCH_DAY_ID) {
            return SymbolUtil.isFuturesSymbol(symbol) || SymbolUtil.isForexSymbol(symbol)
                ? accumulatedForex[toDayId]
                : accumulatedStock[toDayId];
        } else {
            return SymbolUtil.isFuturesSymbol(symbol) || SymbolUtil.isForexSymbol(symbol)
                ? accumulatedForex[toDayId] - accumulatedForex[fromDayId - 1]
                : accumulatedStock[toDayId] - accumulatedStock[fromDayId - 1];
        }
    }
}
