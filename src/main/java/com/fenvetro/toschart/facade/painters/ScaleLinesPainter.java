package com.fenvetro.toschart.facade.painters;

import java.awt.Color;
import java.util.Collection;

/**
 * Positions are pixel coordinates on the given graphics. The color is passed with each call rather
 * than taken from the look and feel of the graphics.
 */
public interface ScaleLinesPainter {
    /**
     * Paints vertical scale lines on the chart graphics
     * @param graphics graphics
     * @param color color of lines
     * @param positions x coordinates of lines on graphics
     */
    void paintVerticalScaleLines(ChartGraphics<?> graphics, Color color, Collection<Integer> positions);

    /**
     * Paints horizontal scale lines on the chart graphics
     * @param graphics graphics
     * @param color color of lines
     * @param positions Y coordinates of lines on graphics
     * @param drawBorder whether to paint the boundary between panels with two lines instead of one
     */
    void paintHorizontalScaleLines(ChartGraphics<?> graphics, Color color, Collection<Integer> positions, boolean drawBorder);

    /**
     * Paints scale lines on the left Y axis for the chart graphics
     */
    void paintLeftAxisScaleLines(ChartGraphics<?> graphics, Color color, Collection<Integer> positions);
}
