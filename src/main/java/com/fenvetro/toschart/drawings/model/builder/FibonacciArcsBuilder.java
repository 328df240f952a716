package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciArcsData;

import java.util.List;
import java.util.Objects;

public class FibonacciArcsBuilder extends DrawingBuilder<FibonacciArcsBuilder> {
    /**
     * NaN is the value held until an aspect ratio is set. NaN is unequal to everything, itself
     * included, so test it with Double.isNaN, not ==.
     */
    private static final double DEFAULT_RATIO = Double.NaN;

    private DrawingPoint start;
    private DrawingPoint end;

    private double xAspectRatio = DEFAULT_RATIO;
    private double yAspectRatio = DEFAULT_RATIO;

    /**
     * By default the arcs use only the three inner levels, 0.382, 0.5 and 0.618, not the ten-level
     * set.
     */
    private List<DrawingOptionalCurve> fibonacciCurves = DefaultFibonacciCurves.getThreeCurves();
    /**
     * The list from getThreeCurves is unmodifiable, so withFibonacciCurves with a new list changes
     * the levels.
     */
    private DrawingCurve trendlineCurve = DefaultFibonacciCurves.getDefaultTrendline();

    /**
     * Create builder for non-null start and end fields
     *
     * @param start arcs start point
     * @param end   arcs end point
     */
    public FibonacciArcsBuilder(DrawingPoint start, DrawingPoint end) {
        // A null start or end fails here with NullPointerException.
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
    }

    /**
     * Copy all properties from drawingData
     *
     * @param drawingData drawing data params
     */
    public FibonacciArcsBuilder(FibonacciArcsData drawingData) {
        super(drawingData);
        this.start = drawingData.getStart();
        this.end = drawingData.getEnd();
        // The source's aspect ratios are copied as they are, NaN included.
        this.xAspectRatio = drawingData.getXAspectRatio();
        this.yAspectRatio = drawingData.getYAspectRatio();
        this.fibonacciCurves = drawingData.getFibonacciCurves();
        this.trendlineCurve = drawingData.getTrendlineCurve();
    }

    /**
     * Set start point
     *
     * @param start start point
     */
    public FibonacciArcsBuilder withStart(DrawingPoint start) {
        this.start = start;
        return this;
    }

    /**
     * Set end point
     *
     * @param end end point
     */
    public FibonacciArcsBuilder withEnd(DrawingPoint end) {
        this.end = end;
        return this;
    }

    /**
     * Set X aspect ratio, {@link Double#NaN} by default
     *
     * @param xAspectRatio X aspect ratio
     */
    public FibonacciArcsBuilder withXAspectRatio(double xAspectRatio) {
        this.xAspectRatio = xAspectRatio;
        return this;
    }

    /**
     * Set Y aspect ratio, {@link Double#NaN} by default
     *
     * @param yAspectRatio Y aspect ratio
     */
    public FibonacciArcsBuilder withYAspectRatio(double yAspectRatio) {
        this.yAspectRatio = yAspectRatio;
        return this;
    }

    /**
     * Set list of fibonacci curves
     *
     * @param fibonacciCurves list of fibonacci curves
     */
    public FibonacciArcsBuilder withFibonacciCurves(List<DrawingOptionalCurve> fibonacciCurves) {
        this.fibonacciCurves = fibonacciCurves;
        return this;
    }

    /**
     * Set trendline curve
     *
     * @param trendlineCurve trendline curve
     */
    public FibonacciArcsBuilder withTrendlineCurve(DrawingCurve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
        return this;
    }

    /**
     * Build and return FibonacciArcsData instance
     *
     * @return FibonacciArcsData instance
     */
    public FibonacciArcsData build() {
        return new FibonacciArcsData(getName(), start, end, xAspectRatio, yAspectRatio,
                fibonacciCurves, trendlineCurve);
    }
}
