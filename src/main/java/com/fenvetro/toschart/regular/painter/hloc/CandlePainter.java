/*
 * Draws candlesticks: a body spanning open to close, optionally outlined together with wicks to
 * the high and low as one polygon. paintBackground walks the visible items and picks colors from
 * the tick type or from the item's own color. It then decides whether to fill the body, builds the
 * shape with getCandle and paints it; an item with any NaN price yields no shape and is skipped.
 * paintForeground rebuilds the one candle under the mouse and paints it with the highlight stroke
 * and a shifted border color. getTickType and shouldFill are protected hooks that subclasses
 * override, and fillYDataAccumulator reports the visible price range.
 */
package com.fenvetro.toschart.regular.painter.hloc;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.regular.model.hloc.CandleHlocSettings;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Optional;

/**
 * Paints candlestick (OLHC - open, low, high, close prices)
 */
public class CandlePainter<C, L> extends HlocPainter<C, L, RegularHlocModel<C>> implements RegularHlocPainter<C, L> {

    protected CandlePainter(ColorConverter<C, L> colorConverter) {
        super(colorConverter);
    }

    @Override
    public void paintForeground(ChartGraphics<? extends L> chartGraphics, RegularHlocModel<C> model, VisibleChartData chartData,
                                XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter chartFormatter,
                                Point2D mouseOverPoint) {

        ReadOnlyList<ChartItem> items = chartData.getVisibleItems();
        CandleHlocSettings<C> candlePalette = model.getPalette();
        L laf = chartGraphics.getLookAndFeel();
        DoubleKey openKey = model.getOpenKey();
        DoubleKey closeKey = model.getCloseKey();
        ItemObjectKey<C> colorKey = model.getColorKey();
        int time = (int) xAxisConverter.convertCoordinateToVisibleIndex(mouseOverPoint.getX());
        // A mouse position outside the visible items paints nothing.
        if (time < 0 || time >= chartData.size()) {
            return;
        }
        ChartItem item = items.get(time);
        ChartItem previousItem = items.get(time - 1);
        ItemXBounds xBounds = PaintUtils.calculateItemXBounds(xAxisConverter, time);
        TickType tickType = getTickType(item, previousItem, closeKey, openKey);

        // The item's own color, converted. When the result is null, the body and border fall back
        // to palette colors chosen by the tick type.
        Color itemColor = colorConverter.toColor(item.getValue(colorKey), laf);
        Color bodyColor = getBodyColor(candlePalette, laf, tickType, itemColor);
        Color borderColor = getBorderColor(candlePalette, laf, tickType, itemColor);
        boolean fill = shouldFill(candlePalette, item, previousItem, closeKey, openKey);
        // Colors here are not passed through modifyColor, so the highlighted candle uses the body
        // and border colors as chosen.
        Optional<Shape> candle = getCandle(item, model, xBounds, yAxisConverter, candlePalette.isShowWicks());

        candle.ifPresent(shape -> {
            // A graphics copy is created only when there is a shape to paint, and it is disposed
            // right after.
            Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
            paintHighlightedCandle(g2, shape, fill, bodyColor, borderColor);
            g2.dispose();
        });
    }

    @Override
    public void paintBackground(ChartGraphics<? extends L> chartGraphics, RegularHlocModel<C> model, VisibleChartData chartData,
                                XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter xLabelFormatter) {

        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        modifyGraphics(g2);

        ReadOnlyList<ChartItem> items = chartData.getVisibleItems();
        CandleHlocSettings<C> candlePalette = model.getPalette();
        boolean showWicks = candlePalette.isShowWicks();
        DoubleKey openKey = model.getOpenKey();
        DoubleKey closeKey = model.getCloseKey();
        ItemObjectKey<C> colorKey = model.getColorKey();
        L laf = chartGraphics.getLookAndFeel();

        // Starts from the entry before the first visible item so the first candle has a
        // predecessor for getTickType and shouldFill overrides that compare against it.
        ChartItem previousItem = items.get(-1);
        for (int i = 0; i < items.size(); i++) {
            ChartItem item = items.get(i);
            TickType tickType = getTickType(item, previousItem, closeKey, openKey);

            Color itemColor = colorConverter.toColor(item.getValue(colorKey), laf);
            Color bodyColor = modifyColor(chartData, item, getBodyColor(candlePalette, laf, tickType, itemColor));
            Color borderColor = modifyColor(chartData, item, getBorderColor(candlePalette, laf, tickType, itemColor));
            boolean fill = shouldFill(candlePalette, item, previousItem, closeKey, openKey);

            ItemXBounds xBounds = PaintUtils.calculateItemXBounds(xAxisConverter, i);
            Optional<Shape> candleOptional = getCandle(item, model, xBounds, yAxisConverter, showWicks);

            // previousItem advances only past items that produced a shape, so after a NaN item the
            // next candle is compared with the last painted one.
            if (candleOptional.isPresent()) {
                paintCandle(g2, candleOptional.get(), fill, bodyColor, borderColor);
                previousItem = item;
            }
        }
        g2.dispose();
    }

