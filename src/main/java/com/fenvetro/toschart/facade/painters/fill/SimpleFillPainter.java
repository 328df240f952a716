/*
 * Fills the whole area of the given chart graphics with the background color from its
 * look-and-feel, drawing on a copy of the graphics context so the caller's color setting is left
 * unchanged.
 */
package com.fenvetro.toschart.facade.painters.fill;

import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.BackgroundLafOwner;

import java.awt.Graphics2D;

public enum SimpleFillPainter implements BackgroundPainter<BackgroundLafOwner> {
    INSTANCE;

    @Override
    public void paint(ChartGraphics<? extends BackgroundLafOwner> chartGraphics, VisibleChartData visibleData) {
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        g2.setColor(chartGraphics.getLookAndFeel().getBackgroundLookAndFeel().getBackgroundColor());
        g2.fillRect(0, 0, chartGraphics.getWidth(), chartGraphics.getHeight());
        g2.dispose();
    }
}
