/*
 * Paints extended trading sessions as full-height background bands. When the model allows it,
 * paint reads the map of extended intervals shared through the visible chart data. It then sets
 * the look-and-feel highlighting colour on a copy of the graphics and fills one rectangle per
 * interval. Each interval's times are converted to visible indices and then to x coordinates.
 */
package com.fenvetro.toschart.highlighting.painter;

import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.highlighting.laf.HighlightingLafOwner;
import com.fenvetro.toschart.highlighting.model.HighlightingMixinModel;
import com.fenvetro.toschart.highlighting.provider.ExtendedSessionProvider;

import java.awt.Graphics2D;
import java.util.Map;

public class ExtendedSessionPainter implements BackgroundPainter<HighlightingLafOwner> {

    private final ConvertersAndFormatters converters;
    private final HighlightingMixinModel model;

    public ExtendedSessionPainter(ConvertersAndFormatters converters, HighlightingMixinModel model) {
        this.converters = converters;
        this.model = model;
    }

    @Override
    public void paint(ChartGraphics<? extends HighlightingLafOwner> chartGraphics, VisibleChartData visibleChartData) {
        if (!model.isHighlightExtendedHours())
            return;
        // interval start time -> interval end time
        Map<Long, Long> intervals = visibleChartData.getCommonValue(ExtendedSessionProvider.EXTENDED_INTERVALS_KEY);
        // A missing or empty map means no extended interval is present, so nothing is drawn and no
        // graphics copy is made.
        if (intervals == null || intervals.isEmpty())
            return;
        // Working on a copy keeps the colour change off the shared graphics; the copy is released
        // after the loop.
        Graphics2D g2d = (Graphics2D) chartGraphics.getGraphics().create();
        g2d.setColor(chartGraphics.getLookAndFeel().getHighlightingLaf().getExtendedSessionHighlightingColor());
        int height = chartGraphics.getHeight();
        for (Map.Entry<Long, Long> entry : intervals.entrySet()) {
            paintInterval(g2d, entry.getKey(), entry.getValue(), height);
        }
        g2d.dispose();
    }

    private void paintInterval(Graphics2D g2d, long min, long max, int height) {
        XAxisConverter xConverter = converters.getXConverter();
        TimeAxisConverter timeConverter = converters.getTimeAxisConverter();
        // The int cast truncates the coordinate, so 120.7 becomes 120.
        int x1 = (int) xConverter.convertVisibleIndexToCoordinate(timeConverter.convertTimeToVisibleIndex(min));
        int x2 = (int) xConverter.convertVisibleIndexToCoordinate(timeConverter.convertTimeToVisibleIndex(max));
        // Width is the pixel gap between the two ends. For example, x1 = 120 and x2 = 180 give a
        // 60-pixel band drawn from y 0 down the full height.
        int width = x2 - x1;
        int y = 0;
        g2d.fillRect(x1, y, width, height);
    }
}
