/*
 * Draws the crosshair's vertical and horizontal lines over a chart. paint decides which lines show
 * from the behaviour and the pointer location, picks the colour, then for each visible line shifts
 * a graphics copy to the pointer coordinate and calls drawCrossLine. drawCrossLine keeps a
 * rendered line image per orientation in the chart's image cache and re-renders it only when
 * colour or length changed; otherwise it just paints the cached image.
 */
package com.fenvetro.toschart.crosshair;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.crosshair.api.CrosshairBehaviour;
import com.fenvetro.toschart.crosshair.laf.CrosshairLafOwner;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.view.ImageBuffer;
import com.fenvetro.toschart.view.RenderableStraightLine;

import java.awt.Color;
import java.awt.Graphics2D;

public class CrosshairPainter implements ForegroundPainter<CrosshairLafOwner> {
    protected static final Logging log = Logging.getLogging(CrosshairPainter.class);
    private final CrosshairBehaviour behaviour;
    /**
     * Each line render remembers its last colour and length, which drawCrossLine compares against
     * to decide whether to re-render.
     */
    private final RenderableStraightLine verticalLineRender;
    private final RenderableStraightLine horizontalLineRender;

    public CrosshairPainter(CrosshairBehaviour behaviour) {
        this.behaviour = behaviour;
        verticalLineRender = new RenderableStraightLine(true);
        horizontalLineRender = new RenderableStraightLine(false);
    }

    private static void drawCrossLine(Graphics2D g,
                                      ImageBuffer backBuffer, RenderableStraightLine line, boolean vertical, int length, Color color) {
        // Re-render only on a colour change or a new chart size; e.g. a chart resized from 600 to
        // 700 pixels high makes the vertical buffer 1x700 and redraws it once, then reuses it.
        if (!color.equals(line.getColor()) || length != line.getLength()) {
            line.setColor(color);
            line.setLength(length);
            if (vertical) {
                backBuffer.setSize(1, length);
            } else {
                backBuffer.setSize(length, 1);
            }
            // Rendering uses the target device configuration so the buffered image matches the
            // screen it is painted to.
            backBuffer.renderToBuffer(g.getDeviceConfiguration(), line);
        }
        // Painted at the current origin; the caller's translate positions the line.
        backBuffer.paintBuffer(g, line);
    }

    @Override
    public void paint(ChartGraphics<? extends CrosshairLafOwner> chartGraphics, VisibleChartData visibleData,
                      CrosshairPoint crosshairPoint) {

        CrosshairPoint.Location location = crosshairPoint.getLocation();
        // The horizontal line shows only in the subgraph holding the pointer, while the vertical
        // one shows at any location except OUT, so it runs through other subgraphs too.
        boolean horizontalVisible = behaviour.isHorizontalVisible() && location == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH;
        boolean verticalVisible = behaviour.isVerticalVisible() && location != CrosshairPoint.Location.OUT;

        if (!horizontalVisible && !verticalVisible) {
            return;
        }

        // A copy is used so the translations below do not leak into the shared graphics; it is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();

        Color crossColor = chartGraphics.getLookAndFeel().getCrosshairLookAndFeel().getCrossColor();
        // The behaviour chooses the colour, with the look-and-feel cross colour as its default,
        // and the result is made transparent.
        Color color = UiUtils.getTransparentColor(behaviour.getColor(crossColor));


        if (verticalVisible) {
            // Float coordinates are rounded to the nearest pixel, e.g. 120.5 becomes 121.
            int x = Math.round(crosshairPoint.getX());
            ImageBuffer verticalBuffer = chartGraphics.getImageCache().createIfMissing("cross vertical buffer");
            // Translation is undone right after drawing so the horizontal line is not shifted by
            // x.
            g2.translate(x, 0);
            drawCrossLine(g2, verticalBuffer, verticalLineRender, true, chartGraphics.getHeight(), color);
            g2.translate(-x, 0);
        }
        if (horizontalVisible) {
            int y = Math.round(crosshairPoint.getY());
            // Buffers are looked up by name in the chart's image cache and created on first use.
            ImageBuffer horizontalBuffer = chartGraphics.getImageCache().createIfMissing("cross horizontal buffer");
            g2.translate(0, y);
            drawCrossLine(g2, horizontalBuffer, horizontalLineRender, false, chartGraphics.getWidth(), color);
            g2.translate(0, -y);
        }
        g2.dispose();
    }
}
