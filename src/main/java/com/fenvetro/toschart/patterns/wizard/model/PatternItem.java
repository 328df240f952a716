/*
 * Models the building blocks of a candlestick pattern as a closed hierarchy of three kinds: a
 * single candle of one type, a run of mixed candles with per-type counts, and an ascending or
 * descending trend of some length. Callers branch on the kind through match, which returns a
 * value, or consume, which has side effects. Each subclass calls only the function or consumer for
 * its own kind. ifWithHloc hands the item to its consumer only for Candle and MixedCandles, which
 * extend PatternItemWithHloc, while Trend ignores it. getCandleSpan and getType give how many bars
 * an item covers and which PatternItemType it maps to.
 */
package com.fenvetro.toschart.patterns.wizard.model;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;

/**
 * Base class which represents candlestick patterns on the lowest level of granularity.
 * Derived classes may represent from 1 candle (e.g. Up candle, Doji and so forth)
 * to any number of candles (e.g. sequence of Up candles).
 */
public abstract class PatternItem {
    /**
     * Nested classes can still call this private constructor, but no class outside this file can
     * extend PatternItem, so the three-way match and consume stay exhaustive.
     */
    private PatternItem() {
        // Restrict inheriting
    }

    /**
     * Each subclass applies only the function matching its own kind and returns that result; the
     * other two functions are never invoked.
     */
    public abstract <R> R match(Function<Candle, R> candleFunction, Function<MixedCandles, R> mixedCandlesFunction,
        Function<Trend, R> trendFunction);

    public abstract void consume(Consumer<Candle> candleConsumer, Consumer<MixedCandles> mixedCandlesConsumer,
        Consumer<Trend> trendConsumer);

    /**
     * Calls the consumer with this item only when it is a PatternItemWithHloc; for a Trend nothing
     * happens.
     */
    public abstract void ifWithHloc(Consumer<PatternItemWithHloc> patternItemHlocConsumer);

    /**
     * Number of bars the item covers: 1 for a Candle, total for MixedCandles, length for a Trend.
     * The constructor checks keep all three at least 1.
     */
    public abstract int getCandleSpan();

    public abstract PatternItemType getType();

    /**
     * Common parent of Candle and MixedCandles. ifWithHloc is final here, so every subclass passes
     * itself to the consumer.
     */
    public abstract static class PatternItemWithHloc extends PatternItem {
        @Override
        public final void ifWithHloc(Consumer<PatternItemWithHloc> patternItemHlocConsumer) {
            patternItemHlocConsumer.accept(this);
        }
    }

    /**
     * Immutable single candle; its PatternItemType is derived from the CandleType it holds.
     */
    public static final class Candle extends PatternItemWithHloc {
        private final CandleType type;

        public Candle(CandleType type) {
            this.type = type;
        }

        @Override
        public <R> R match(Function<Candle, R> candleFunction, Function<MixedCandles, R> mixedCandlesFunction,
            Function<Trend, R> trendFunction)
        {
            return candleFunction.apply(this);
        }

        @Override
        public void consume(Consumer<Candle> candleConsumer, Consumer<MixedCandles> mixedCandlesConsumer,
            Consumer<Trend> trendConsumer)
        {
            candleConsumer.accept(this);
        }

        @Override
        public int getCandleSpan() {
            return 1;
        }

        @Override
        public PatternItemType getType() {
            return type.getPatternItemType();
        }

        public CandleType getCandleType() {
            return type;
        }

        @NonNls
        @Override
        public String toString() {
            return type.getName() + " candle";
        }
    }

    /**
     * The three counts may add up to less than total. For example, total 5 with counts (2, 1, 0)
     * leaves 2 candles not counted by any of them.
     */
    public static final class MixedCandles extends PatternItemWithHloc {
        private final int total;
        private final int upCount;
        private final int downCount;
        private final int dojiCount;

