/*
 * Paints the highlighted layer of trade pills: on each paint call it asks the shared storage for
 * the pills whose bounds contain the crosshair and hands just those to the painter to draw on top.
 */
package com.fenvetro.toschart.tradehistory.painter;

import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.tradehistory.laf.TradeHistoryLafOwner;

public class TradePillForegroundPainter implements ForegroundPainter<TradeHistoryLafOwner> {

    private final TradePillPainter painter;
    private final TradePillStorage pillStorage;

    public TradePillForegroundPainter(TradePillStorage pillStorage, TradePillPainter painter) {
        this.painter = painter;
        this.pillStorage = pillStorage;
    }

    @Override
    public void paint(ChartGraphics<? extends TradeHistoryLafOwner> chartGraphics, VisibleChartData visibleData,
        CrosshairPoint crosshairPoint)
    {
        // Pill geometry is not recomputed here; the painter reuses the sizes set by its latest
        // background pass.
        painter.paintForeground(chartGraphics, crosshairPoint, pillStorage.getPillsUnderMouse(crosshairPoint));
    }
}
