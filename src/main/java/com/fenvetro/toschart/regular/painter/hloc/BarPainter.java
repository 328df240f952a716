/*
 * Draws OHLC bars: each visible item becomes a vertical line from its low to its high, with a tick
 * to the left at the open and a tick to the right at the close. paintBackground walks the visible
 * items in order and carries the previous item along. That lets each bar be colored by whether its
 * close rose, fell or held against the prior close, unless the item carries its own color.
 * paintForeground repaints only the bar under the mouse with the highlight stroke, using the same
 * paintBar routine. isMouseOver hit-tests the bar under the pointer against its high-low span with
 * a few pixels of slack.
 */
package com.fenvetro.toschart.regular.painter.hloc;

import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.regular.model.hloc.SimpleHlocSettings;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Paints bars (OLHC - open, low, high, close prices)
 */
public class BarPainter<C, L> extends HlocPainter<C, L, RegularHlocModel<C>> implements RegularHlocPainter<C, L> {

    protected BarPainter(ColorConverter<C, L> colorConverter) {
        super(colorConverter);
    }

    @Override
    public void paintForeground(ChartGraphics<? extends L> chartGraphics, RegularHlocModel<C> model, VisibleChartData chartData,
                                XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter chartFormatter,
                                Point2D mouseOverPoint) {
        // Works on a copy of the graphics so the highlight stroke set later does not leak into the
        // caller's context; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();

        ReadOnlyList<ChartItem> items = chartData.getVisibleItems();
        SimpleHlocSettings<C> barPalette = model.getPalette();
        L laf = chartGraphics.getLookAndFeel();

        // The mouse x is mapped to a visible index and truncated to int. The item before it is
        // fetched too, so the highlighted bar gets the same up/down color as in the background
        // pass.
        int time = (int) xAxisConverter.convertCoordinateToVisibleIndex(mouseOverPoint.getX());
        ChartItem item = items.get(time);
        ChartItem previousItem = items.get(time - 1);
        ItemXBounds xBounds = PaintUtils.calculateItemXBounds(xAxisConverter, time);

        paintHighlightedBar(g2, model, chartData, previousItem, item, xBounds, yAxisConverter, barPalette, laf);

        g2.dispose();
    }

    @Override
    public void paintBackground(ChartGraphics<? extends L> chartGraphics, RegularHlocModel<C> model, VisibleChartData chartData,
                                XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter xLabelFormatter) {

        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();

        ReadOnlyList<ChartItem> items = chartData.getVisibleItems();
        SimpleHlocSettings<C> candlePalette = model.getPalette();
        L laf = chartGraphics.getLookAndFeel();

        // Starts from the entry just before the first visible item so the first bar can be
        // compared with a prior close; if that entry is null, getTickType reports the bar as
        // neutral.
        ChartItem previousItem = items.get(-1);
        // Applied once to the shared copy before the loop, so every bar is drawn with the same
        // adjusted graphics state.
        modifyGraphics(g2);
        for (int i = 0; i < items.size(); i++) {

            ItemXBounds xBounds = PaintUtils.calculateItemXBounds(xAxisConverter, i);
            ChartItem item = items.get(i);

            paintBar(g2, model, chartData, previousItem, item, xBounds, yAxisConverter, candlePalette, laf);
            // Every item, even one with NaN prices, becomes the previous item for the next bar.
            previousItem = item;
        }
        g2.dispose();
    }

    private void paintHighlightedBar(Graphics2D g2, RegularHlocModel<C> model, VisibleChartData chartData, ChartItem previousItem, ChartItem item,
                                     ItemXBounds xBounds, YAxisConverter yAxisConverter, SimpleHlocSettings<C> barPalette, L laf) {
        // The stroke stays set on g2 for the paintBar call, which draws all three lines with it.
        g2.setStroke(HIGHLIGHT_STROKE);
        paintBar(g2, model, chartData, previousItem, item, xBounds, yAxisConverter, barPalette, laf);
    }

