/*
 * Runs a list of child painters only when the view shows the newest data, that is, when the last
 * visible item has the same time as the last real item of the full chart data. Children run in
 * list order with the same graphics and visible data.
 */
package com.fenvetro.toschart.simplechart.painters;

import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;

import java.util.Collections;
import java.util.List;

/**
 * Painter that draws last visible value of the plot
 */
public class LastPricePainter<L extends FontSizeConverterOwner & FontLafOwner> implements BackgroundPainter<L> {

    private final ChartData realData;
    private final List<BackgroundPainter<L>> painters;

    public LastPricePainter(ChartData realData, List<BackgroundPainter<L>> painters) {
        this.realData = realData;
        this.painters = Collections.unmodifiableList(painters);
    }

    @Override
    public void paint(ChartGraphics<? extends L> chartGraphics, VisibleChartData visibleData) {
        if (!showLastPrice(realData, visibleData)) {
            return;
        }
        painters.forEach(p -> p.paint(chartGraphics, visibleData));
    }

    /**
     * Compares timestamps rather than indices, because the visible items are a window whose
     * indices differ from those in the full data; when scrolled back, the last visible time is
     * older and the check fails.
     */
    private static boolean showLastPrice(ChartData realData, VisibleChartData visibleData) {
        long lastItemTime = realData.getItem(realData.getRealItemsSize() - 1).getTime();
        int visibleItemsCount = visibleData.getVisibleItems().size();
        int lastVisibleIndex = visibleItemsCount - 1;
        long lastVisibleTime = visibleData.getVisibleItems().get(lastVisibleIndex).getTime();
        return lastItemTime == lastVisibleTime;
    }
}
