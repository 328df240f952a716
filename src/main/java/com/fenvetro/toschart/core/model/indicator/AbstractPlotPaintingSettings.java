/*
 * Base settings class that stores the plot color once. Subclasses choose the stroke for foreground
 * or normal painting.
 */
package com.fenvetro.toschart.core.model.indicator;

import java.awt.Stroke;

public abstract class AbstractPlotPaintingSettings<C> implements PlotPaintingSettings<C> {

    private final C color;

    protected AbstractPlotPaintingSettings(C color) {
        this.color = color;
    }
    
    @Override
    public C getColor() {
        return color;
    }

    @Override
    public abstract Stroke getStroke(boolean foreground);

}
