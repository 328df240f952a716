/*
 * Draws the sentiment plot behind the chart by passing its stored converters and model to
 * LikefolioSentimentPainter.paintBackground. That method returns at once when the sentiment plot
 * is hidden. Otherwise it joins consecutive visible stats items with straight segments, or draws a
 * horizontal segment across a separated item.
 */
package com.fenvetro.toschart.likefolio.painter;

import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;

public class LikefolioSentimentBackgroundPainter implements BackgroundPainter<LikefolioLafOwner> {
    private final YAxisConverter yConverter;
    private final XAxisConverter xConverter;
    private final LikefolioModel model;

    /**
     * Only references are stored, so each paint reads the model's current visibility and colour
     * settings.
     */
    public LikefolioSentimentBackgroundPainter(XAxisConverter xConverter, YAxisConverter yConverter,
                                               LikefolioModel model) {
        this.yConverter = yConverter;
        this.xConverter = xConverter;
        this.model = model;
    }

    @Override
    public void paint(ChartGraphics<? extends LikefolioLafOwner> chartGraphics, VisibleChartData visibleData) {
        // Nothing is drawn for bars without a stats item, which leaves a gap in the line.
        LikefolioSentimentPainter.paintBackground(chartGraphics, visibleData, xConverter, yConverter, model);
    }
}
