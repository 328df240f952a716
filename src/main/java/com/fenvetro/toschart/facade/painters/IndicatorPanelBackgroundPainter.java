package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.Color;

/**
 * Receives the configured subgraph background colour along with the graphics to paint with.
 */
public interface IndicatorPanelBackgroundPainter {

    /**
     * Paints the background of quote panel indicator.
     * @param chartGraphics graphics data to paint with
     * @param subgraphBackground the background set in subgraph config
     */
    void paint(ChartGraphics<? extends ChartLookAndFeel> chartGraphics, Color subgraphBackground);
}
