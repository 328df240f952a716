/*
 * Base builder for the line settings shared by every curve builder: it holds color, style and
 * width, which start at the default line color, solid style and width 1, or are copied from an
 * existing curve. Each setter returns the concrete subclass type so that calls can be chained.
 * Each subclass's build turns these fields into its own curve type.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingColor;
import com.fenvetro.toschart.drawings.model.DrawingCurve;

public abstract class AbstractDrawingCurveBuilder<T extends AbstractDrawingCurveBuilder<T, D>,
        D extends DrawingCurve> {

    protected DrawingColor color = DrawingColor.createDefaultLineColor();
    protected DrawingCurve.LineStyle style = DrawingCurve.LineStyle.SOLID;
    protected int width = 1;

    protected AbstractDrawingCurveBuilder() {
    }

    /**
     * Copies the three line settings from the given curve, so a null curve throws
     * NullPointerException on the first getter call.
     */
    protected AbstractDrawingCurveBuilder(DrawingCurve drawingCurve) {
        this.color = drawingCurve.getColor();
        this.style = drawingCurve.getStyle();
        this.width = drawingCurve.getWidth();
    }

    public T withColor(DrawingColor color) {
        this.color = color;
        // This unchecked cast is correct only when T is declared as the subclass itself, as
        // DrawingCurveBuilder does.
        return (T) this;
    }

    public T withStyle(DrawingCurve.LineStyle style) {
        this.style = style;
        return (T) this;
    }

    public T withWidth(int width) {
        this.width = width;
        return (T) this;
    }

    public abstract D build();
}
