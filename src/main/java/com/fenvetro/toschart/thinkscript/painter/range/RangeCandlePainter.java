/*
 * Candle painter for range bars that draws candles with a zero count in a translucent copy of
 * their color whenever the chart asks for phantom bars to be marked.
 */
package com.fenvetro.toschart.thinkscript.painter.range;

import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.painter.hloc.CandlePainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;

public class RangeCandlePainter<C, L> extends CandlePainter<C, L> {
    public RangeCandlePainter(ColorConverter<C, L> colorConverter) {
        super(colorConverter);
    }

    @Override
    protected Color modifyColor(VisibleChartData chartData, ChartItem item, Color color) {
        // Same rule as the other range painters: a zero count with marking on gives alpha 75.
        if (RangeBarsPaintingUtil.shouldMarkBarAsPhantom(chartData, item)) {
            return RangeBarsPaintingUtil.makeColorTransparent(color);
        }
        return color;
    }

    @Override
    protected void modifyGraphics(Graphics2D g2) {
        super.modifyGraphics(g2);
        // Overrides any composite from the parent with opaque SRC_OVER, so fading depends only on
        // the alpha of the color returned by modifyColor.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
    }
}
