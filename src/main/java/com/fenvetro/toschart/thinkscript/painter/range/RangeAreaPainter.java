/*
 * Area painter for range bars that, when phantom marking is on, draws bars with a zero count in a
 * translucent version of their normal color and leaves every other bar unchanged.
 */
package com.fenvetro.toschart.thinkscript.painter.range;

import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.painter.hloc.RegularAreaPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;

public class RangeAreaPainter<C, L> extends RegularAreaPainter<C, L> {
    public RangeAreaPainter(ColorConverter<C, L> colorConverter) {
        super(colorConverter);
    }

    @Override
    protected Color modifyColor(VisibleChartData chartData, ChartItem item, Color color) {
        // The phantom test and the alpha value both come from RangeBarsPaintingUtil, which the
        // other range painters share.
        if (RangeBarsPaintingUtil.shouldMarkBarAsPhantom(chartData, item)) {
            return RangeBarsPaintingUtil.makeColorTransparent(color);
        }
        return color;
    }

    @Override
    protected void modifyGraphics(Graphics2D g2) {
        super.modifyGraphics(g2);
        // Runs after the super call, so a plain SRC_OVER composite with alpha 1.0 replaces any
        // composite set there, and translucency comes only from each color's own alpha.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
    }
}
