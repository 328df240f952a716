/*
 * Shades vertical bands across the full chart height for recession periods that overlap the
 * visible time range, when recession shading is on in the chart's painting settings. Recessions
 * are copied once at construction and sorted by time so that entries pair up as peak then trough.
 * Each pair is clipped to the visible range and mapped from time to visible index to x pixel, then
 * filled in the highlight color.
 */
package com.fenvetro.toschart.fred.chart.painters;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.fred.dataprovider.Recession;
import com.fenvetro.toschart.fred.dataprovider.RecessionDataProvider;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartModel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Provides Recession highlighting for FRED charts
 */
public class FredRecessionPainter implements BackgroundPainter<FredLookAndFeel> {
    public static final int FRED_RECESSION_HIGHLIGHT = 300;

    private final ConvertersAndFormatters converters;
    private final List<Recession> recessionData;
    private final FredChartModel chartModel;

    public FredRecessionPainter(FredChartModel chartModel,
                                ConvertersAndFormatters converters)
    {
        this.chartModel = chartModel;
        this.converters = converters;
        this.recessionData = new ArrayList<>(RecessionDataProvider.getRecessions());
        // The paint loop depends on this order, reading index i as a peak and i + 1 as its trough.
        this.recessionData.sort(Comparator.comparingLong(Recession::getTime));
    }

    @Override
    public void paint(ChartGraphics<? extends FredLookAndFeel> chartGraphics, VisibleChartData visibleData) {
        if (!chartModel.getPaintingSettings().isShadeRecession()) {
            return;
        }

        ReadOnlyList<ChartItem> visibleChartItems = visibleData.getVisibleItems();
        if (visibleChartItems.isEmpty()) {
            return;
        }
        // Works on a copy of the graphics so the highlight color set here does not carry into
        // later painting, and the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        int height = chartGraphics.getHeight();
        int width = chartGraphics.getWidth();
        g2.setColor(chartGraphics.getLookAndFeel().getFredLaf().getRecessionHighlightingColor());

        long fromTime = visibleChartItems.get(0).getTime();
        long tillTime = visibleChartItems.get(visibleData.size()).getTime();
        // recessions come in peak/trough pairs
        for (int i = 0; i < recessionData.size(); i += 2) {
            Recession peak = recessionData.get(i);
            Recession through = recessionData.get(i + 1);
            // Skips pairs lying wholly outside the visible range, such as a recession ending
            // before the first visible item.
            if (peak.getTime() > tillTime || through.getTime() < fromTime) {
                continue;
            }
            // Clips the pair to the visible range: with visible times 100 to 200, a pair from 150
            // to 250 is shaded from 150 to 200.
            long peakTime = peak.getTime() < fromTime ? fromTime : peak.getTime();
            long throughTime = through.getTime() > tillTime ? tillTime : through.getTime();
            double startIndex = converters.getTimeAxisConverter().convertTimeToVisibleIndex(peakTime);
            double endIndex = converters.getTimeAxisConverter().convertTimeToVisibleIndex(throughTime);
            // Pixel bounds are clamped to 0 and the chart width so the band stays within the
            // drawing area.
            int startX = Math.max(0, (int) converters.getXConverter().convertVisibleIndexToCoordinate(startIndex));
            int endX = Math.min(width, (int) converters.getXConverter().convertVisibleIndexToCoordinate(endIndex));
            g2.fillRect(startX, 0, endX - startX, height);
        }

        g2.dispose();
    }
}
