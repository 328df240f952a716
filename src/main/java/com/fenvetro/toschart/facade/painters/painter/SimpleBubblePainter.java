/*
 * Builds one column of text bubbles at the bar under the crosshair, one per value the subclass
 * extracts. Each bubble is centered vertically on its value's y coordinate and labelled with the
 * formatted value. Bubbles sit left of the bar center, unless any would cross the left edge, in
 * which case all move to the right. Text is drawn in a monochrome color that contrasts with the
 * fill.
 */
package com.fenvetro.toschart.facade.painters.painter;

import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.util.Pair;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class SimpleBubblePainter<L extends FontSizeConverterOwner & FontLafOwner> extends AbstractBubblePainter<String, L> {

    protected SimpleBubblePainter() {
    }

    @Override
    @NotNull
    public List<Bubble<String>> calculateBubbles(ConvertersAndFormatters converters,
                                                 VisibleChartData visibleData,
                                                 CrosshairPoint crosshairPoint,
                                                 FontMetrics fm,
                                                 BubbleSizes params,
                                                 L laf)
    {
        XAxisConverter xConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter(null);
        ChartFormatter yFormatter = converters.getYFormatter(null);
        // The crosshair's x is mapped to a visible item index, truncated toward zero, and then to
        // that bar's pixel center.
        int index = (int) xConverter.convertCoordinateToVisibleIndex(crosshairPoint.getX());
        int barCenter = (int) PaintUtils.calculateBarCenter(xConverter, index);

        List<Pair<Double, Color>> valueColorPairs = extractValues(visibleData, xConverter, index, laf);
        boolean drawRightFromCrosshair = false;
        List<Bubble<String>> bubbles = new ArrayList<>();
        for (Pair<Double, Color> pair : valueColorPairs) {
            final double value = pair.getFirst();
            if (Double.isNaN(value)) {
                continue;
            }
            final String text = yFormatter.formatValue(value).getFullValue();
            // There is sideGap padding on each side, and paintBubbleValue starts the text at
            // rect.x + sideGap to match.
            final int width = fm.stringWidth(text) + 2 * params.sideGap;
            final int height = calcBubbleHeight(laf.getFontSizeConverter(), fm);
            // Subtracting half the height centers the bubble on the value's pixel.
            final int y = (int) yConverter.convertValueToCoordinate(value) - height / 2;
            int x = barCenter - width - params.offset;
            // Example: bar center 30, width 40 and offset 5 give x = -15, so the whole column
            // flips to x = 35.
            if (x < 0) {
                drawRightFromCrosshair = true;
            }
            Rectangle rect = new Rectangle(x, y, width, height);
            bubbles.add(new Bubble<>(rect, text, pair.getSecond()));
        }
        // All bubbles are flipped, not just the clipped one, so the column stays aligned at one x.
        if (drawRightFromCrosshair) {
            int invertedX = barCenter + params.offset;
            bubbles.forEach(bubble -> bubble.getRect().x = invertedX);
        }
        return bubbles;
    }

    @Override
    protected int calcBubbleHeight(FontSizeConverter sizeConverter, FontMetrics fm) {
        // The height is fixed at one and a half font-size units; the metrics are not consulted.
        return sizeConverter.convertFontSizeToPixels(1.5F);
    }

    protected abstract List<Pair<Double,Color>> extractValues(VisibleChartData visibleData, XAxisConverter xConverter, int index, L laf);


    @Override
    public void paintBubbleValue(Graphics2D g2, FontMetrics fm, BubbleSizes params, Bubble<String> bubble) {
        Rectangle rect = bubble.getRect();
        // g2's color here is the bubble fill set by paintBubbles.
        g2.setColor(ColorUtils.getContrastMonochromeTextColor(g2.getColor()));
        // The baseline centers the text line vertically: with height 24, font height 16, leading 2
        // and ascent 12, the baseline is rect.y + 12 + 5.
        g2.drawString(bubble.getValue(), rect.x + params.sideGap, rect.y + fm.getAscent() + (rect.height - fm.getHeight() + fm.getLeading()) / 2);
    }
}
