/*
 * Plot painting settings with a fixed color and two strokes, one for normal painting and one for
 * foreground painting. The one-argument constructor uses the 1-pixel and 2-pixel defaults.
 */
package com.fenvetro.toschart.core.model.indicator;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class SimplePlotPaintingSettings<C> extends AbstractPlotPaintingSettings<C> {

    public static final BasicStroke DEFAULT_STROKE
        = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
    /**
     * The foreground default is twice as wide as DEFAULT_STROKE, with the same square caps and
     * bevel joins.
     */
    public static final BasicStroke DEFAULT_FOREGROUND
        = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);

    private final Stroke stroke;
    private final Stroke foregroundStroke;

    public SimplePlotPaintingSettings(C color) {
        this(color, DEFAULT_STROKE, DEFAULT_FOREGROUND);
    }

    public SimplePlotPaintingSettings(C color, Stroke stroke, Stroke foregroundStroke) {
        super(color);
        this.stroke = stroke;
        this.foregroundStroke = foregroundStroke;
    }

    @Override
    public Stroke getStroke(boolean foreground) {
        // Passing true selects the foreground stroke; for example, the default settings return a
        // width of 2.0 instead of 1.0.
        return foreground ? foregroundStroke : stroke;
    }

}
