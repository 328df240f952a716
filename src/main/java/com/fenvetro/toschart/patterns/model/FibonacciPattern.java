/*
 * Represents a found Fibonacci pattern as the base pattern's fields plus an ordered list of chart
 * points, its segments. The list is fixed at construction as an unmodifiable copy, and the
 * pattern's start and end times come from its first and last points. Instances are created through
 * Builder, which copies each point before build passes the list to the private constructor.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.toschart.model.ChartingPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FibonacciPattern extends BaseFibonacciPattern {
    private static final long serialVersionUID = -8824721709797702125L;

    // Mandatory fields
    private final List<ChartingPoint> segments;

    private FibonacciPattern(final long id, final String symbol, final String exchange,
                             final FibonacciPatternName patternType, final int length,
                             final int interval, final int clarity,
                             final int priceSymmetry, final int timeSymmetry, final int quality,
                             final List<ChartingPoint> segments,
                             final Direction direction,
                             final long timeFound, final boolean wasInitiallyEmerging) {

        super(id, symbol, exchange, patternType, length, interval, clarity, priceSymmetry, timeSymmetry, quality, direction, timeFound, wasInitiallyEmerging);
        // Copies the list and wraps it, so later changes to the caller's list do not reach the
        // pattern, and callers of getSegments cannot modify it.
        this.segments = Collections.unmodifiableList(new ArrayList<>(segments));
    }


    @Override
    public long getPatternStartTime() {
        // Needs at least one segment: with an empty list, which a Builder produces when
        // withSegments is never called, get(0) throws IndexOutOfBoundsException.
        return segments.get(0).getTime();
    }

    public long getPatternEndTime() {
        return segments.get(segments.size() - 1).getTime();
    }

    public List<ChartingPoint> getSegments() {
        return segments;
    }

    @Override
    public String toString() {
        return "FibonacciPattern{" +
                "id=" + id +
                ", symbol='" + symbol + '\'' +
                ", exchange='" + exchange + '\'' +
                ", patternType=" + patternType +
                ", length=" + length +
                ", interval=" + interval +
                ", clarity=" + clarity +
                ", priceSymmetry=" + priceSymmetry +
                ", timeSymmetry=" + timeSymmetry +
                ", quality=" + quality +
                ", segments=" + segments +
                ", direction=" + direction +
                ", timeFound=" + timeFound +
                ", wasInitiallyEmerging=" + wasInitiallyEmerging +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The getClass comparison means a subclass is never equal to this class; the superclass
        // compares the base fields before the segment lists are compared element by element.
        if (!super.equals(o)) return false;
        FibonacciPattern pattern = (FibonacciPattern) o;
        return Objects.equals(segments, pattern.segments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), segments);
    }

    public static class Builder extends BaseFibonacciPattern.AbstractFibonacciBuilder<Builder, FibonacciPattern> {

        private List<ChartingPoint> segments = Collections.emptyList();

        public Builder() {
        }

        public Builder(FibonacciPattern pattern) {
            super(pattern);
            withSegments(pattern.getSegments());
        }

        /**
         * Takes only the base fields; segments stay empty until withSegments is called.
         */
        public Builder(BaseFibonacciPattern pattern) {
            super(pattern);
        }

        @Override
        public FibonacciPattern build() {
            return new FibonacciPattern(id, symbol, exchange, patternType, length, interval, clarity, priceSymmetry, timeSymmetry, quality, segments, direction, timeFound, completed);
        }

        public Builder withSegments(List<ChartingPoint> orderedSegments) {
            segments = new ArrayList<>();
            // Stores the result of each point's copy() rather than the point itself, keeping the
            // given order.
            orderedSegments.forEach(point -> segments.add(point.copy()));
            return this;
        }
    }

}
