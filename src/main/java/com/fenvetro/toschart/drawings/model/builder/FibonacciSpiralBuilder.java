/*
 * Collects the parameters of a Fibonacci spiral drawing and builds a FibonacciSpiralData from
 * them. These are the coefficient, the number of turns, the rotation direction, two anchor points,
 * the x and y aspect ratios, and the spiral and trendline curves. A builder made from two non-null
 * points starts with the declared defaults, while one made from existing data takes each value
 * from it. The with* setters change single fields and return this.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciSpiralData;

import java.util.Objects;

public class FibonacciSpiralBuilder extends DrawingBuilder<FibonacciSpiralBuilder> {

    /**
     * 0 / 0. is a floating-point division, so the constant is NaN rather than an exception; both
     * aspect ratios start as NaN, and because NaN equals nothing, not even itself, a test for it
     * needs Double.isNaN.
     */
    private static final double DEFAULT_RATIO = 0 / 0.;

    private DrawingPoint start;
    private DrawingPoint end;

    private double xAspectRatio = DEFAULT_RATIO;
    private double yAspectRatio = DEFAULT_RATIO;

    /**
     * Coefficient and turn count default to 1.618 and 5.0; neither withCoeff nor withTurns checks
     * the range of the value it is given.
     */
    private double coeff = 1.618;
    private double turns = 5.0;
    private FibonacciSpiralData.RotationType rotationType = FibonacciSpiralData.RotationType.COUNTERCLOCKWISE;

    /**
     * The spiral curve is a DrawingCurveBuilder built with no changes, not the Fibonacci default
     * trendline used for trendlineCurve.
     */
    private DrawingCurve spiralCurve = new DrawingCurveBuilder().build();
    private DrawingCurve trendlineCurve = DefaultFibonacciCurves.getDefaultTrendline();

    public FibonacciSpiralBuilder(DrawingPoint start, DrawingPoint end) {
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
    }

    public FibonacciSpiralBuilder(FibonacciSpiralData src) {
        super(src);
        this.coeff = src.getCoeff();
        this.turns = src.getTurns();
        this.rotationType = src.getRotationType();
        this.start = src.getStart();
        this.end = src.getEnd();
        this.xAspectRatio = src.getXAspectRatio();
        this.yAspectRatio = src.getYAspectRatio();
        this.spiralCurve = src.getSpiralCurve();
        this.trendlineCurve = src.getTrendlineCurve();
    }

    public FibonacciSpiralBuilder withCoeff(double coeff) {
        this.coeff = coeff;
        return this;
    }

    public FibonacciSpiralBuilder withTurns(double turns) {
        this.turns = turns;
        return this;
    }

    public FibonacciSpiralBuilder withRotationType(FibonacciSpiralData.RotationType rotationType) {
        this.rotationType = rotationType;
        return this;
    }

    public FibonacciSpiralBuilder withStart(DrawingPoint start) {
        this.start = start;
        return this;
    }

    public FibonacciSpiralBuilder withEnd(DrawingPoint end) {
        this.end = end;
        return this;
    }

    public FibonacciSpiralBuilder withXAspectRatio(double xAspectRatio) {
        this.xAspectRatio = xAspectRatio;
        return this;
    }

    public FibonacciSpiralBuilder withYAspectRatio(double yAspectRatio) {
        this.yAspectRatio = yAspectRatio;
        return this;
    }

    public FibonacciSpiralBuilder withSpiralCurve(DrawingCurve spiralCurve) {
        this.spiralCurve = spiralCurve;
        return this;
    }

    public FibonacciSpiralBuilder withTrendlineCurve(DrawingCurve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
        return this;
    }

    @Override
    public FibonacciSpiralData build() {
        // coeff, turns and rotationType are passed before the points, unlike the field order;
        // xAspectRatio and yAspectRatio are both double, so swapping them compiles unnoticed.
        return new FibonacciSpiralData(getName(), coeff, turns, rotationType, start, end, xAspectRatio, yAspectRatio,
                spiralCurve, trendlineCurve);
    }
}
