/*
 * Trend-candle painter for range bars that shows candles with a zero count as translucent when
 * phantom marking is on, and otherwise draws them as the parent does.
 */
package com.fenvetro.toschart.thinkscript.painter.range;

import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.painter.hloc.CandleTrendPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;

public class RangeCandleTrendPainter<C, L> extends CandleTrendPainter<C, L> {
    public RangeCandleTrendPainter(ColorConverter<C, L> colorConverter) {
        super(colorConverter);
    }

    @Override
    protected Color modifyColor(VisibleChartData chartData, ChartItem item, Color color) {
        // Colors of phantom bars lose opacity, down to alpha 75, while their hue is kept.
        if (RangeBarsPaintingUtil.shouldMarkBarAsPhantom(chartData, item)) {
            return RangeBarsPaintingUtil.makeColorTransparent(color);
        }
        return color;
    }

    @Override
    protected void modifyGraphics(Graphics2D g2) {
        super.modifyGraphics(g2);
        // Done after super.modifyGraphics so this opaque SRC_OVER composite is the one in effect,
        // making color alpha the only source of translucency.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
    }
}
