/*
 * Marks plot values with filled squares centred on their bars, using ShapedItemPainter's size rule
 * and hit testing.
 */
package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

final class SquarePainter extends ShapedItemPainter {

    SquarePainter() {
        super();
    }

    SquarePainter(int basicSize) {
        super(basicSize);
    }

    @Override
    protected Shape getShape(ItemXBounds xBounds, int y, boolean foreground, int lineWeight,
                             PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot) {
        final int size = countSize(foreground, lineWeight);
        // Half size is kept as a double so the square is centred exactly: size 5 at centre 100
        // spans 97.5 to 102.5.
        double halfSize = size / 2d;
        return new Rectangle2D.Double(xBounds.getCenter() - halfSize, y - halfSize, size, size);
    }
}