        public MixedCandles(int total, int upCount, int downCount, int dojiCount) {
            // Validation runs before any field is assigned, so a bad combination throws
            // IllegalArgumentException and no instance is created.
            if (!checkParameters(total, upCount, downCount, dojiCount)) {
                throw new IllegalArgumentException(
                    String.format("Bad mixed candles parameters: total=%d, (%d, %d, %d)",
                        total, upCount, downCount, dojiCount));
            }

            this.total = total;
            this.upCount = upCount;
            this.downCount = downCount;
            this.dojiCount = dojiCount;
        }

        @Override
        public <R> R match(Function<Candle, R> candleFunction, Function<MixedCandles, R> mixedCandlesFunction,
            Function<Trend, R> trendFunction)
        {
            return mixedCandlesFunction.apply(this);
        }

        @Override
        public void consume(Consumer<Candle> candleConsumer, Consumer<MixedCandles> mixedCandlesConsumer,
            Consumer<Trend> trendConsumer)
        {
            mixedCandlesConsumer.accept(this);
        }

        @Override
        public int getCandleSpan() {
            return total;
        }

        @Override
        public PatternItemType getType() {
            return PatternItemType.MIXED_CANDLES;
        }

        public int getTotal() {
            return total;
        }

        public int getUpCount() {
            return upCount;
        }

        public int getDownCount() {
            return downCount;
        }

        public int getDojiCount() {
            return dojiCount;
        }

        /**
         * Public so callers can test values before constructing. Total must be at least 1, each
         * count non-negative, and the sum of the counts must not exceed total. For example, total
         * 5 with (3, 2, 1) sums to 6 and returns false, while (3, 2, 0) returns true.
         */
        public static boolean checkParameters(int total, int upCount, int downCount, int dojiCount) {
            if (total <= 0) {
                return false;
            }
            if (upCount < 0 || downCount < 0 || dojiCount < 0) {
                return false;
            }
            return upCount + downCount + dojiCount <= total;
        }

        @NonNls
        @Override
        public String toString() {
            return "Mixed Candles {total=" + total +
                ", upCount=" + upCount +
                ", downCount=" + downCount +
                ", dojiCount=" + dojiCount + '}';
        }
    }

    /**
     * Instances come only from createAscending, createDescending or withLength, because the
     * constructor is private. Every path goes through the same validation.
     */
    public static final class Trend extends PatternItem {
        private final TrendType type;
        private final int length;

        private Trend(TrendType type, int length) {
            // A null type or a length of 0 or less throws IllegalArgumentException.
            if (!checkParameters(type, length)) {
                throw new IllegalArgumentException("Bad Trend arguments: type=" + type + " length=" + length);
            }

            this.type = type;
            this.length = length;
        }

        public static Trend createAscending(int length) {
            return new Trend(TrendType.ASCENDING, length);
        }

        public static Trend createDescending(int length) {
            return new Trend(TrendType.DESCENDING, length);
        }

        /**
         * Returns a new Trend with the same direction and leaves this one unchanged. withLength(0)
         * throws.
         */
        public Trend withLength(int newLength) {
            return new Trend(type, newLength);
        }

        @Override
        public <R> R match(Function<Candle, R> candleFunction, Function<MixedCandles, R> mixedCandlesFunction,
            Function<Trend, R> trendFunction)
        {
            return trendFunction.apply(this);
        }

        @Override
        public void consume(Consumer<Candle> candleConsumer, Consumer<MixedCandles> mixedCandlesConsumer,
            Consumer<Trend> trendConsumer)
        {
            trendConsumer.accept(this);
        }

        /**
         * Trend does not extend PatternItemWithHloc, so the consumer is never called.
         */
        @Override
        public void ifWithHloc(Consumer<PatternItemWithHloc> patternItemHlocConsumer) {
            // Do nothing
        }

        @Override
        public int getCandleSpan() {
            return length;
        }

        @Override
        public PatternItemType getType() {
            return type.getPatternItemType();
        }

        public TrendType getTrendType() {
            return type;
        }

        public int getLength() {
            return length;
        }

        public static boolean checkParameters(TrendType type, int length) {
            return type != null && length > 0;
        }

        @NonNls
        @Override
        public String toString() {
            // Uses the enum constant's own toString, giving for example "ASCENDING Trend" rather
            // than the localized text.
            return getTrendType() + " Trend";
        }
    }
}
