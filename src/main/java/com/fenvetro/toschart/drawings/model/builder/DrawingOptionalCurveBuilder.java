/*
 * Builds a DrawingOptionalCurve from the inherited line settings, the visibility flag and a
 * coefficient. coeff stays 0.0 unless it is set through withCoeff or the copy constructor.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;

public class DrawingOptionalCurveBuilder extends DrawingHideableCurveBuilder<DrawingOptionalCurveBuilder, DrawingOptionalCurve> {
    private double coeff;

    public DrawingOptionalCurveBuilder() {

    }

    /**
     * Line settings and visibility come from the given curve, but coeff comes only from the
     * separate argument, not from that curve.
     */
    public DrawingOptionalCurveBuilder(DrawingOptionalCurve drawingOptionalCurve, double coeff) {
        super(drawingOptionalCurve);
        this.coeff = coeff;
    }

    public DrawingOptionalCurveBuilder withCoeff(double coeff) {
        this.coeff = coeff;
        return this;
    }

    /**
     * Build and return DrawingOptionalCurve instance.
     *
     * @return optional drawing curve
     */
    public DrawingOptionalCurve build() {
        return new DrawingOptionalCurve(color, style, width, visible, coeff);
    }
}
