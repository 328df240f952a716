/*
 * Marks plot values with filled upward-pointing triangles centred on their bars; the default basic
 * size is 5 rather than the base class's 3.
 */
package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;

import java.awt.Polygon;
import java.awt.Shape;

final class TrianglePainter extends ShapedItemPainter {
    TrianglePainter() {
        super(5);
    }

    TrianglePainter(int basicSize) {
        super(basicSize);
    }

    @Override
    protected Shape getShape(ItemXBounds xBounds, int y, boolean foreground, int lineWeight,
                             PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot) {
        final int size = countSize(foreground, lineWeight);
        double halfSize = size / 2d;
        // Screen y grows downward, so the base sits below the value and the apex above; centre
        // 100, y 50 and size 6 give vertices (97,53), (100,47), (103,53), with casts truncating
        // toward zero.
        int x1 = (int) (xBounds.getCenter() - halfSize);
        int y1 = (int) (y + halfSize);
        int x2 = xBounds.getCenter();
        int y2 = (int) (y - halfSize);
        int x3 = (int) (xBounds.getCenter() + halfSize);
        return new Polygon(new int[]{x1, x2, x3}, new int[]{y1, y2, y1}, 3);
    }
}
