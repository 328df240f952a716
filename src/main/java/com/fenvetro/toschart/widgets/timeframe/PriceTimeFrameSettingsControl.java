/*
 * Price-range variant of TimeFrameSettingsControl, offering every predefined chart range, a range
 * aggregation combo and a price slider; the private constructor leaves the static factory as the
 * only way to build it.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.toschart.central.rangebars.PriceRange;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.widgets.timeframe.aggregationperiodcombo.RangeAggregationPeriodCombo;
import com.fenvetro.toschart.widgets.timeframe.aggregationperiodslider.PriceSlider;

public class PriceTimeFrameSettingsControl extends TimeFrameSettingsControl<PriceRange> {

    private PriceTimeFrameSettingsControl(ComponentFactoryOwner laf) {
        super(ChartRangeCombo.create(ChartRangeHelper.getAllPredefinedRanges()),
                new RangeAggregationPeriodCombo(laf), true, new PriceSlider());
    }

    /**
     * Returned as the generic base type, which is what PriceRangeSettingsPanel stores.
     */
    public static TimeFrameSettingsControl<PriceRange> createPriceRangeControl(ComponentFactoryOwner laf) {
        return new PriceTimeFrameSettingsControl(laf);
    }
}
