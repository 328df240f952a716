/*
 * Shades a window around each earnings event, confirmed or unconfirmed, in the look-and-feel
 * highlighting color across the full chart height. For each item it looks for the first present
 * event of the listed types and fills from five items before it to five items after it. When
 * windows overlap, the next one starts at the previous window's right edge, so the translucent
 * color is not laid down twice.
 */
package com.fenvetro.toschart.seasonality.painter;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.corporateactions.api.CorporateActionInfo;
import com.fenvetro.toschart.corporateactions.api.CorporateActionsKey;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.seasonality.laf.SeasonalityLafOwner;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Graphics2D;
import java.util.Optional;
import java.util.stream.Stream;

public class SeasonalityCorpActionsHighlightingPainter implements BackgroundPainter<SeasonalityLafOwner> {
    /**
     * Half-width of a window in items; one window spans 2 × 5 + 1 = 11 items.
     */
    private static final int HIGHLIGHT_DAYS_COUNT = 5;
    /**
     * Order only decides which info is found first; either type triggers the same highlight.
     */
    private static final CorporateActionsKey[] TYPES_TO_HIGHLIGHT = {
        CorporateActionsKey.EARNINGS_UNCONFIRMED,
        CorporateActionsKey.EARNINGS
    };

    private final ConvertersAndFormatters converters;

    public SeasonalityCorpActionsHighlightingPainter(ConvertersAndFormatters converters) {
        this.converters = converters;
    }

    @Override
    public void paint(ChartGraphics<? extends SeasonalityLafOwner> chartGraphics, VisibleChartData visibleData) {
        XAxisConverter xConverter = converters.getXConverter();
        int height = chartGraphics.getHeight();

        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();

        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        g2.setColor(chartGraphics.getLookAndFeel().getSeasonalityLaf().getHighlightingColor());

        // Items up to HIGHLIGHT_DAYS_COUNT outside the visible range are checked too,
        // since their highlight may reach into the visible area
        int prevRightX = Integer.MIN_VALUE;
        for (int visibleIndex = -HIGHLIGHT_DAYS_COUNT; visibleIndex < visibleData.size() + HIGHLIGHT_DAYS_COUNT; visibleIndex++) {
            ChartItem chartItem = visibleItems.get(visibleIndex);

            // Only the presence of an event matters; the found info is not read further.
            Optional<CorporateActionInfo> someCorpAction = Stream.of(TYPES_TO_HIGHLIGHT)
                        .map(key -> chartItem.getValue(key.getKey()))
                        .filter(info -> info != null)
                        .findFirst();

            if (someCorpAction.isPresent()) {
                // For example, an event at visible index 10 fills from index 5's coordinate to
                // index 16's, which covers items 5 through 15.
                int leftX = (int) xConverter.convertVisibleIndexToCoordinate(visibleIndex - HIGHLIGHT_DAYS_COUNT);
                // Avoid painting overlapping highlights twice
                if (prevRightX > leftX) {
                    leftX = prevRightX;
                }

                int rightX = (int) xConverter.convertVisibleIndexToCoordinate(visibleIndex + 1 + HIGHLIGHT_DAYS_COUNT);
                // Recorded even when leftX was clipped, so the next event compares against this
                // window's end.
                prevRightX = rightX;

                g2.fillRect(leftX, 0, rightX - leftX, height);
            }
        }
        g2.dispose();
    }
}
