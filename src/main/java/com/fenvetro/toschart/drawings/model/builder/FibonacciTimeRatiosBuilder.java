/*
 * Builds FibonacciTimeRatiosData, the settings of a Fibonacci time ratios drawing. The settings
 * are two anchor points, top and bottom extension flags, the position the ratios start from, where
 * the coefficient and date labels sit, the ratio calculation type, and the level and trendline
 * curves. A builder is made from two non-null points, leaving the rest at the declared defaults,
 * or from an existing data object whose getters fill every field. The with* setters each change
 * one field and return this, and build reads all fields plus the base builder's name into a new
 * data object.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciTimeRatiosData;
import com.fenvetro.toschart.drawings.model.RatioCalculationType;
import com.fenvetro.toschart.drawings.model.VerticalLabelShowStyle;

import java.util.List;
import java.util.Objects;

public class FibonacciTimeRatiosBuilder extends DrawingBuilder<FibonacciTimeRatiosBuilder> {

    private DrawingPoint start;
    private DrawingPoint end;

    private boolean topExtended = true;
    private boolean bottomExtended = true;

    /**
     * Ratios start from the BEGIN position by default; StartRatioPosition is a type nested in
     * FibonacciTimeRatiosData.
     */
    private FibonacciTimeRatiosData.StartRatioPosition startRatio = FibonacciTimeRatiosData.StartRatioPosition.BEGIN;

    /**
     * Same label defaults as the time extensions builder: coefficient at BOTTOM, date at TOP.
     */
    private VerticalLabelShowStyle coeffStyle = VerticalLabelShowStyle.BOTTOM;
    private VerticalLabelShowStyle dateStyle = VerticalLabelShowStyle.TOP;

    private RatioCalculationType ratioCalculation = RatioCalculationType.BARS;

    private List<DrawingOptionalCurve> fibonacciCurves = DefaultFibonacciCurves.getDefaultCurves();
    private DrawingCurve trendlineCurve = DefaultFibonacciCurves.getDefaultTrendline();

    public FibonacciTimeRatiosBuilder(DrawingPoint start, DrawingPoint end) {
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
    }

    /**
     * The curve list and trendline curve are kept as the references src returns, so this
     * constructor does not copy them.
     */
    public FibonacciTimeRatiosBuilder(FibonacciTimeRatiosData src) {
        super(src);
        this.topExtended = src.isTopExtended();
        this.bottomExtended = src.isBottomExtended();
        this.startRatio = src.getStartRatio();
        this.coeffStyle = src.getCoeffStyle();
        this.dateStyle = src.getDateStyle();
        this.ratioCalculation = src.getRatioCalculation();
        this.start = src.getStart();
        this.end = src.getEnd();
        this.fibonacciCurves = src.getFibonacciCurves();
        this.trendlineCurve = src.getTrendlineCurve();
    }

    public FibonacciTimeRatiosBuilder withTopExtended(boolean topExtended) {
        this.topExtended = topExtended;
        return this;
    }

    public FibonacciTimeRatiosBuilder withBottomExtended(boolean bottomExtended) {
        this.bottomExtended = bottomExtended;
        return this;
    }

    public FibonacciTimeRatiosBuilder withStartRatio(FibonacciTimeRatiosData.StartRatioPosition startRatio) {
        this.startRatio = startRatio;
        return this;
    }

    public FibonacciTimeRatiosBuilder withCoeffStyle(VerticalLabelShowStyle coeffStyle) {
        this.coeffStyle = coeffStyle;
        return this;
    }

    public FibonacciTimeRatiosBuilder withDateStyle(VerticalLabelShowStyle dateStyle) {
        this.dateStyle = dateStyle;
        return this;
    }

    public FibonacciTimeRatiosBuilder withRatioCalculation(RatioCalculationType ratioCalculation) {
        this.ratioCalculation = ratioCalculation;
        return this;
    }

    public FibonacciTimeRatiosBuilder withStart(DrawingPoint start) {
        this.start = start;
        return this;
    }

    public FibonacciTimeRatiosBuilder withEnd(DrawingPoint end) {
        this.end = end;
        return this;
    }

    public FibonacciTimeRatiosBuilder withFibonacciCurves(List<DrawingOptionalCurve> fibonacciCurves) {
        this.fibonacciCurves = fibonacciCurves;
        return this;
    }

    public FibonacciTimeRatiosBuilder withTrendlineCurve(DrawingCurve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
        return this;
    }

    @Override
    public FibonacciTimeRatiosData build() {
        // startRatio sits between the extension flags and the label styles here; the two booleans
        // and the two styles are same-typed pairs, so a swap within a pair still compiles.
        return new FibonacciTimeRatiosData(getName(), topExtended, bottomExtended, startRatio, coeffStyle,
                dateStyle, ratioCalculation, start, end, fibonacciCurves, trendlineCurve);
    }
}
