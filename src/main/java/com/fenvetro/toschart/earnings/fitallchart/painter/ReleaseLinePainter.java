/*
 * Draws one vertical scale line through the centre of the release bar, spanning the full chart
 * height in the Y-axis scale-line color. Draws nothing when the visible data carries no release
 * index.
 */
package com.fenvetro.toschart.earnings.fitallchart.painter;

import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.earnings.fitallchart.model.DataKeys;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.laf.AxisLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.xaxis.painter.VerticalScaleLine;

import java.awt.Graphics2D;

public class ReleaseLinePainter implements BackgroundPainter<YAxisLafOwner> {

    private final XAxisConverter xAxisConverter;

    public ReleaseLinePainter(XAxisConverter xAxisConverter) {
        this.xAxisConverter = xAxisConverter;
    }

    @Override
    public void paint(ChartGraphics<? extends YAxisLafOwner> chartGraphics, VisibleChartData visibleData) {
        // The same common value that positions the estimate markers, so the line and the markers
        // share one x position.
        Integer releaseTimeIndex = visibleData.getCommonValue(DataKeys.RELEASE_TIME_INDEX);
        if (releaseTimeIndex == null) {
            return;
        }

        double releaseTimeVisibleIndex = visibleData.convertToVisibleIndex(releaseTimeIndex);

        Graphics2D g = (Graphics2D) chartGraphics.getGraphics().create();

        // The visible index is truncated to int before the bar centre is computed, and the centre
        // itself is truncated to a pixel.
        int xCoord = (int) PaintUtils.calculateBarCenter(xAxisConverter, (int) releaseTimeVisibleIndex);
        AxisLookAndFeel laf = chartGraphics.getLookAndFeel().getYAxisLookAndFeel();

        // Translating the copy lets the scale line be drawn at x 0. The translation disappears
        // with the disposed copy, so the shared graphics are unaffected.
        g.translate(xCoord, 0);
        VerticalScaleLine.paint(g, laf.getScaleLinesColor(), chartGraphics.getHeight());

        g.dispose();
    }
}
