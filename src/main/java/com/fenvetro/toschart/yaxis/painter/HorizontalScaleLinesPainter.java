/*
 * Paints scale lines behind a Y-axis subgraph by rendering one line image once and stamping it at
 * each mark. paint reads the marks from the subgraph's runtime model entry for the key and
 * collects their coordinates. It builds the line through the overridable createRenderableLine and
 * passes both to the private paint. That method keeps a one-pixel-high image in the chart's image
 * cache under a fixed name. It re-renders the image only when needToRepaint reports a size change.
 */
package com.fenvetro.toschart.yaxis.painter;

import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.view.ImageBuffer;
import com.fenvetro.toschart.view.Renderable;
import com.fenvetro.toschart.yaxis.api.YAxisRuntimeModel;
import com.fenvetro.toschart.yaxis.api.YAxisSubgraphModel;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Background painter which draws a horizontal scale line at the coordinate of each Y axis mark.
 */
public class HorizontalScaleLinesPainter<I extends IndicatorModel> implements BackgroundPainter<YAxisLafOwner> {
    private final SubgraphModel<I> subgraphModel;
    private final KeyPair.Key<YAxisSubgraphModel> key;

    public HorizontalScaleLinesPainter(SubgraphModel<I> subgraphModel, KeyPair.Key<YAxisSubgraphModel> key) {
        this.subgraphModel = subgraphModel;
        this.key = key;
    }

    @Override
    public void paint(ChartGraphics<? extends YAxisLafOwner> chartGraphics, VisibleChartData visibleData) {
        final YAxisRuntimeModel runtimeModel = subgraphModel.getRuntimeModel().getValue(key).getBaseRuntimeModel();

        Collection<AxisMark<Value>> marks = runtimeModel.getMarks();
        // Coordinates keep the marks' iteration order; with no marks the buffer is still prepared
        // but nothing is stamped.
        List<Integer> coords = new ArrayList<>(marks.size());
        for (AxisMark<Value> mark : marks) {
            coords.add(mark.getCoordinate());
        }

        Renderable renderable = createRenderableLine(chartGraphics.getWidth(), runtimeModel);
        paint(chartGraphics, renderable, coords);
    }

    /**
     * Subclasses can replace the line; the default uses the runtime model's scale-line color,
     * leftAxis false and the two-argument constructor's stroke.
     */
    protected Renderable createRenderableLine(int width, YAxisRuntimeModel runtimeModel) {
        return new HorizontalScaleLine(runtimeModel.getScaleLineColor(), false, width);
    }

    private void paint(ChartGraphics<? extends YAxisLafOwner> chartGraphics, Renderable renderable, Collection<Integer> coords) {
        final int height = 1;
        // Looked up by a fixed name, so repeated calls on the same image cache reuse one buffer.
        ImageBuffer imageBuffer = chartGraphics.getImageCache().createIfMissing("horizontal scale line");
        int width = chartGraphics.getWidth();
        // Draws on a copy of the graphics, disposed at the end, so the caller's context keeps its
        // state.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();

        // Re-renders only when the buffer size differs, e.g. after the width changes from 80 to
        // 96; otherwise the cached image is reused as is.
        if (needToRepaint(imageBuffer, width, height)) {
            imageBuffer.setSize(width, height);
            imageBuffer.renderToBuffer(g2.getDeviceConfiguration(), renderable);
        }

        for (Integer coord : coords) {
            // Each mark stamps the same image at x 0 and its own y coordinate.
            imageBuffer.paintBuffer(g2, renderable, 0, coord);
        }

        g2.dispose();
    }

    /**
     * Protected so subclasses can add other reasons to re-render.
     */
    protected boolean needToRepaint(ImageBuffer imageBuffer, int width, int height) {
        return imageBuffer.getHeight() != height || imageBuffer.getWidth() != width;
    }
}
