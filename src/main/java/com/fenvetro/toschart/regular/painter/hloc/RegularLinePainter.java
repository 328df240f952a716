/*
 * Colours each line segment for the regular model. An item's own colour wins; otherwise the
 * segment takes the palette's up, down or neutral colour by comparing the previous close with the
 * current one. modifyColor is then applied.
 */
package com.fenvetro.toschart.regular.painter.hloc;

import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.regular.model.hloc.SimpleHlocSettings;

import java.awt.Color;

public class RegularLinePainter<C, L> extends LinePainter<C, L, RegularHlocModel<C>> implements RegularHlocPainter<C,L> {

    protected RegularLinePainter(ColorConverter<C, L> colorConverter) {
        super(colorConverter);
    }

    @Override
    protected Color defineSegmentColor(VisibleChartData chartData, ChartItem item, ChartItem previous, RegularHlocModel<C> hlocModel, L laf) {
        SimpleHlocSettings<C> palette = (SimpleHlocSettings<C>)hlocModel.getPalette();
        C currentColor = item.getValue(hlocModel.getColorKey());
        double previousPrice = previous.getValue(hlocModel.getCloseKey());
        double price = item.getValue(hlocModel.getCloseKey());
        // Example: previous close 10 and close 9 give DOWN, so the down colour is used.
        Color color = currentColor == null
            ? defineColor(previousPrice, price, laf, palette)
            : colorConverter.toColor(currentColor, laf);
        return modifyColor(chartData, item, color);
    }

    private Color defineColor(double close1, double close2, L laf, SimpleHlocSettings<C> palette) {
        TickType tickType = getTickType(close1, close2);
        return getColor(tickType, palette, laf);
    }

    /**
     * Any comparison with NaN is false, so a NaN on either side falls through to NEUTRAL without
     * an explicit check.
     */
    private static TickType getTickType(double close1, double close2) {
        return (close1 > close2) ? TickType.DOWN : (close1 < close2 ? TickType.UP : TickType.NEUTRAL);
    }

    /**
     * A null previous item gives NEUTRAL; otherwise the closes are compared as in getTickType.
     */
    public static TickType calculateTickType(ChartItem previousItem, ChartItem item, DoubleKey closeKey) {
        if (previousItem == null)
            return TickType.NEUTRAL;

        return getTickType(previousItem.getValue(closeKey), item.getValue(closeKey));
    }

    private Color getColor( TickType tickType, SimpleHlocSettings<C> candlePalette, L laf) {
        Color neutralColor = colorConverter.toColor(candlePalette.takeNeutralColor(), laf);
        Color upColor = colorConverter.toColor(candlePalette.takeUpColor(), laf);
        Color downColor = colorConverter.toColor(candlePalette.takeDownColor(), laf);
        return tickType.getColor(upColor, downColor, neutralColor);
    }

}
