/*
 * Fills the full width and height of the chart graphics with the color passed in, drawing on a
 * disposable copy of the graphics context so the caller's state is not changed.
 */
package com.fenvetro.toschart.facade.painters.impl;

import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.IndicatorPanelBackgroundPainter;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.Color;
import java.awt.Graphics2D;

public class DefaultIndicatorPanelBackgroundPainter implements IndicatorPanelBackgroundPainter {

    @Override
    public void paint(ChartGraphics<? extends ChartLookAndFeel> g, Color backgroundColor) {
        Graphics2D g2 = (Graphics2D) g.getGraphics().create();
        g2.setColor(backgroundColor);
        g2.fillRect(0, 0, g.getWidth(), g.getHeight());
        g2.dispose();
    }
}
