/*
 * Draws call and put option markers over the chart background and finds which marker lies under a
 * pointer. For each visible item holding call or put lists, paint places put icons starting at the
 * x coordinate of the following visible index and call icons in the band just left of it, each
 * centred vertically on its option's price. findOptionMouseOver recomputes the same geometry from
 * the same look-and-feel icons and converters, so the two must change together or hover hits will
 * drift from what is drawn.
 */
package com.fenvetro.toschart.options.painter;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.options.api.OptionKey;
import com.fenvetro.toschart.options.laf.OptionsLaf;
import com.fenvetro.toschart.options.laf.OptionsLafOwner;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.Icon;

public class OptionsPainter implements BackgroundPainter<OptionsLafOwner> {
    private final ConvertersAndFormatters converters;

    public OptionsPainter(ConvertersAndFormatters converters) {
        this.converters = converters;
    }

    @Override
    public void paint(ChartGraphics<? extends OptionsLafOwner> chartGraphics, VisibleChartData visibleData) {
        // Works on a copy of the graphics context and disposes it at the end, so the caller's
        // context is left as it was.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();

        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        XAxisConverter xAxisConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter(null);

        OptionsLaf optionsLaf = chartGraphics.getLookAndFeel().getOptionsLaf();
        Icon callIcon = optionsLaf.getCallIcon();
        Icon putIcon = optionsLaf.getPutIcon();
        // Only the call width is needed here, because it sets how far the call column sits left of
        // the put column.
        int callIconWidth = callIcon.getIconWidth();

        for (int i = 0; i < visibleItems.size(); i++) {
            ChartItem item = visibleItems.get(i);
            List<OptionInfo> calls = item.getValue(OptionKey.CALL.getKey());
            List<OptionInfo> puts = item.getValue(OptionKey.PUT.getKey());
            // Items with neither list are skipped; a single null list is handled inside
            // paintOptionsAtIndex.
            if (calls != null || puts != null) {
                // Markers anchor at the coordinate of visible index i + 1, not i;
                // findOptionMouseOver uses the same offset.
                int x = (int) xAxisConverter.convertVisibleIndexToCoordinate(i + 1);
                paintOptionsAtIndex(g2, yConverter, putIcon, puts, x);
                x -= callIconWidth; // calls to left of puts
                paintOptionsAtIndex(g2, yConverter, callIcon, calls, x);
            }
        }
        g2.dispose();
    }

    /**
     * Paints one icon per option at column x; a null or empty list draws nothing.
     */
    private static void paintOptionsAtIndex(Graphics2D g2, YAxisConverter yConverter,
                                            Icon optionIcon, List<OptionInfo> options, int x)
    {
        if (options == null)
            return;
        // Integer half height centres the icon on the price line; an icon 15 pixels tall is
        // shifted up 7.
        int iconHalfHeight = optionIcon.getIconHeight() / 2;
        for (OptionInfo call : options) {
            int y = (int) yConverter.convertValueToCoordinate(call.getPrice()) - iconHalfHeight;
            optionIcon.paintIcon(null, g2, x, y);
        }
    }

    /**
     * Returns the first option whose icon rectangle contains point, or null if none does. At each
     * index the puts are tested before the calls, and lower indices are tested before higher ones.
     */
    public static OptionInfo findOptionMouseOver(OptionsLaf optionsLaf, ConvertersAndFormatters converters,
                                                 VisibleChartData visibleData, Point2D point)
    {
        XAxisConverter xAxisConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter(null);

        Icon callIcon = optionsLaf.getCallIcon();
        Icon putIcon = optionsLaf.getPutIcon();
        int callIconWidth = callIcon.getIconWidth();

        // Widens the search by one call icon width each way in pixels, then by one more index each
        // way, since markers sit at index + 1 and calls extend left of it. If the widened edges
        // map to indices 9 and 11, indices 8 through 11 are scanned.
        int indexFirst = (int) xAxisConverter.convertCoordinateToVisibleIndex(point.getX() - callIconWidth) - 1;
        int indexLast = (int) xAxisConverter.convertCoordinateToVisibleIndex(point.getX() + callIconWidth) + 1;
        // keep the search range inside the visible items
        indexFirst = Math.max(indexFirst, 0);
        // indexLast is an exclusive bound, so clamping it to the list size keeps get in range.
        indexLast = Math.min(indexLast, visibleData.getVisibleItems().size());

        for (int index = indexFirst; index < indexLast; index++) {
            ChartItem item = visibleData.getVisibleItems().get(index);
            List<OptionInfo> calls = item.getValue(OptionKey.CALL.getKey());
            List<OptionInfo> puts = item.getValue(OptionKey.PUT.getKey());

            if (calls == null && puts == null)
                continue;

            // Same layout as paint: a put icon spans x to x plus its width and is centred
            // vertically on its price.
            int x = (int) xAxisConverter.convertVisibleIndexToCoordinate(index + 1);
            if (puts != null) {
                for (OptionInfo put : puts) {
                    int y = (int) yConverter.convertValueToCoordinate(put.getPrice()) - putIcon.getIconHeight() / 2;
                    if (new Rectangle(x, y, putIcon.getIconWidth(), putIcon.getIconHeight()).contains(point))
                        return put;
                }
            }
            // Calls are tested in the band that ends at the put column's left edge, matching the
            // painted layout.
            x -= callIconWidth;
            if (calls != null) {
                for (OptionInfo call : calls) {
                    int y = (int) yConverter.convertValueToCoordinate(call.getPrice()) - callIcon.getIconHeight() / 2;
                    if (new Rectangle(x, y, callIcon.getIconWidth(), callIcon.getIconHeight()).contains(point))
                        return call;
                }
            }
        }
        return null;
    }
}
