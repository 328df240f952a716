/*
 * Bar painter for range bars that fades bars with a zero count to a translucent color while
 * phantom marking is enabled for the chart.
 */
package com.fenvetro.toschart.thinkscript.painter.range;

import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.painter.hloc.BarPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;

public class RangeBarPainter<C, L> extends BarPainter<C, L> {
    public RangeBarPainter(ColorConverter<C, L> colorConverter) {
        super(colorConverter);
    }

    @Override
    protected Color modifyColor(VisibleChartData chartData, ChartItem item, Color color) {
        // Only phantom bars change color; they keep their RGB and get alpha 75.
        if (RangeBarsPaintingUtil.shouldMarkBarAsPhantom(chartData, item)) {
            return RangeBarsPaintingUtil.makeColorTransparent(color);
        }
        return color;
    }

    @Override
    protected void modifyGraphics(Graphics2D g2) {
        super.modifyGraphics(g2);
        // Set after super.modifyGraphics so this opaque SRC_OVER composite wins, letting the
        // per-color alpha of phantom bars show through.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
    }
}
