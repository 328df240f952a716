/*
 * Swing axis component that hands all drawing to a list of YAxisPainter objects. render runs each
 * painter's background pass into the buffer and paintComponent runs each foreground pass on every
 * paint, both with the same subgraph model, runtime key and converters. The constructor sets the
 * width from the widest painter.
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.toschart.core.BufferedPaintable;
import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;
import com.fenvetro.toschart.yaxis.api.YAxisSubgraphModel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.List;

public class YAxis<I extends IndicatorModel> extends BufferedPaintable {

    public SubgraphModel<?> getSubgraphModel() {
        return subgraphModel;
    }

    private final SubgraphModel<I> subgraphModel;
    private final KeyPair.Key<YAxisSubgraphModel> runtimeKey;
    private final List<YAxisPainter<I>> painters;
    private final ConvertersAndFormatters converters;
    private final YAxisLafOwner laf;

    public YAxis(final SubgraphModel<I> subgraphModel,
                 final KeyPair.Key<YAxisSubgraphModel> key,
                 final List<YAxisPainter<I>> painters,
                 final ConvertersAndFormatters converters,
                 final YAxisLafOwner laf) {
        this.subgraphModel = subgraphModel;
        this.runtimeKey = key;
        this.painters = painters;
        this.converters = converters;
        this.laf = laf;
        // Keeps the currently reported preferred height and replaces only the width with the
        // largest painter width measured with the axis font; with no painters the width is 0.
        Dimension preferredSize = getPreferredSize();
        FontRenderContext frc = getFontMetrics(laf.getFontLookAndFeel().getFont()).getFontRenderContext();
        int newWidth = painters.stream().mapToInt(p -> p.getPreferredWidth(laf, frc)).max().orElse(0);
        setPreferredSize(new Dimension(newWidth, preferredSize.height));
    }

    @Override
    public void render(final Graphics2D g) {
        // Painters draw on a copy of the graphics that is disposed afterwards, so clips or
        // transforms they set do not reach the caller; they run in list order, so later painters
        // draw over earlier ones.
        final Graphics g1 = g.create();
        final ChartGraphics<? extends YAxisLafOwner> chartGraphics = new ChartGraphics<>(getHeight(), getWidth(), g1, laf);
        painters.forEach(p -> p.paintBackground(chartGraphics, subgraphModel, runtimeKey, converters));
        g1.dispose();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final Graphics g1 = g.create();
        final ChartGraphics<? extends YAxisLafOwner> chartGraphics = new ChartGraphics<>(getHeight(), getWidth(), g1, laf);
        painters.forEach(p -> p.paintForeground(chartGraphics, subgraphModel, runtimeKey, converters));
        g1.dispose();
    }

    @Override
    public boolean isReadyForRendering() {
        // We ready to render offscreen
        return true;
    }
}
