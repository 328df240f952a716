/*
 * Paints chart grid lines and short left-axis ticks. Vertical and horizontal lines are each
 * rendered into a one-pixel-thick image buffer kept in the graphics' image cache, then stamped at
 * every given coordinate. A buffer is re-rendered only when its size or the line color changes.
 * The last colors used are held in this instance, so it keeps state between calls.
 */
package com.fenvetro.toschart.facade.painters.impl;

import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ScaleLinesPainter;
import com.fenvetro.toschart.view.ImageBuffer;
import com.fenvetro.toschart.xaxis.painter.VerticalScaleLine;
import com.fenvetro.toschart.yaxis.painter.HorizontalScaleLine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collection;

/**
 *
 * Default horizontal and vertical scale lines painter
 *
 */
public class DefaultScaleLinesPainter implements ScaleLinesPainter {
    /**
     * Both fields start null, so the first call with any non-null color re-renders its buffer; the
     * color argument itself must not be null, because equals is called on it.
     */
    private Color previousHorizontalLinesColor;
    private Color previousVerticalLinesColor;

    @Override
    public void paintVerticalScaleLines(ChartGraphics<?> g, Color color, Collection<Integer> xCoordinates) {
        VerticalScaleLine verticalScaleLine = new VerticalScaleLine(color, g.getHeight());
        int width = 1;
        ImageBuffer verticalScaleLineImage = g.getImageCache().createIfMissing("vertical scale line");
        int height = g.getHeight();
        Graphics2D g2 = (Graphics2D) g.getGraphics().create();
        boolean changeColor = !color.equals(previousVerticalLinesColor);
        // Example: after a resize from height 400 to 420 the height test fails, so the buffer is
        // resized to 1 by 420 and redrawn before it is used.
        if (verticalScaleLineImage.getHeight() != height
            || verticalScaleLineImage.getWidth() != width || changeColor) {
            previousVerticalLinesColor = color;
            verticalScaleLineImage.setSize(width, height);
            verticalScaleLineImage.renderToBuffer(g2.getDeviceConfiguration(), verticalScaleLine);
        }
        for (Integer coord : xCoordinates) {
            verticalScaleLineImage.paintBuffer(g2, verticalScaleLine, coord, 0);
        }
        g2.dispose();
    }

    @Override
    public void paintLeftAxisScaleLines(ChartGraphics<?> g, Color color, Collection<Integer> yCoordinates) {
        Graphics2D g2 = (Graphics2D) g.getGraphics().create();
        g2.setColor(color);
        for (Integer yCoordinate : yCoordinates) {
            // Each tick runs from x 0 to x 5 at the given y and is drawn directly, not through a
            // cached buffer.
            g2.drawLine(0, yCoordinate, 0 + 5, yCoordinate);
        }
        g2.dispose();
    }

    @Override
    public void paintHorizontalScaleLines(ChartGraphics<?> g, Color color, Collection<Integer> yCoordinates, boolean hasLeftAxis) {
        HorizontalScaleLine horizontalScaleLine = new HorizontalScaleLine(color,
                hasLeftAxis, g.getWidth());
        int height = 1;
        ImageBuffer horizontalScaleLineImage = g.getImageCache().createIfMissing("horizontal scale line"
        );
        int width = g.getWidth();
        Graphics2D g2 = (Graphics2D) g.getGraphics().create();
        boolean changeColor = !color.equals(previousHorizontalLinesColor);
        // The cached width follows the current graphics width, so a wider panel forces a new
        // render.
        if (horizontalScaleLineImage.getHeight() != height
            || horizontalScaleLineImage.getWidth() != width || changeColor) {
            previousHorizontalLinesColor = color;
            horizontalScaleLineImage.setSize(width, height);
            horizontalScaleLineImage.renderToBuffer(g2.getDeviceConfiguration(), horizontalScaleLine);
        }

        for (Integer coord : yCoordinates) {
            horizontalScaleLineImage.paintBuffer(g2, horizontalScaleLine, 0, coord);
        }
        g2.dispose();
    }
}
