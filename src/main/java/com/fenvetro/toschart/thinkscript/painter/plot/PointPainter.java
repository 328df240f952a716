/*
 * Marks plot values with filled circles centred on their bars, taking the size rule and hit
 * testing from ShapedItemPainter.
 */
package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

class PointPainter extends ShapedItemPainter {

    PointPainter() {
        super();
    }

    PointPainter(int basicSize) {
        super(basicSize);
    }

    @Override
    protected Shape getShape(ItemXBounds xBounds, int y, boolean foreground, int lineWeight,
                             PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot) {
        final int size = countSize(foreground, lineWeight);
        int x = xBounds.getCenter();
        // Integer division shifts odd sizes: size 5 at centre x 100 gives a circle spanning 98 to
        // 103, half a pixel right of and below the value point.
        return new Ellipse2D.Double(x - size / 2, y - size / 2, size, size);
    }
}
