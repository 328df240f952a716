/*
 * Holds the immutable saved form of a Fibonacci time series: the name, two anchor points and one
 * curve for all of its lines. The constructor rejects null parts. equals and hashCode compare the
 * name, both points and the curve, and toBuilder gives a FibonacciTimeSeriesBuilder seeded from
 * this data for making changed copies.
 */
package com.fenvetro.toschart.drawings.model;

import com.fenvetro.toschart.drawings.model.builder.FibonacciTimeSeriesBuilder;

import java.util.Objects;

/**
 * Describes data, specific only for Fibonacci Time Series ({@link DrawingType#FIBONACCI_TIME_SERIES}) drawing type
 *
 * @see DrawingData
 */
public class FibonacciTimeSeriesData extends DrawingData {
    private static final long serialVersionUID = 1L;

    private final DrawingPoint start;
    private final DrawingPoint end;
    private final DrawingCurve curve;

    public FibonacciTimeSeriesData(String name, DrawingPoint start, DrawingPoint end, DrawingCurve curve) {
        super(name);
        // Either point may still be the NA point; only null is refused.
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        this.curve = Objects.requireNonNull(curve);
    }

    public DrawingPoint getStart() {
        return start;
    }

    public DrawingPoint getEnd() {
        return end;
    }

    public DrawingCurve getCurve() {
        return curve;
    }

    @Override
    public long getRightTimeBound() {
        // The series goes on to the right with growing Fibonacci steps, so it has no right bound.
        return Long.MAX_VALUE;
    }

    @Override
    public FibonacciTimeSeriesBuilder toBuilder() {
        // The builder starts from this data's values; the data itself is never changed.
        return new FibonacciTimeSeriesBuilder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FibonacciTimeSeriesData that = (FibonacciTimeSeriesData) o;
        // The point comparison includes the value as well as the time, even though the series
        // lines depend only on time.
        return start.equals(that.start) && end.equals(that.end) && curve.equals(that.curve);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), start, end, curve);
    }

    @Override
    public String toString() {
        return super.toString() +
            ", start=" + start +
            ", end=" + end +
            ", curve=" + curve;
    }
}
