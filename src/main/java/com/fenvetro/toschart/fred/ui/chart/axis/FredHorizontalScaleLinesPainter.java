/*
 * Draws horizontal grid lines on the FRED y axis, but only while the painting settings enable the
 * grid. A settings listener raises a flag that needToRepaint adds to the base check, so the
 * buffered image is rebuilt after any settings change. A grid paint then clears the flag.
 */
package com.fenvetro.toschart.fred.ui.chart.axis;

import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.fred.chart.model.FredIndicatorModel;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsProvider;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.view.ImageBuffer;
import com.fenvetro.toschart.yaxis.api.YAxisSubgraphModel;
import com.fenvetro.toschart.yaxis.painter.HorizontalScaleLinesPainter;

class FredHorizontalScaleLinesPainter extends HorizontalScaleLinesPainter<FredIndicatorModel> {
    private final FredPaintingSettingsProvider settingsProvider;
    /**
     * Set by every settings event and cleared only by a grid paint, so it stays true while the
     * grid is hidden and forces a rebuild once the grid is shown again.
     */
    private boolean settingsChanged;

    public FredHorizontalScaleLinesPainter(SubgraphModel<FredIndicatorModel> subgraphModel,
        KeyPair.Key<YAxisSubgraphModel> roKey, FredPaintingSettingsProvider settingsProvider) {
        super(subgraphModel, roKey);
        this.settingsProvider = settingsProvider;
        this.settingsProvider.addPaintingSettingsListener(e -> settingsChanged = true);
    }

    @Override
    public void paint(ChartGraphics<? extends YAxisLafOwner> chartGraphics, VisibleChartData visibleData) {
        // When the grid is off nothing is drawn, leaving the buffer without lines.
        if (settingsProvider.getPaintingSettings().isShowGrid()) {
            super.paint(chartGraphics, visibleData);
            // Cleared after painting so later repaint checks fall back to the base rule until
            // settings change again.
            settingsChanged = false;
        }
    }

    @Override
    protected boolean needToRepaint(ImageBuffer imageBuffer, int width, int height) {
        // Adds the settings flag, so a color or visibility change repaints even when size and
        // buffer are unchanged.
        return super.needToRepaint(imageBuffer, width, height) || settingsChanged;
    }
}
