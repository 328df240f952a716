package com.fenvetro.toschart.core;

import java.util.List;

/**
 * Indicators are made in two steps: createIndicator does not put the instance into the model.
 */
public interface ChartIndicatorManager {
    /**
     * Create new indicator instance
     * @param indicatorName indicator name
     */
    Indicator createIndicator(String indicatorName);

    /**
     * Add previous created indicator instance to model
     * @param indicator indicator to be added
     */
    void addIndicator(Indicator indicator);

    List<Indicator> getStorableIndicators();
}
