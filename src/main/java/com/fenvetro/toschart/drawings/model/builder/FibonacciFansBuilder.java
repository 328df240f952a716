/*
 * Holds the two anchor points, the list of fan curves and the trendline style of a Fibonacci fans
 * drawing, and passes them to FibonacciFansData in build. It is created from two non-null points
 * or from an existing FibonacciFansData, and each with* call replaces one field and returns this
 * for chaining.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciFansData;

import java.util.List;
import java.util.Objects;

public class FibonacciFansBuilder extends DrawingBuilder<FibonacciFansBuilder> {

    private DrawingPoint start;
    private DrawingPoint end;
    /**
     * Fans start from DefaultFibonacciCurves.getThreeCurves(), unlike the retracement and
     * extension builders, which use getDefaultCurves().
     */
    private List<DrawingOptionalCurve> fibonacciCurves = DefaultFibonacciCurves.getThreeCurves();
    private DrawingCurve trendlineCurve = DefaultFibonacciCurves.getDefaultTrendline();

    public FibonacciFansBuilder(DrawingPoint start, DrawingPoint end) {
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
    }

    public FibonacciFansBuilder(FibonacciFansData src) {
        super(src);
        this.start = src.getStart();
        this.end = src.getEnd();
        this.fibonacciCurves = src.getFibonacciCurves();
        this.trendlineCurve = src.getTrendlineCurve();
    }

    public FibonacciFansBuilder withStart(DrawingPoint start) {
        this.start = start;
        return this;
    }

    public FibonacciFansBuilder withEnd(DrawingPoint end) {
        this.end = end;
        return this;
    }

    public FibonacciFansBuilder withFibonacciCurves(List<DrawingOptionalCurve> fibonacciCurves) {
        this.fibonacciCurves = fibonacciCurves;
        return this;
    }

    public FibonacciFansBuilder withTrendlineCurve(DrawingCurve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
        return this;
    }

    @Override
    public FibonacciFansData build() {
        // The curve list is passed before the trendline, the reverse of the field order; the name
        // comes from the base builder through getName().
        return new FibonacciFansData(getName(), start, end, fibonacciCurves, trendlineCurve);
    }
}
