/*
 * Holds the two anchor points and the single line style of a Fibonacci time series drawing, and
 * passes them with the base builder's name to FibonacciTimeSeriesData in build. It starts from two
 * non-null points or from existing data, and the with* setters return this for chaining.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciTimeSeriesData;

import java.util.Objects;

public class FibonacciTimeSeriesBuilder extends  DrawingBuilder<FibonacciTimeSeriesBuilder> {

    private DrawingPoint start;
    private DrawingPoint end;
    /**
     * The default curve is a DrawingCurveBuilder built without changes, not one of the Fibonacci
     * default curves.
     */
    private DrawingCurve curve = new DrawingCurveBuilder().build();

    public FibonacciTimeSeriesBuilder(DrawingPoint start, DrawingPoint end) {
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
    }

    public FibonacciTimeSeriesBuilder(FibonacciTimeSeriesData src) {
        super(src);
        this.start = src.getStart();
        this.end = src.getEnd();
        this.curve = src.getCurve();
    }

    public FibonacciTimeSeriesBuilder withStart(DrawingPoint start) {
        this.start = start;
        return this;
    }

    public FibonacciTimeSeriesBuilder withEnd(DrawingPoint end) {
        this.end = end;
        return this;
    }

    public FibonacciTimeSeriesBuilder withCurve(DrawingCurve curve) {
        this.curve = curve;
        return this;
    }

    @Override
    public FibonacciTimeSeriesData build() {
        return new FibonacciTimeSeriesData(getName(), start, end, curve);
    }
}
