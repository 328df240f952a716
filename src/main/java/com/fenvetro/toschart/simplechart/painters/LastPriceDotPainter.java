/*
 * Fills a circle centered on the last visible bar at the height of its value, using a color
 * fetched from the supplier on each paint. The diameter is given in font-size units and converted
 * to pixels through the look-and-feel's converter on every paint, so the dot scales with the font
 * size.
 */
package com.fenvetro.toschart.simplechart.painters;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.function.Supplier;

/**
 * Painter that draws dot in last visible bar
 */
public class LastPriceDotPainter<L extends FontLafOwner & FontSizeConverterOwner> implements BackgroundPainter<L> {

    private final ConvertersAndFormatters cf;
    private final DoubleKey key;
    private final Supplier<Color> colorSupplier;
    private final float diameterSize;

    public LastPriceDotPainter(ConvertersAndFormatters cf, DoubleKey key,
            Supplier<Color> colorSupplier, float diameterSize) {
        this.cf = cf;
        this.key = key;
        this.colorSupplier = colorSupplier;
        this.diameterSize = diameterSize;
    }

    @Override
    public void paint(ChartGraphics<? extends L> chartGraphics, VisibleChartData visibleData) {
        int index = visibleData.getVisibleItems().size() - 1;
        double lastValue = visibleData.getVisibleItems().get(index).getValue(key);
        // A missing value at the last item leaves nothing to mark, so the painter draws nothing.
        if (Double.isNaN(lastValue)) {
            return;
        }
        // Drawing on a copy that is disposed afterwards keeps the color and antialiasing change
        // local to this painter.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        L laf = chartGraphics.getLookAndFeel();
        int diameter = laf.getFontSizeConverter().convertFontSizeToPixels(diameterSize);
        g2.setColor(colorSupplier.get());
        GraphicsUtils.enableAntialiasing(g2);

        XAxisConverter xConverter = cf.getXConverter();
        YAxisConverter yConverter = cf.getYConverter(null);
        int x = (int) PaintUtils.calculateBarCenter(xConverter, index);
        int y = (int) yConverter.convertValueToCoordinate(lastValue);

        // Integer halving: diameter 7 gives radius 3, so the oval spans x-3 to x+4 and sits one
        // pixel right of the true center for odd sizes.
        int radius = diameter / 2;
        g2.fillOval(x - radius, y - radius, diameter, diameter);
        g2.dispose();
    }
}
