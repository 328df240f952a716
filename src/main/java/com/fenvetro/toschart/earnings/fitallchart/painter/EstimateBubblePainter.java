/*
 * Supplies the simple bubble painter with one value and color per estimate plot, read from the
 * visible chart data under each plot's data key. Plots are visited in list order, so the returned
 * pairs keep that order.
 */
package com.fenvetro.toschart.earnings.fitallchart.painter;

import com.fenvetro.toschart.earnings.fitallchart.indicator.EstimateDataPlot;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.painter.SimpleBubblePainter;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.util.Pair;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class EstimateBubblePainter<L extends FontSizeConverterOwner & FontLafOwner>
        extends SimpleBubblePainter<L> {

    private final List<EstimateDataPlot> plots;

    public EstimateBubblePainter(List<EstimateDataPlot> plots) {
        this.plots = plots;
    }

    @Override
    protected List<Pair<Double, Color>> extractValues(VisibleChartData visibleData, XAxisConverter xConverter,
                                                      int crosshairPoint, L laf) {
        List<Pair<Double, Color>> valueColorPairs = new ArrayList<>();
        for (EstimateDataPlot plot : plots) {
            double value = visibleData.getCommonValue(plot.getDataKey()).getValue();
            // NaN values are dropped, so a plot without a number yields no pair and the list can
            // end up empty.
            if (Double.isNaN(value)){
                continue;
            }

            valueColorPairs.add(new Pair<>(value, plot.getColor().getColor()));
        }
        return valueColorPairs;
    }
}
