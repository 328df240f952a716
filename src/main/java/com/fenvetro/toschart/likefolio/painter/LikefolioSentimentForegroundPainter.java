/*
 * Marks the sentiment value of the bar under the crosshair with a dot of radius 6 and answers hit
 * tests on the sentiment plot, both through LikefolioSentimentPainter. The painter holds
 * converters and model from construction, while the hit test takes them as arguments.
 */
package com.fenvetro.toschart.likefolio.painter;

import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.likefolio.laf.LikefolioLafOwner;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;

public class LikefolioSentimentForegroundPainter implements ForegroundPainter<LikefolioLafOwner> {
    private final YAxisConverter yConverter;
    private final XAxisConverter xConverter;
    private final LikefolioModel model;

    public LikefolioSentimentForegroundPainter(XAxisConverter xConverter, YAxisConverter yConverter,
                                               LikefolioModel model) {
        this.yConverter = yConverter;
        this.xConverter = xConverter;
        this.model = model;
    }

    @Override
    public void paint(ChartGraphics<? extends LikefolioLafOwner> chartGraphics, VisibleChartData visibleData,
                      CrosshairPoint crosshairPoint) {
        // Nothing is painted when the plot is hidden, the crosshair is OUT, or the bar under it
        // has no stats item.
        LikefolioSentimentPainter.paintForeground(chartGraphics, visibleData, crosshairPoint, xConverter, yConverter, model);
    }

    /**
     * Returns false when the plot is hidden or the crosshair is OUT. Otherwise the pointer hits
     * when it is under 4 pixels from a segment: at 3 pixels it returns true, and at 4 pixels it
     * does not.
     */
    public static boolean isMouseOver(CrosshairPoint point, VisibleChartData visibleData,
                                      XAxisConverter xConverter, YAxisConverter yConverter, LikefolioModel model) {
        return LikefolioSentimentPainter.isMouseOver(point, visibleData, xConverter, yConverter, model);
    }
}
