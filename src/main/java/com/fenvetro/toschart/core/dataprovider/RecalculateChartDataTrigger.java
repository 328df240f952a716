/*
 * Callback for requesting a chart data recalculation; NO_RECALCULATE is a shared instance that
 * ignores the request.
 */
package com.fenvetro.toschart.core.dataprovider;

public interface RecalculateChartDataTrigger {

    RecalculateChartDataTrigger NO_RECALCULATE = new RecalculateChartDataTrigger() {

        @Override
        public void recalculate() {
            // Do nothing
        }
    };

    void recalculate();
}
