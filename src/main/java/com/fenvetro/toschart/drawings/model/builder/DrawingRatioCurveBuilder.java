/*
 * Builds a DrawingRatioCurve from the inherited line settings, the visibility flag and a
 * numerator/denominator pair. Both parts start at 0.0 and are passed to the curve as given; for
 * example, withNumerator(1).withDenominator(8) yields the 1/8 line used by DefaultRatioCurves.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingRatioCurve;

public class DrawingRatioCurveBuilder extends DrawingHideableCurveBuilder<DrawingRatioCurveBuilder, DrawingRatioCurve> {
    private double numerator;
    private double denominator;

    public DrawingRatioCurveBuilder withNumerator(double numerator) {
        this.numerator = numerator;
        return this;
    }

    public DrawingRatioCurveBuilder withDenominator(double denominator) {
        this.denominator = denominator;
        return this;
    }

    /**
     * Build and return DrawingRatioCurve instance.
     *
     * @return ratio curve instance
     */
    public DrawingRatioCurve build() {
        return new DrawingRatioCurve(color, style, width, visible, numerator, denominator);
    }
}
