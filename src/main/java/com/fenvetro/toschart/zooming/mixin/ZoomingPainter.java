/*
 * Paints the selection band of a lazy zoom while it is in progress. It reads the drag model from
 * the zooming facade, snaps both ends to visible item indices, and fills a translucent,
 * full-height band between them in the crosshair color. Nothing is drawn when no drag is active
 * (the start point is null) or when the facade rejects the selected size.
 */
package com.fenvetro.toschart.zooming.mixin;

import com.fenvetro.toschart.crosshair.laf.CrosshairLafOwner;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.zooming.api.XZoomingFacade;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;

public class ZoomingPainter implements ForegroundPainter<CrosshairLafOwner> {

    private final XZoomingFacade zooming;

    private final XAxisConverter xConverter;

    public ZoomingPainter(XZoomingFacade zooming, XAxisConverter xConverter) {
        this.zooming = zooming;
        this.xConverter = xConverter;
    }

    @Override
    public void paint(ChartGraphics<? extends CrosshairLafOwner> chartGraphics, VisibleChartData visibleData,
            CrosshairPoint crosshairPoint) {

        DragModel model = zooming.getZoomingDragModel();
        Point2D fromPoint = model.getFromPoint();
        if (fromPoint == null) {
            return;
        }
        // Drawing goes to a copy of the Graphics so the color change does not leak, and the copy
        // is disposed on both exits below.
        Graphics g2 = chartGraphics.getGraphics().create();
        Color crossColor = chartGraphics.getLookAndFeel().getCrosshairLookAndFeel().getCrossColor();
        g2.setColor(UiUtils.getTransparentColor(crossColor));

        // The end x is clamped to the range 0 to the chart width, so dragging outside the chart
        // selects up to its edge.
        int currentX = Math.min(chartGraphics.getWidth(), Math.max(0, (int) model.getToPoint().getX()));
        int fromIndex = (int) Math.round(xConverter.convertCoordinateToVisibleIndex(fromPoint.getX()));
        int toIndex = (int) Math.round(xConverter.convertCoordinateToVisibleIndex(currentX));
        // The lazy zoom processor also checks canUseZoom on release, so the band shows only while
        // a release could zoom.
        if (!zooming.canUseZoom(Math.abs(toIndex - fromIndex))) {
            g2.dispose();
            return;
        }
        // The band runs from the lower index's coordinate to the higher one's; indices 8 and 3
        // give a band from the coordinate of 3 to that of 8.
        int x = (int) xConverter.convertVisibleIndexToCoordinate(Math.min(fromIndex, toIndex));
        int width = (int) (xConverter.convertVisibleIndexToCoordinate(Math.max(fromIndex, toIndex)) - x);
        g2.fillRect(x, 0, width, chartGraphics.getHeight());
        g2.dispose();
    }
}
