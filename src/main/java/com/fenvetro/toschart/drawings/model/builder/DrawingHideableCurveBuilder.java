/*
 * Extends the curve builder base with a visibility flag that defaults to true, or is copied, along
 * with the line settings, from an existing curve. withVisible returns the subclass type so it
 * chains with the inherited setters.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingHideableCurve;

public abstract class DrawingHideableCurveBuilder<T extends DrawingHideableCurveBuilder<T, D>,
        D extends DrawingHideableCurve> extends AbstractDrawingCurveBuilder<T, D> {
    protected boolean visible = true;

    protected DrawingHideableCurveBuilder() {
    }

    protected DrawingHideableCurveBuilder(DrawingHideableCurve drawingHideableCurve) {
        super(drawingHideableCurve);
        this.visible = drawingHideableCurve.isVisible();
    }

    public T withVisible(boolean visible) {
        this.visible = visible;
        return (T) this;
    }
}
