/*
 * Connects the foreground painting hook to LikefolioPainter.paintForeground, which draws markers
 * for the bar under the crosshair. It also exposes a static hit test over the same geometry. The
 * converters and the model are fixed at construction, and the crosshair position arrives with each
 * paint call.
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

public class LikefolioForegroundPainter implements ForegroundPainter<LikefolioLafOwner> {

    private final YAxisConverter yConverter;
    private final XAxisConverter xConverter;
    private final LikefolioModel model;

    public LikefolioForegroundPainter(XAxisConverter xConverter, YAxisConverter yConverter, LikefolioModel model) {
        this.yConverter = yConverter;
        this.xConverter = xConverter;
        this.model = model;
    }

    @Override
    public void paint(ChartGraphics<? extends LikefolioLafOwner> chartGraphics,
                      VisibleChartData visibleData,
                      CrosshairPoint crosshairPoint) {
        LikefolioPainter.paintForeground(chartGraphics, visibleData, crosshairPoint, xConverter, yConverter, model);
    }

    /**
     * Static, so callers can test hovering without a painter instance. Only the model's painting
     * settings are passed on, so the hit test ignores the shown divisions and the external flags.
     */
    public static boolean isMouseOver(CrosshairPoint point, VisibleChartData visibleData, XAxisConverter xConverter,
                                      YAxisConverter yConverter, LikefolioModel model) {
        return LikefolioPainter.isMouseOver(point, visibleData, xConverter, yConverter, model.getPaintingSettings());
    }

}