    protected boolean shouldFill(CandleHlocSettings<C> candlePalette, ChartItem item, ChartItem previousItem, DoubleKey closeKey, DoubleKey openKey) {
        TickType tickType = getTickType(item, previousItem, closeKey, openKey);
        // Neutral candles never fill; up and down candles fill only when the palette enables
        // filling for that direction.
        return (tickType == TickType.UP && candlePalette.isFillUp()) || (tickType == TickType.DOWN && candlePalette.isFillDown());
    }

    /**
     * Returns the item color unchanged when it is non-null; otherwise picks among the palette's
     * up, down and neutral colors by tick type.
     */
    private Color getBorderColor(CandleHlocSettings<C> candlePalette, L laf, TickType tickType, Color color) {
        if (color != null) {
            return color;
        }

        Color neutralColor = colorConverter.toColor(candlePalette.takeNeutralColor(), laf);
        Color upColor = colorConverter.toColor(candlePalette.takeUpColor(), laf);
        Color downColor = colorConverter.toColor(candlePalette.takeDownColor(), laf);
        return tickType.getColor(upColor, downColor, neutralColor);
    }

    /**
     * Same fallback as the border, but the up and down cases use the palette's separate fill
     * colors.
     */
    private Color getBodyColor(CandleHlocSettings<C> candlePalette, L laf, TickType tickType, Color color) {
        if (color != null) {
            return color;
        }

        Color neutralColor = colorConverter.toColor(candlePalette.takeNeutralColor(), laf);
        Color fillUpColor = colorConverter.toColor(candlePalette.takeFillUpColor(), laf);
        Color fillDownColor = colorConverter.toColor(candlePalette.takeFillDownColor(), laf);
        return tickType.getColor(fillUpColor, fillDownColor, neutralColor);
    }

    /**
     * The fill comes first so the outline is drawn over it; without a fill only the outline is
     * drawn, leaving the body hollow.
     */
    private static void paintCandle(Graphics2D g2, Shape candle, boolean fill, Color bodyColor, Color borderColor) {
        if (fill) {
            g2.setColor(bodyColor);
            g2.fill(candle);
            if (isNarrow(candle)) {
                borderColor = bodyColor;
            }
        }
        g2.setColor(borderColor);
        g2.draw(candle);
    }

    // Filled candles at most 3px wide get their border drawn in the body color
    private static boolean isNarrow(Shape candle) {
        return candle.getBounds().getWidth() <= 3;
    }

    private static void paintHighlightedCandle(Graphics2D g2, Shape candle, boolean fill, Color bodyColor, Color borderColor) {
        // Each channel of the border color passes through ColorUtils.brighterOrDarker while the
        // body color is kept, so only the outline changes.
        Color newColor = new Color(
                ColorUtils.brighterOrDarker(borderColor.getRed()),
                ColorUtils.brighterOrDarker(borderColor.getGreen()),
                ColorUtils.brighterOrDarker(borderColor.getBlue()));
        g2.setStroke(HIGHLIGHT_STROKE);
        paintCandle(g2, candle, fill, bodyColor, newColor);
    }

    private Optional<Shape> getCandle(ChartItem item, RegularHlocModel<C> model, ItemXBounds next, YAxisConverter yAxisConverter,
                             boolean showWicks) {
        double high = item.getValue(model.getHighKey());
        double low = item.getValue(model.getLowKey());
        double open = item.getValue(model.getOpenKey());
        double close = item.getValue(model.getCloseKey());

        if (Double.isNaN(open) || Double.isNaN(close) || Double.isNaN(low) || Double.isNaN(high))
            return Optional.empty();

        // Heikin-Ashi prices are rounded with TosMath.round before conversion, so the shape uses
        // the rounded values.
        if (model.getType() == ChartHlocStyle.HEIKIN_ASHI) {
            open = TosMath.round(open);
            close = TosMath.round(close);
            low = TosMath.round(low);
            high = TosMath.round(high);
        }

        double min = Math.min(open, close);
        double max = Math.max(open, close);

        // tMin is the coordinate of the lower of open and close. The height tMin - tMax is floored
        // at 1, so a candle with open equal to close still shows as a 1-pixel rectangle.
        int tMin = (int) yAxisConverter.convertValueToCoordinate(min);
        int tMax = (int) yAxisConverter.convertValueToCoordinate(max);

        int candleHeight = Math.max(1, tMin - tMax);

        double width = next.getWidth();
        // Example: slot width 10 gives an inset of 2 per side, so the body is 6 pixels wide
        // starting at from+2. Width 3 gives 0.5, so the body is 2 wide starting at from+0.5
        // truncated to int.
        double wingLengthDecrease = calculateWingDecrease(width);

        int candleWidth = (int) (width - wingLengthDecrease * 2);
        int candleX = (int) (next.getFrom() + wingLengthDecrease);

        // Without wicks only the body is returned, as a rectangle using the 1-pixel minimum
        // height.
        if (!showWicks) {
            return Optional.of(new Rectangle(candleX, tMax, candleWidth, candleHeight));
        }

        // Integer division puts the wick at the body's middle, leaning left on even widths; e.g.
        // candleX 12 and width 6 give xWick 15.
        int xWick = candleX + candleWidth / 2;

        int yHigh = (int) yAxisConverter.convertValueToCoordinate(high);
        int yLow = (int) yAxisConverter.convertValueToCoordinate(low);

        int x2 = candleX + candleWidth;
        // Traces ten points: (candleX,tMin) to (candleX,tMax), along to the wick, out to yHigh and
        // back, on to (x2,tMax) and (x2,tMin), back to the wick, out to yLow and back; Polygon
        // then closes to the first point. The 1-pixel minimum height does not apply here, since
        // this path uses tMin and tMax directly.
        return Optional.of(new Polygon(
                new int[] {
                        candleX, candleX, xWick, xWick, xWick, x2, x2, xWick, xWick, xWick
                },
                new int[] {
                        tMin, tMax, tMax, yHigh, tMax, tMax, tMin, tMin, yLow, tMin
                },
                10));
    }

