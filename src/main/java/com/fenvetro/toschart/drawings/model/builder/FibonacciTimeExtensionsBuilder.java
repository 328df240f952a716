/*
 * Gathers the settings of a Fibonacci time extensions drawing and passes them, with the name from
 * the base builder, to a new FibonacciTimeExtensionsData in build. The settings are three anchor
 * points, whether vertical lines extend up and down, where the coefficient and date labels sit,
 * how ratios are measured, and the level, trendline and extension curves. The builder is created
 * either from three non-null points, with defaults everywhere else, or from an existing
 * FibonacciTimeExtensionsData whose getters fill every field. Each with* setter changes one field
 * and returns this so calls can be chained.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciTimeExtensionsData;
import com.fenvetro.toschart.drawings.model.RatioCalculationType;
import com.fenvetro.toschart.drawings.model.VerticalLabelShowStyle;

import java.util.List;
import java.util.Objects;

public class FibonacciTimeExtensionsBuilder extends DrawingBuilder<FibonacciTimeExtensionsBuilder> {

    private DrawingPoint start;
    private DrawingPoint end;
    private DrawingPoint middle;

    private boolean topExtended = true;
    private boolean bottomExtended = true;

    /**
     * Labels default to opposite ends, the coefficient at BOTTOM and the date at TOP; both use
     * VerticalLabelShowStyle, not the horizontal style of the price-based builders.
     */
    private VerticalLabelShowStyle coeffStyle = VerticalLabelShowStyle.BOTTOM;
    private VerticalLabelShowStyle dateStyle = VerticalLabelShowStyle.TOP;

    private RatioCalculationType ratioCalculation = RatioCalculationType.BARS;

    private List<DrawingOptionalCurve> fibonacciCurves = DefaultFibonacciCurves.getDefaultCurves();
    private DrawingCurve trendlineCurve = DefaultFibonacciCurves.getDefaultTrendline();
    /**
     * Uses the same default factory as trendlineCurve, so the two lines look the same until one is
     * replaced.
     */
    private DrawingCurve extensionCurve = DefaultFibonacciCurves.getDefaultTrendline();

    /**
     * Null points throw NullPointerException here, but withStart, withEnd and withMiddle store
     * null without a check.
     */
    public FibonacciTimeExtensionsBuilder(DrawingPoint start, DrawingPoint end, DrawingPoint middle) {
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        this.middle = Objects.requireNonNull(middle);
    }

    /**
     * super(src) must come first because Java requires the superclass constructor call before any
     * field assignment; every field is then read from src.
     */
    public FibonacciTimeExtensionsBuilder(FibonacciTimeExtensionsData src) {
        super(src);
        this.topExtended = src.isTopExtended();
        this.bottomExtended = src.isBottomExtended();
        this.coeffStyle = src.getCoeffStyle();
        this.dateStyle = src.getDateStyle();
        this.ratioCalculation = src.getRatioCalculation();
        this.start = src.getStart();
        this.end = src.getEnd();
        this.middle = src.getMiddle();
        this.fibonacciCurves = src.getFibonacciCurves();
        this.trendlineCurve = src.getTrendlineCurve();
        this.extensionCurve = src.getExtensionCurve();
    }

    public FibonacciTimeExtensionsBuilder withTopExtended(boolean topExtended) {
        this.topExtended = topExtended;
        return this;
    }

    public FibonacciTimeExtensionsBuilder withBottomExtended(boolean bottomExtended) {
        this.bottomExtended = bottomExtended;
        return this;
    }

    public FibonacciTimeExtensionsBuilder withCoeffStyle(VerticalLabelShowStyle coeffStyle) {
        this.coeffStyle = coeffStyle;
        return this;
    }

    public FibonacciTimeExtensionsBuilder withDateStyle(VerticalLabelShowStyle dateStyle) {
        this.dateStyle = dateStyle;
        return this;
    }

    public FibonacciTimeExtensionsBuilder withRatioCalculation(RatioCalculationType ratioCalculation) {
        this.ratioCalculation = ratioCalculation;
        return this;
    }

    public FibonacciTimeExtensionsBuilder withStart(DrawingPoint start) {
        this.start = start;
        return this;
    }

    public FibonacciTimeExtensionsBuilder withEnd(DrawingPoint end) {
        this.end = end;
        return this;
    }

    public FibonacciTimeExtensionsBuilder withMiddle(DrawingPoint middle) {
        this.middle = middle;
        return this;
    }

    public FibonacciTimeExtensionsBuilder withFibonacciCurves(List<DrawingOptionalCurve> fibonacciCurves) {
        this.fibonacciCurves = fibonacciCurves;
        return this;
    }

    public FibonacciTimeExtensionsBuilder withTrendlineCurve(DrawingCurve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
        return this;
    }

    public FibonacciTimeExtensionsBuilder withExtensionCurve(DrawingCurve extensionCurve) {
        this.extensionCurve = extensionCurve;
        return this;
    }

    @Override
    public FibonacciTimeExtensionsData build() {
        // Two booleans, two VerticalLabelShowStyle values and three DrawingPoint values sit side
        // by side in this call, so a swap within any of these groups compiles and goes unnoticed;
        // the points go in as start, end, middle.
        return new FibonacciTimeExtensionsData(getName(), topExtended, bottomExtended, coeffStyle, dateStyle,
                ratioCalculation, start, end, middle, fibonacciCurves, trendlineCurve, extensionCurve);
    }
}
