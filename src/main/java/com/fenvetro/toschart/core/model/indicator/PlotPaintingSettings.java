/*
 * Gives the plot color and the stroke for foreground or normal painting.
 */
package com.fenvetro.toschart.core.model.indicator;

import java.awt.Stroke;

public interface PlotPaintingSettings<C> {

    C getColor();
    Stroke getStroke(boolean foreground);

}
