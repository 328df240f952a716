/*
 * Adds a slope to the inherited hideable curve: the numerator and denominator that the Gann fan
 * line is drawn at. Equality covers the inherited fields through super.equals, plus both numbers.
 */
package com.fenvetro.toschart.drawings.model;

import java.util.Objects;

/**
 * Hideable curve of a Gann fan, drawn at the slope numerator/denominator.
 */
public class DrawingRatioCurve extends DrawingHideableCurve {
    private static final long serialVersionUID = 1L;

    private final double numerator;
    private final double denominator;

    public DrawingRatioCurve(DrawingColor color, LineStyle style, int width, boolean visible,
                             double numerator, double denominator) {
        // The color, style, width and visibility are kept by the superclass.
        super(color, style, width, visible);
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public double getNumerator() {
        return numerator;
    }

    public double getDenominator() {
        return denominator;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DrawingRatioCurve that = (DrawingRatioCurve) o;
        // Double.compare counts NaN as equal to NaN and tells 0.0 from -0.0, unlike ==, which
        // keeps equals consistent with the Objects.hash of the boxed values.
        return Double.compare(that.numerator, numerator) == 0 && Double.compare(that.denominator, denominator) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), numerator, denominator);
    }

    @Override
    public String toString() {
        return "DrawingRatioCurve{numerator=" + numerator + ", denominator=" + denominator + "} " + super.toString();
    }
}
