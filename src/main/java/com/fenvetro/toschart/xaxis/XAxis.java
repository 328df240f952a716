/*
 * Swing component for the time axis strip, which paints the marks in its controller's model
 * through a pluggable painter. The constructor sets the preferred height from the painter and the
 * font's render context, refreshes once, and then listens for model changes; each change flags the
 * buffer for an update and repaints. render draws the background into the buffer, and
 * paintComponent adds the foreground. Both shift the drawing horizontally so that mark x
 * coordinates line up with the subgraph component.
 */
package com.fenvetro.toschart.xaxis;

import com.fenvetro.toschart.axis.api.AxisRuntimeModel;
import com.fenvetro.toschart.core.BufferedPaintable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.xaxis.api.XAxisPainter;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.Objects;

import javax.swing.SwingUtilities;

public class XAxis extends BufferedPaintable implements ModelListener<AxisRuntimeModel<String>> {
    private final XAxisController controller;
    private final XAxisPainter painter;
    private final Component subgraph;
    private final XAxisLafOwner laf;

    public XAxis(XAxisController controller, XAxisPainter painter, Component subgraph, XAxisLafOwner laf) {
        this.controller = controller;
        this.painter = painter;
        this.subgraph = subgraph;
        this.laf = laf;

        // These checks throw before any of the arguments is used below.
        Objects.requireNonNull(controller);
        Objects.requireNonNull(painter);
        Objects.requireNonNull(subgraph);
        Objects.requireNonNull(laf);

        // Keeps the current preferred width and replaces only the height.
        Dimension preferredSize = getPreferredSize();
        FontRenderContext frc = getFontMetrics(laf.getFontLookAndFeel().getFont()).getFontRenderContext();
        int newHeight = painter.getPreferredHeight(laf, frc);
        setPreferredSize(new Dimension(preferredSize.width, newHeight));

        AxisRuntimeModel<String> axisRuntimeModel = controller.getModel();
        // Calling the listener once by hand covers the model state that existed before
        // registration.
        onModelChange(axisRuntimeModel);
        axisRuntimeModel.addListener(this);
    }

    @Override
    public void render(Graphics2D g) {
        // The translation is applied to a copy, so g keeps its own origin for the caller.
        Graphics graphics = g.create();
        translateGraphicsToSubgraphCoordinates(graphics);
        // ChartGraphics takes the height before the width here.
        ChartGraphics<? extends XAxisLafOwner> chartGraphics = new ChartGraphics<>(getHeight(), getWidth(), graphics, laf);

        painter.paintBackground(chartGraphics,
                controller.getModel().getMarks(),
                controller.getConverter(), controller.getTimeAxisConverter(), controller.getFormatter());

        graphics.dispose();
    }

    @Override protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics graphics = g.create();
        translateGraphicsToSubgraphCoordinates(graphics);
        ChartGraphics<? extends XAxisLafOwner> chartGraphics = new ChartGraphics<>(getHeight(), getWidth(), graphics, laf);

        painter.paintForeground(chartGraphics,
                controller.getModel().getMarks(),
                controller.getConverter(), controller.getTimeAxisConverter(), controller.getFormatter());
        graphics.dispose();
    }

    private void translateGraphicsToSubgraphCoordinates(Graphics graphics) {
        // Calculates offset of the top left corner of the subgraph (main candle graph)
        // related to the top left corner of itself (time axis)
        int offset = SwingUtilities.convertPoint(subgraph, 0, 0, this).x;
        graphics.translate(offset, 0);
    }

    @Override
    public boolean isReadyForRendering() {
        // Always true, so rendering never waits on the model.
        return true;
    }

    @Override public void onModelChange(AxisRuntimeModel<String> event) {
        // The buffer is flagged before repaint is requested, so the next paint works from the new
        // marks.
        needBufferUpdate();
        repaint();
    }
}
