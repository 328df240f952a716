/*
 * Paints a vertical scale line at every x-axis mark by rendering the line once into a
 * one-pixel-wide image buffer and stamping that buffer at each mark's x coordinate. Mark
 * coordinates come from the runtime model, and the buffer is taken from the chart's image cache
 * under a fixed key, so it is kept between paints and is rendered again only when its size no
 * longer matches. Subclasses can change the line through createRenderable and the re-render rule
 * through needToRepaint.
 */
package com.fenvetro.toschart.xaxis.painter;

import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.axis.api.AxisRuntimeModel;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.view.ImageBuffer;
import com.fenvetro.toschart.view.Renderable;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VerticalScaleLinesPainter implements BackgroundPainter<XAxisLafOwner> {

    private final AxisRuntimeModel<?> runtimeModel;

    public VerticalScaleLinesPainter(AxisRuntimeModel<?> runtimeModel) {
        this.runtimeModel = runtimeModel;
    }

    @Override
    public void paint(ChartGraphics<? extends XAxisLafOwner> chartGraphics, VisibleChartData visibleData) {
        Collection<? extends AxisMark<?>> marks = runtimeModel.getMarks();
        List<Integer> coords = new ArrayList<>(marks.size());
        for (AxisMark<?> mark : marks) {
            coords.add(mark.getCoordinate());
        }
        Renderable renderable = createRenderable(chartGraphics.getHeight(), runtimeModel);
        paint(chartGraphics, renderable, coords);
    }

    private void paint(ChartGraphics<? extends XAxisLafOwner> chartGraphics, Renderable renderable,
        Collection<Integer> coords)
    {
        int width = 1;
        ImageBuffer imageBuffer =
            chartGraphics.getImageCache().createIfMissing("vertical scale line");
        int height = chartGraphics.getHeight();
        // Works on a copy of the graphics so that painting the buffer does not alter the caller's
        // graphics state; the copy is disposed after the loop.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        if (needToRepaint(width, imageBuffer, height)) {
            imageBuffer.setSize(width, height);
            imageBuffer.renderToBuffer(g2.getDeviceConfiguration(), renderable);
        }

        // paint buffer to graphics at each mark coordinate
        for (Integer coord : coords) {
            imageBuffer.paintBuffer(g2, renderable, coord, 0);
        }
        g2.dispose();
    }

    /**
     * Only the size is compared: after a resize to a new chart height the buffer is rendered
     * again, while a buffer already sized 1 by height is reused.
     */
    protected boolean needToRepaint(int width, ImageBuffer imageBuffer, int height) {
        return imageBuffer.getHeight() != height
            || imageBuffer.getWidth() != width;
    }

    protected Renderable createRenderable(int height, AxisRuntimeModel<?> runtimeModel) {
        return new VerticalScaleLine(runtimeModel.getScaleLineColor(), height);
    }
}
