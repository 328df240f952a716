/*
 * Republishes the value under the crosshair to listeners. When the crosshair lies on a subgraph
 * whose base indicator is of SYMBOL type, listeners get the point's value; off such a subgraph
 * they get NaN; broadcast points are ignored. A value equal to the last one sent is not repeated.
 */
package com.fenvetro.toschart.control.mousehandling;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.control.subgraph.SubGraph;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class LastHoveredPriceProvider {
    /**
     * Firing iterates a snapshot of this list, so listeners may be added while an update is being
     * delivered.
     */
    private final List<Consumer<Double>> listeners = new CopyOnWriteArrayList<>();
    /**
     * The last value delivered; each new value is compared with it to suppress repeats.
     */
    private double previousSentPrice = Double.NaN;

    public LastHoveredPriceProvider(CrossPointData crossPointData) {
        crossPointData.addChartingPointListener(modelPoint -> {
            if (crossPointData.isBroadcasted()) return;
            if (isPointOnSymbolSubgraph(crossPointData)) {
                firePriceUpdateIfNeeded(modelPoint.getValue());
            } else {
                firePriceUpdateIfNeeded(Double.NaN);
            }
        });
    }

    private static boolean isPointOnSymbolSubgraph(CrossPointData crossPointData) {
        SubGraph<?> subgraph = crossPointData.getCrossSubgraph();
        if (subgraph == null) return false;
        Indicator baseIndicator = subgraph.getModel().getBaseIndicator();
        return baseIndicator.getIndicatorModel().getType() == IndicatorType.SYMBOL;
    }

    public void addListener(Consumer<Double> listener) {
        listeners.add(listener);
    }

    private void firePriceUpdateIfNeeded(double price) {
        // Equality is judged by TosMath.equals, so listeners hear only changes.
        if (TosMath.equals(previousSentPrice, price)) return;
        previousSentPrice = price;
        listeners.forEach(listener -> listener.accept(price));
    }
}
