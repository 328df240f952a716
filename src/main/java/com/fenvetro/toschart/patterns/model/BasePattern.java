/*
 * Serializable root of all pattern models, holding the identity, market and shape fields common to
 * every kind. The nested builder keeps mutable copies of the same fields and uses a self type, so
 * subclass builders can chain the shared setters and their own. Each concrete builder's build
 * turns the collected values into an immutable pattern. Equality requires the exact same class and
 * equal values in all six fields.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.toschart.core.Named;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base class for all patterns
 */
public abstract class BasePattern implements Serializable {

    private static final long serialVersionUID = 536192791656830041L;

    protected final long id;
    protected final String symbol;
    protected final String exchange;
    protected final int interval;
    protected final int length;
    protected final Direction direction;

    protected BasePattern(final long id,
                          final String symbol,
                          final String exchange,
                          final int interval,
                          final int length,
                          final Direction direction) {
        this.id = id;
        this.symbol = symbol;
        this.exchange = exchange;
        this.interval = interval;
        this.length = length;
        this.direction = direction;
    }

    public long getId() {
        return id;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getExchange() {
        return exchange;
    }

    public int getInterval() {
        return interval;
    }

    public int getLength() {
        return length;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * Each subclass narrows this to its own name type.
     */
    public abstract Named getPatternType();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means a subclass never equals its parent or a
        // sibling type.
        if (o == null || getClass() != o.getClass()) return false;
        final BasePattern basePattern = (BasePattern) o;
        return id == basePattern.id &&
                interval == basePattern.interval &&
                length == basePattern.length &&
                Objects.equals(symbol, basePattern.symbol) &&
                Objects.equals(exchange, basePattern.exchange) &&
                direction == basePattern.direction;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, symbol, exchange, interval, length, direction);
    }

    /**
     * Abstract builder for {@link BasePattern} implementations
     */
    public static abstract class AbstractBuilder<T extends AbstractBuilder<T, B>, B extends BasePattern> {

        /**
         * Fields that are never set keep Java defaults: zero for numbers, null for the strings and
         * the direction.
         */
        protected long id;
        protected String symbol;
        protected String exchange;
        protected int interval;
        protected int length;
        protected Direction direction;

        protected AbstractBuilder() {
        }

        /**
         * Copies every field from an existing pattern; subclass copy builders start from this.
         */
        protected AbstractBuilder(final BasePattern basePattern) {
            this.id = basePattern.id;
            this.symbol = basePattern.symbol;
            this.exchange = basePattern.exchange;
            this.interval = basePattern.interval;
            this.length = basePattern.length;
            this.direction = basePattern.direction;
        }

        /**
         * The cast relies on T being the concrete builder subclass, so chained calls keep the
         * subclass's own setters in reach.
         */
        public T withId(final long id) {
            this.id = id;
            return (T) this;
        }

        public T withSymbol(final String symbol) {
            this.symbol = symbol;
            return (T) this;
        }

        public T withExchange(final String exchange) {
            this.exchange = exchange;
            return (T) this;
        }

        public T withLength(final int length) {
            this.length = length;
            return (T) this;
        }

        public T withInterval(final int interval) {
            this.interval = interval;
            return (T) this;
        }

        /**
         * Maps only the sign: -1 gives BEARISH, while 0 or 5 gives BULLISH.
         */
        public T withDirection(final int direction) {
            return withDirection(direction < 0 ? Direction.BEARISH : Direction.BULLISH);
        }

        public T withDirection(final Direction direction) {
            this.direction = direction;
            return (T) this;
        }

        /**
         * Each concrete builder creates its own pattern type from the collected values.
         */
        public abstract B build();
    }
}
