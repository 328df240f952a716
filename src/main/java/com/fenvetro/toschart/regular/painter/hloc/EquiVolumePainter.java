/*
 * Draws each visible item as a box spanning its high and low prices across the item's full x-slot.
 * The box takes the item's own colour if it has one; otherwise its colour comes from comparing its
 * close with the previous item's close. paintBackground walks the visible items left to right and
 * carries the previous item so getTickType can classify each one. paintForeground repaints only
 * the item under the pointer, with a thicker stroke and a border colour derived from the fill.
 * Both use getColor to choose colours and paintBar for geometry, each on its own copy of the
 * graphics context. isMouseOver checks whether the pointer's y falls within the item's high-low
 * span, widened by 4 pixels.
 */
package com.fenvetro.toschart.regular.painter.hloc;

import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.regular.model.hloc.EquiVolumeHlocSettings;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

@SuppressWarnings("Convert2Diamond")
public class EquiVolumePainter<C, L> extends HlocPainter<C, L, RegularHlocModel<C>> implements RegularHlocPainter<C, L> {

    /**
     * Protected, so instances come from code in this package such as HlocPaintersByType.
     */
    protected EquiVolumePainter(ColorConverter<C, L> colorConverter) {
        super(colorConverter);
    }

    @Override
    public void paintForeground(ChartGraphics<? extends L> graphics, RegularHlocModel<C> model, VisibleChartData chartData, XAxisConverter xAxisConverter,
                                YAxisConverter yAxisConverter, ChartFormatter formatter, Point2D point) {
        // Drawing goes to a copy of the context so stroke and colour changes stay off the caller's
        // Graphics2D; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();

        EquiVolumeHlocSettings<C> barPalette = (EquiVolumeHlocSettings<C>) model.getPalette();
        L laf = graphics.getLookAndFeel();

        // The x coordinate is truncated to a slot index, and index - 1 supplies the predecessor
        // for the tick type, just as paintBackground reads the list at -1.
        int index = (int)xAxisConverter.convertCoordinateToVisibleIndex(point.getX());
        ChartItem item = visibleItems.get(index);
        ChartItem previousItem = visibleItems.get(index - 1);

        ItemXBounds xBounds = PaintUtils.calculateItemXBounds(xAxisConverter, index);
        TickType tickType = getTickType(previousItem, item, model.getCloseKey());

        C itemColor = item.getValue(model.getColorKey());

        // An item colour from the colour key overrides the palette, so the tick type only matters
        // when itemColor is null.
        Color color = getColor(barPalette, laf, tickType, itemColor);

        // Unlike paintBackground, neither modifyGraphics nor modifyColor is called here, so the
        // colour is used exactly as getColor returns it.
        paintHighlightedBar(g2, model, item, tickType, xBounds, yAxisConverter, barPalette, color);

        g2.dispose();
    }

    @Override
    public void paintBackground(ChartGraphics<? extends L> graphics, RegularHlocModel<C> model, VisibleChartData chartData, XAxisConverter xAxisConverter,
                                YAxisConverter yAxisConverter, ChartFormatter formatter) {
        Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
        // By default this enables antialiasing via HlocPainter before any bar is drawn.
        modifyGraphics(g2);
        ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();

        EquiVolumeHlocSettings<C> barPalette = (EquiVolumeHlocSettings<C>) model.getPalette();
        L laf = graphics.getLookAndFeel();

        // The item just left of the visible range serves as predecessor, so the first visible bar
        // gets its tick type from a real comparison; a null here gives NEUTRAL in getTickType.
        ChartItem previousItem = visibleItems.get(-1);

        for (int i = 0; i < visibleItems.size(); i++) {
            ItemXBounds next = PaintUtils.calculateItemXBounds(xAxisConverter, i);
            ChartItem item = visibleItems.get(i);
            TickType tickType = getTickType(previousItem, item, model.getCloseKey());

            C itemColor = item.getValue(model.getColorKey());
            // modifyColor lets subclasses adjust each item's colour. The same value is passed as
            // both fill and border, so background bars have no separate outline colour.
            Color color = modifyColor(chartData, item, getColor(barPalette, laf, tickType, itemColor));

            paintBar(g2, model, item, tickType, next, yAxisConverter, barPalette, color, color);

            previousItem = item;
        }

        g2.dispose();
    }

    /**
     * A non-null item colour is converted and returned directly. Otherwise the palette's up, down
     * and neutral colours are converted and tickType picks one.
     */
    private Color getColor(EquiVolumeHlocSettings<C> barPalette, L laf, TickType tickType, C itemColor) {
        if (itemColor != null) {
            return colorConverter.toColor(itemColor, laf);
        } else {
            Color upColor = colorConverter.toColor(barPalette.takeUpColor(), laf);
            Color downColor = colorConverter.toColor(barPalette.takeDownColor(), laf);
            Color neutralColor = colorConverter.toColor(barPalette.takeNeutralColor(), laf);
            return tickType.getColor(upColor, downColor, neutralColor);
        }
    }

