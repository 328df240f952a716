/*
 * Fills the chart background with vertical bands, one for each run of consecutive visible items
 * that share a color index. The index is the item's month value modulo the look-and-feel table
 * length. Items are scanned left to right; whenever the index changes, the finished band is
 * painted, and after the loop the last band is stretched to the chart's right edge. The visible
 * item list is kept in a field so the helper can read it, and it is replaced on every paint call.
 */
package com.fenvetro.toschart.seasonality.painter;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.seasonality.laf.SeasonalityLafOwner;
import com.fenvetro.toschart.seasonality.provider.SeasonalityMonthBackgroundProvider;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Color;
import java.awt.Graphics2D;

public class SeasonalityBackgroundPainter implements BackgroundPainter<SeasonalityLafOwner> {
    private final ConvertersAndFormatters converters;

    /**
     * State shared by paint and getColorId, valid only during a paint call.
     */
    private ReadOnlyList<ChartItem> visibleChartItems;

    public SeasonalityBackgroundPainter(ConvertersAndFormatters converters) {
        this.converters = converters;
    }

    @Override
    public void paint(ChartGraphics<? extends SeasonalityLafOwner> chartGraphics, VisibleChartData visibleData) {
        visibleChartItems = visibleData.getVisibleItems();

        // An empty list has no bands, and this return also keeps getColorId(0) from reading an
        // empty list.
        if (visibleChartItems.size() == 0) {
            return;
        }

        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        Color[] backgroundColors = chartGraphics.getLookAndFeel().getSeasonalityLaf().getSeasonalityBackgroundColors();

        int colorId = getColorId(0, backgroundColors.length);

        int height = chartGraphics.getHeight();
        // The first band starts at the left edge, wherever item 0's coordinate lies.
        int startX = 0;
        for (int i = 1; i < visibleChartItems.size(); i++) {
            int currentColorId = getColorId(i, backgroundColors.length);

            // A band ends at the coordinate of the first item with a new index. For example, items
            // 0–2 with month 3 and item 3 with month 4 give one band in color 3 from x = 0 to item
            // 3's x.
            if (colorId != currentColorId) {
                g2.setColor(backgroundColors[colorId]);

                int endX = (int) converters.getXConverter().convertVisibleIndexToCoordinate(i);
                g2.fillRect(startX, 0, endX - startX, height);

                colorId = currentColorId;
                startX = endX;
            }
        }

        // The final band always reaches the full chart width.
        g2.setColor(backgroundColors[colorId]);
        int endX = chartGraphics.getWidth();
        g2.fillRect(startX, 0, endX - startX, height);

        g2.dispose();
    }

    private int getColorId(int index, int backgroundColorsSize) {
        ChartItem chartItem = visibleChartItems.get(index);
        // For example, a month value of 14 with 12 colors gives index 2.
        return chartItem.getValue(SeasonalityMonthBackgroundProvider.SEASONALITY_MONTHS_KEY)
                % backgroundColorsSize;
    }
}
