/*
 * Draws vertical grid lines on the FRED x axis only while the show-grid setting is on. A settings
 * listener marks the painter dirty, and needToRepaint adds that flag to the base check so the
 * cached image is redrawn after any settings change. A grid paint clears the flag.
 */
package com.fenvetro.toschart.fred.ui.chart.axis;

import com.fenvetro.toschart.axis.api.AxisRuntimeModel;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsProvider;
import com.fenvetro.toschart.view.ImageBuffer;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;
import com.fenvetro.toschart.xaxis.painter.VerticalScaleLinesPainter;

public class FredVerticalScaleLinesPainter extends VerticalScaleLinesPainter {
    private final FredPaintingSettingsProvider settingsProvider;
    /**
     * Stays true from a settings event until the next grid paint, including while the grid is
     * switched off.
     */
    private boolean settingsChanged;

    public FredVerticalScaleLinesPainter(AxisRuntimeModel<String> runtimeModel,
        FredPaintingSettingsProvider settingsProvider) {
        super(runtimeModel);
        this.settingsProvider = settingsProvider;
        settingsProvider.addPaintingSettingsListener(e -> settingsChanged = true);
    }

    @Override
    public void paint(ChartGraphics<? extends XAxisLafOwner> chartGraphics, VisibleChartData visibleData) {
        if (settingsProvider.getPaintingSettings().isShowGrid()) {
            super.paint(chartGraphics, visibleData);
            // Cleared only after the lines are drawn, so the next check uses the base rule alone.
            settingsChanged = false;
        }
    }

    @Override
    protected boolean needToRepaint(int width, ImageBuffer imageBuffer, int height) {
        // Forces a repaint after a settings event even when width, height and buffer would not
        // require one.
        return super.needToRepaint(width, imageBuffer, height) || settingsChanged;
    }
}
