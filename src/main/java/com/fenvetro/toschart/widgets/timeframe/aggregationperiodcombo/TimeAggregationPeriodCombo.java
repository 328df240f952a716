/*
 * Combo for intraday time periods. A single TIME validator, bounded from one minute to the
 * intraday maximum, is shared by a popup document filter and a TimePeriodsEditor, so any bound
 * change reaches both.
 */
package com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.widgets.validation.ComboPopupDocumentFilter;

public class TimeAggregationPeriodCombo extends AggregationPeriodCombo<ChartAggregationPeriod> {
    private final ChartAggregationValidator timeFilter = new ChartAggregationValidator(ChartAggregationType.TIME);

    public TimeAggregationPeriodCombo(ComponentFactoryOwner factoryOwner) {
        timeFilter.setMin(ChartAggregationPeriod.MIN1);
        // The same validator instance feeds both the popup filter and the editor below.
        timeFilter.setMax(ChartRangeHelper.MAX_INTRADAY_PERIOD);

        ComboPopupDocumentFilter<ChartAggregationPeriod, ChartAggregationPeriod> rangeFilter =
                new ComboPopupDocumentFilter<>(this, timeFilter, factoryOwner);
        setEditor(new TimePeriodsEditor(this, timeFilter, rangeFilter));
    }

    /**
     * Changes the lower bound on the shared validator. The editor holds that same instance, so its
     * checks use the new bound.
     */
    public void setMin(ChartAggregationPeriod min) {
        timeFilter.setMin(min);
    }
}