    private void paintBar(Graphics2D g2, RegularHlocModel<C> model, VisibleChartData chartData, ChartItem previousItem, ChartItem item,
                          ItemXBounds xBounds, YAxisConverter yAxisConverter, SimpleHlocSettings<C> barPalette, L laf) {
        ItemObjectKey<C> colorKey = model.getColorKey();
        Color color;

        // An item-specific color takes priority. Only when the item has none is the palette
        // consulted, and then all three palette colors are converted for that bar.
        C currentColor = item.getValue(colorKey);
        if(currentColor == null) {
            Color upColor = colorConverter.toColor(barPalette.takeUpColor(), laf);
            Color downColor = colorConverter.toColor(barPalette.takeDownColor(), laf);
            Color neutralColor = colorConverter.toColor(barPalette.takeNeutralColor(), laf);

            color = getTickType(previousItem, item, model.getCloseKey()).getColor(upColor, downColor, neutralColor);
        } else {
            color = colorConverter.toColor(currentColor, laf);
        }
        // Both branches pass through modifyColor, so per-item adjustments apply whether the color
        // came from the item or from the palette.
        color = modifyColor(chartData, item, color);

        g2.setColor(color);

        double high = item.getValue(model.getHighKey());
        double low = item.getValue(model.getLowKey());
        double open = item.getValue(model.getOpenKey());
        double close = item.getValue(model.getCloseKey());

        int yHigh = (int) yAxisConverter.convertValueToCoordinate(high);
        int yLow = (int) yAxisConverter.convertValueToCoordinate(low);
        int yClose = (int) yAxisConverter.convertValueToCoordinate(close);
        int yOpen = (int) yAxisConverter.convertValueToCoordinate(open);

        int x = xBounds.getCenter();

        // Insets the open and close ticks from the slot edges on wider bars; e.g. width 10 gives
        // gap 1, so the open tick runs from from+1 to the center.
        int gap = calculateGap(xBounds.getWidth());

        // The open tick ends at the center from the left and the close tick starts there going
        // right, meeting the high-low line drawn next.
        g2.drawLine(xBounds.getFrom() + gap, yOpen, x, yOpen);
        g2.drawLine(x, yClose, xBounds.getTo() - gap, yClose);
        g2.drawLine(x, yLow, x, yHigh);
    }

    /**
     * Compares this close with the previous item's close: previous 10 and current 9 give DOWN, and
     * 9 then 10 give UP. Equal closes, a NaN on either side or a null previous item give NEUTRAL.
     */
    public static TickType getTickType(ChartItem previousItem, ChartItem item, DoubleKey closeKey) {
        if (previousItem == null) {
            return TickType.NEUTRAL;
        }

        double prevClose = previousItem.getValue(closeKey);
        double close = item.getValue(closeKey);

        if (!Double.isNaN(prevClose) && !Double.isNaN(close)) {
            return prevClose > close ? TickType.DOWN : (prevClose < close ? TickType.UP : TickType.NEUTRAL);
        } else {
            return TickType.NEUTRAL;
        }
    }

    /**
     * Widths below 7 get no inset, widths 7 to 12 get 1 pixel, and 13 and above get 2.
     */
    private static int calculateGap(int width) {
        int gap = 0;
        if (width >= 7) gap = 1;
        if (width >= 13) gap = 2;
        return gap;
    }

    @Override
    public boolean isMouseOver(Point2D mousePoint, RegularHlocModel<C> model, VisibleChartData visibleData,
                               XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter chartFormatter, L laf) {

        int timeCoord = (int) xAxisConverter.convertCoordinateToVisibleIndex(mousePoint.getX());
        ChartItem chartItem = visibleData.getVisibleItems().get(timeCoord);

        double high = chartItem.getValue(model.getHighKey());
        double low = chartItem.getValue(model.getLowKey());
        double close = chartItem.getValue(model.getCloseKey());

        // Only a NaN close rules out a hit; high and low are not checked for NaN here.
        if (Double.isNaN(close)) {
            return false;
        }
        int valueCoord = (int) mousePoint.getY();

        double maxCoord = yAxisConverter.convertValueToCoordinate(high);
        double minCoord = yAxisConverter.convertValueToCoordinate(low);

        // Passes only when y lies between the high's coordinate minus 4 and the low's coordinate
        // plus 4; e.g. high at y=100 and low at y=140 accept y from 96 to 144.
        return valueCoord >= maxCoord - 4 && valueCoord <= minCoord + 4;
    }

}
