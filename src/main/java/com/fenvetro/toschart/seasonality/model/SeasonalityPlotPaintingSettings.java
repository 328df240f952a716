/*
 * Painting settings holding a palette color and one fixed stroke. The three shared strokes are 1,
 * 2 and 3 pixels wide with square caps and bevel joins; the one-argument constructor uses the
 * 1-pixel STROKE.
 */
package com.fenvetro.toschart.seasonality.model;

import com.fenvetro.toschart.core.model.indicator.AbstractPlotPaintingSettings;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

import java.awt.BasicStroke;
import java.awt.Stroke;

public class SeasonalityPlotPaintingSettings extends AbstractPlotPaintingSettings<PaletteBasedColor> {
    public static final BasicStroke STROKE = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
    public static final BasicStroke AVERAGE_STROKE = new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
    public static final BasicStroke CURR_YEAR_STROKE = new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);

    private final Stroke stroke;

    public SeasonalityPlotPaintingSettings(PaletteBasedColor color) {
        this(STROKE, color);
    }

    public SeasonalityPlotPaintingSettings(Stroke stroke, PaletteBasedColor color) {
        super(color);

        this.stroke = stroke;
    }

    @Override
    public Stroke getStroke(boolean foreground) {
        return stroke;
    }
}
