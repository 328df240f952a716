/*
 * Plot painting settings for the product curve chart: a color passed to the base class plus one
 * required stroke.
 */
package com.fenvetro.toschart.productcurve.core;

import com.fenvetro.toschart.core.model.indicator.AbstractPlotPaintingSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Objects;

/**
 * Painting settings for plot in a <b>Product Curve Chart</b>
 */
public class PdcPlotPaintingSettings extends AbstractPlotPaintingSettings<Color> {
    /**
     * Width 2 with BasicStroke.CAP_SQUARE and BasicStroke.JOIN_BEVEL, which both have the value 2.
     */
    public static final BasicStroke SIMPLE_STROKE = new BasicStroke(2f, 2, 2);

    private final Stroke stroke;

    public PdcPlotPaintingSettings(Color color, Stroke stroke) {
        super(color);

        // Rejects a null stroke with NullPointerException at construction time.
        Objects.requireNonNull(stroke);
        this.stroke = stroke;
    }

    @Override
    public Stroke getStroke(boolean foreground) {
        // The same stroke is returned whether or not the plot is in the foreground.
        return stroke;
    }
}