    private void paintHighlightedBar(Graphics2D g2, RegularHlocModel<C> model, ChartItem item, TickType tickType, ItemXBounds xBounds,
                                     YAxisConverter yAxisConverter, EquiVolumeHlocSettings<C> equiPalette, Color color) {
        g2.setStroke(HIGHLIGHT_STROKE);
        // The border is built channel by channel with ColorUtils.brighterOrDarker; the
        // three-argument Color constructor gives an opaque border even if the fill has alpha.
        Color borderColor = new Color(ColorUtils.brighterOrDarker(color.getRed()),
            ColorUtils.brighterOrDarker(color.getGreen()), ColorUtils.brighterOrDarker(color.getBlue()));
        paintBar(g2, model, item, tickType, xBounds, yAxisConverter, equiPalette, color, borderColor);
    }

    /**
     * Screen y grows downward, so yHigh is the top edge and height is yLow - yHigh. For example,
     * high at y=100 and low at y=160 give a 60-pixel box starting at y=100.
     */
    private void paintBar(Graphics2D g2, RegularHlocModel<C> model, ChartItem item, TickType tickType, ItemXBounds xBounds,
                          YAxisConverter yAxisConverter, EquiVolumeHlocSettings<C> equiPalette, Color fillColor, Color borderColor) {
        DoubleKey closeKey = model.getCloseKey();
        DoubleKey highKey = model.getHighKey();
        DoubleKey lowKey = model.getLowKey();

        double high = item.getValue(highKey);
        double low = item.getValue(lowKey);
        double close = item.getValue(closeKey);

        int yHigh = (int)yAxisConverter.convertValueToCoordinate(high);
        int yLow = (int)yAxisConverter.convertValueToCoordinate(low);
        int yClose = (int)yAxisConverter.convertValueToCoordinate(close);

        // gap is 0, so x and width come straight from the item's x-bounds and neighbouring boxes
        // touch.
        int gap = 0;

        int height = yLow - yHigh;
        int x = xBounds.getFrom() + gap;
        int width = xBounds.getWidth() - 2 * gap;

        // Without close indication the whole box is filled. With it, UP fills from close down to
        // low, DOWN fills from high down to close, and NEUTRAL is only outlined; a line then marks
        // the close. Example with high 100, close 120, low 160: UP fills 40 px from y=120, DOWN
        // fills 20 px from y=100.
        if (!equiPalette.isIndicateClosePriceLevel()) {
            g2.setColor(fillColor);
            g2.fillRect(x, yHigh, width, height);

            g2.setColor(borderColor);
            g2.drawRect(x, yHigh, width, height);
        } else {
            g2.setColor(fillColor);
            switch (tickType) {
                case UP: {
                    int fillHeight = yLow - yClose;
                    g2.fillRect(x, yClose, width, fillHeight);
                    break;
                }
                case DOWN: {
                    int fillHeight = yClose - yHigh;
                    g2.fillRect(x, yHigh, width, fillHeight);
                    break;
                }
                default:
            }

            g2.setColor(borderColor);
            g2.drawLine(x, yClose, x + width, yClose);
            g2.drawRect(x, yHigh, width, height);
        }
    }

    /**
     * A NaN close on either side gives NEUTRAL, so gaps in the data get the neutral colour.
     * Example: prevClose 10.0 and close 10.5 give UP, and equal closes give NEUTRAL.
     */
    public static TickType getTickType(ChartItem previousItem, ChartItem item, DoubleKey closeKey) {
        if (previousItem == null) {
            return TickType.NEUTRAL;
        }

        double prevClose = previousItem.getValue(closeKey);
        double close = item.getValue(closeKey);

        if (Double.isNaN(prevClose) || Double.isNaN(close)) {
            return TickType.NEUTRAL;
        } else {
            return prevClose > close ? TickType.DOWN : (prevClose < close ? TickType.UP : TickType.NEUTRAL);
        }
    }

    @Override
    public boolean isMouseOver(Point2D point, RegularHlocModel<C> model, VisibleChartData visibleData, XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
                               ChartFormatter formatter, L laf) {
        int index = (int)xAxisConverter.convertCoordinateToVisibleIndex(point.getX());
        ChartItem chartItem = visibleData.getVisibleItems().get(index);
        double high = chartItem.getValue(model.getHighKey());
        double low = chartItem.getValue(model.getLowKey());
        double close = chartItem.getValue(model.getCloseKey());

        // An item with a NaN close never reports hover, whatever its high and low are.
        if (Double.isNaN(close)) {
            return false;
        }

        int pointY = (int)point.getY();

        double minY = yAxisConverter.convertValueToCoordinate(high);
        double maxY = yAxisConverter.convertValueToCoordinate(low);

        // There is a 4-pixel tolerance above the high and below the low. With high at y=100 and
        // low at y=160, pointer y from 96 to 164 counts as over the item.
        return pointY >= minY - 4 && pointY <= maxY + 4;
    }
}
