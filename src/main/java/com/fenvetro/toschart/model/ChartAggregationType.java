/*
 * Names the three chart aggregation kinds, each carrying a display name from LocalizerHook with an
 * English fallback, which getName and toString both return.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum ChartAggregationType {

    /**
     * Each lookup runs once, when the enum class initializes.
     */
    TICK(LocalizerHook.getString_u("toschart.model.ChartAggregationType.Tick", "Tick")),TIME(LocalizerHook.getString_u("toschart.model.ChartAggregationType.Time", "Time")),
    PRICE_RANGE(LocalizerHook.getString_u("toschart.model.ChartAggregationType.PriceRange", "Range")),;

    private final String name;

    private ChartAggregationType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

}
