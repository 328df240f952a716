/*
 * Supplies bubble values for one chart item by reading every configured plot key from it, each
 * paired with that plot's color; the base class turns these into bubbles at the crosshair.
 */
package com.fenvetro.toschart.facade.painters.painter;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.util.Pair;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlotAndHlocBubblePainter<L extends FontSizeConverterOwner & FontLafOwner> extends SimpleBubblePainter<L> {
    /**
     * The iteration order of this map sets the order of the returned pairs.
     */
    private final Map<DoubleKey, Color> plots;

    public PlotAndHlocBubblePainter(Map<DoubleKey, Color> plots) {
        this.plots = plots;
    }

    @Override
    protected List<Pair<Double, Color>> extractValues(VisibleChartData visibleData, XAxisConverter xConverter, int index, L laf) {
        List<Pair<Double, Color>> valueColorPairs = new ArrayList<>();
        // The index must fall within the visible items list.
        ChartItem item = visibleData.getVisibleItems().get(index);
        for (Map.Entry<DoubleKey, Color> entry : plots.entrySet()) {
            double value = item.getValue(entry.getKey());
            // Keys with no value on this item (NaN) get no bubble.
            if (Double.isNaN(value)) {
                continue;
            }
            valueColorPairs.add(new Pair<>(value, entry.getValue()));

        }
        return valueColorPairs;
    }

}
