/*
 * Immutable base for Fibonacci pattern kinds that adds scoring fields, a found time and an
 * emerging flag to the shared pattern fields. Subclasses supply the start time and build instances
 * through the nested self-typed builder. That builder can be seeded from an existing pattern to
 * copy and alter it. Equality and hashing cover every field except the found time.
 */
package com.fenvetro.toschart.patterns.model;

import java.util.Objects;

/**
 * Base class for all Fibonacci patterns
 */
public abstract class BaseFibonacciPattern extends BasePattern {

    private static final long serialVersionUID = -1027814361970243454L;

    protected final FibonacciPatternName patternType;
    protected final int clarity;
    protected final int priceSymmetry;
    protected final int timeSymmetry;
    protected final int quality;
    protected final long timeFound;
    protected final boolean wasInitiallyEmerging;

    /**
     * Takes length before interval, while the parent constructor takes interval before length; the
     * super call below passes them in the parent's order.
     */
    protected BaseFibonacciPattern(final long id,
                                   final String symbol,
                                   final String exchange,
                                   final FibonacciPatternName patternType,
                                   final int length,
                                   final int interval,
                                   final int clarity,
                                   final int priceSymmetry,
                                   final int timeSymmetry,
                                   final int quality,
                                   final Direction direction,
                                   final long timeFound,
                                   final boolean wasInitiallyEmerging) {
        super(id, symbol, exchange, interval, length, direction);
        this.patternType = patternType;
        this.clarity = clarity;
        this.priceSymmetry = priceSymmetry;
        this.timeSymmetry = timeSymmetry;
        this.quality = quality;
        this.timeFound = timeFound;
        this.wasInitiallyEmerging = wasInitiallyEmerging;
    }

    @Override
    public FibonacciPatternName getPatternType() {
        return patternType;
    }

    public int getClarity() {
        return clarity;
    }

    public int getPriceSymmetry() {
        return priceSymmetry;
    }

    public int getTimeSymmetry() {
        return timeSymmetry;
    }

    public int getQuality() {
        return quality;
    }

    public long getTimeFound() {
        return timeFound;
    }

    public boolean wasInitiallyEmerging() {
        return wasInitiallyEmerging;
    }

    /**
     * Left to subclasses, since none of the shared fields holds a start time.
     */
    public abstract long getPatternStartTime();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps two different Fibonacci subclasses unequal even when their
        // field values match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final BaseFibonacciPattern that = (BaseFibonacciPattern) o;
        // timeFound is left out here and in hashCode, so patterns that differ only in found time
        // are equal and hash alike.
        return clarity == that.clarity &&
                priceSymmetry == that.priceSymmetry &&
                timeSymmetry == that.timeSymmetry &&
                quality == that.quality &&
                wasInitiallyEmerging == that.wasInitiallyEmerging &&
                patternType == that.patternType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), patternType, clarity, priceSymmetry, timeSymmetry, quality, wasInitiallyEmerging);
    }

    /**
     * Abstract builder for {@link BaseFibonacciPattern} implementations
     */
    public static abstract class AbstractFibonacciBuilder<T extends AbstractFibonacciBuilder<T, B>, B extends BaseFibonacciPattern>
            extends BasePattern.AbstractBuilder<T, B> {

        protected FibonacciPatternName patternType;
        protected int clarity;
        protected int priceSymmetry;
        protected int timeSymmetry;
        protected int quality;
        protected long timeFound;
        /**
         * Becomes wasInitiallyEmerging in the built pattern; the copy constructor fills it from
         * that field.
         */
        protected boolean completed;

        protected AbstractFibonacciBuilder() {
            super();
        }

        /**
         * Seeds every field from an existing pattern, so a caller can change a few fields and
         * rebuild.
         */
        protected AbstractFibonacciBuilder(final BaseFibonacciPattern pattern) {
            super(pattern);
            this.patternType = pattern.patternType;
            this.clarity = pattern.clarity;
            this.priceSymmetry = pattern.priceSymmetry;
            this.timeSymmetry = pattern.timeSymmetry;
            this.quality = pattern.quality;
            this.timeFound = pattern.timeFound;
            this.completed = pattern.wasInitiallyEmerging;
        }

        /**
         * The unchecked cast holds while T is the concrete builder subclass itself, as the type
         * bound expects. Each setter here returns this way so calls can chain.
         */
        public T withPatternType(final FibonacciPatternName patternType) {
            this.patternType = patternType;
            return (T) this;
        }

        public T withClarity(final int clarity) {
            this.clarity = clarity;
            return (T) this;
        }

        public T withPriceSymmetry(final int priceSymmetry) {
            this.priceSymmetry = priceSymmetry;
            return (T) this;
        }

        public T withTimeSymmetry(final int timeSymmetry) {
            this.timeSymmetry = timeSymmetry;
            return (T) this;
        }

        public T withQuality(final int quality) {
            this.quality = quality;
            return (T) this;
        }

        public T withTimeFound(final long timeFound) {
            this.timeFound = timeFound;
            return (T) this;
        }

        /**
         * Only 1 sets the flag; 0, 2 or -1 all leave it false.
         */
        public T withCompleted(final int completed) {
            this.completed = completed == 1;
            return (T) this;
        }
    }

}