    /**
     * The base rule ignores previousItem and compares the item's own open and close.
     */
    protected TickType getTickType(ChartItem item, ChartItem previousItem, DoubleKey closeKey, DoubleKey openKey) {
        return calculateTickType(item, closeKey, openKey);
    }

    public static TickType calculateTickType(ChartItem item, DoubleKey closeKey, DoubleKey openKey) {
        double open = item.getValue(openKey);
        double close = item.getValue(closeKey);

        // Open 10 and close 12 give UP, and 12 then 10 give DOWN. Equal values give NEUTRAL, as
        // does a NaN on either side, since both comparisons are then false.
        return open > close ? TickType.DOWN : (open < close ? TickType.UP : TickType.NEUTRAL);
    }

    /**
     * Inset per side, stepping with slot width: 4 from 20, 3 from 12, 2 from 8, 1 from 4, 0.5 from
     * 3, and none below 3.
     */
    private static double calculateWingDecrease(double step) {
        if (step >= 20)
            return 4;
        if (step >= 12)
            return 3;
        if (step >= 8)
            return 2;
        if (step >= 4)
            return 1;
        if (step >= 3)
            return 0.5;
        return 0;
    }

    @Override
    public boolean isMouseOver(Point2D mousePoint, RegularHlocModel<C> model, VisibleChartData visibleData,
                               XAxisConverter xAxisConverter, YAxisConverter yAxisConverter, ChartFormatter chartFormatter, L laf) {
        int timeCoord = (int) xAxisConverter.convertCoordinateToVisibleIndex(mousePoint.getX());
        ChartItem chartItem = visibleData.getVisibleItems().get(timeCoord);
        double high = chartItem.getValue(model.getHighKey());
        double low = chartItem.getValue(model.getLowKey());
        double open = chartItem.getValue(model.getOpenKey());
        double close =  chartItem.getValue(model.getCloseKey());

        // Only a NaN close rejects the hit; the other prices are not tested for NaN here.
        if (Double.isNaN(close)) {
            return false;
        }

        CandleHlocSettings<C> palette = model.getPalette();
        boolean showWicks = palette.isShowWicks();

        double pointY = mousePoint.getY();
        // With wicks the hit band spans high to low, otherwise only the body between open and
        // close; either way 4 pixels of slack are added at both ends.
        double maxValue = showWicks ? high : Math.max(open, close);
        double minValue = showWicks ? low : Math.min(open, close);
        double minY = yAxisConverter.convertValueToCoordinate(maxValue);
        double maxY = yAxisConverter.convertValueToCoordinate(minValue);

        return pointY >= minY - 4 && pointY <= maxY + 4;
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, RegularHlocModel<C> hlocModel, VisibleChartData visibleData,
                                     TimeAxisConverter timeAxisConverter, L laf) {
        CandleHlocSettings<C> palette = hlocModel.getPalette();
        boolean showWicks = palette.isShowWicks();

        // Starting at the infinities lets the first finite value win each comparison.
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;

        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();

        for (int i = 0; i < visibleItems.size(); i++) {
            ChartItem chartItem = visibleItems.get(i);
            double localMax, localMin;
            if (showWicks) {
                localMax = chartItem.getValue(hlocModel.getHighKey());
                localMin = chartItem.getValue(hlocModel.getLowKey());
            } else {
                double close = chartItem.getValue(hlocModel.getCloseKey());
                double open = chartItem.getValue(hlocModel.getOpenKey());
                // A NaN in open or close makes Math.max and Math.min return NaN, so the checks
                // below skip that item.
                localMax = Math.max(close, open);
                localMin = Math.min(close, open);
            }

            if (!Double.isNaN(localMax) && !Double.isInfinite(localMax)) {
                max = Math.max(max, localMax);
            }
            if (!Double.isNaN(localMin) && !Double.isInfinite(localMin)) {
                min = Math.min(min, localMin);
            }
        }

        // With no finite value found, max is still negative infinity and min positive infinity, so
        // nothing is added. Otherwise max and min can come from different items.
        if (max < min) {
            return;
        }

        result.add(new YData(max));
        result.add(new YData(min));
    }
}
