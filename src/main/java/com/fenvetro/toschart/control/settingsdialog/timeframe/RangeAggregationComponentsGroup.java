/*
 * Components group for price-range aggregation. The constructor takes the chart range combo, price
 * range combo and slider from a PriceTimeFrameSettingsControl and labels the price combo. This
 * fills the base fields that the inherited getters later wrap. storeTo reads the control's current
 * chart range and price range pair and replaces the settings' price aggregation with a new object
 * built from them. restoreFrom maps the stored tick count back into a PriceRange and pushes it,
 * with the stored time period, into the control.
 */
package com.fenvetro.toschart.control.settingsdialog.timeframe;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.central.rangebars.PriceRange;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.PriceRangeAggregationSettings;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.timeframe.PriceTimeFrameSettingsControl;
import com.fenvetro.util.Pair;

import javax.swing.JLabel;

/**
 * Range time aggregation components group. Top group consists of Chart Range and Price range.
 */
class RangeAggregationComponentsGroup extends AggregationComponentsGroup<PriceRange> {

    /**
     * initComponents must follow construction because the base step sets tooltips on
     * aggregationPeriodCombo and aggregationPeriodSlider, which the constructor assigns.
     */
    static RangeAggregationComponentsGroup createRangeComponentsGroup(ComponentFactoryOwner factoryOwner) {
        RangeAggregationComponentsGroup group = new RangeAggregationComponentsGroup(factoryOwner);
        group.initComponents();
        return group;
    }

    /**
     * Protected so the extended range group can build on it.
     */
    protected RangeAggregationComponentsGroup(ComponentFactoryOwner factoryOwner) {
        timeFrameSettingsControl = PriceTimeFrameSettingsControl.createPriceRangeControl(factoryOwner);
        chartRangeCombo = timeFrameSettingsControl.getRangeCombo();
        aggregationPeriodLabel = new JLabel(SettingInfo.CHART_PRICE_RANGE.getTitle());
        aggregationPeriodCombo = timeFrameSettingsControl.getAggregationPeriodCombo();
        aggregationPeriodSlider = timeFrameSettingsControl.getAggregationPeriodSlider();
    }

    // ------ aggregation settings store and restore methods

    @Override
    public void storeTo(ChartAggregationSettings aggregationSettings) {
        Pair<ChartRange, PriceRange> timeFrame = timeFrameSettingsControl.getTimeFrame();
        PriceRangeAggregationSettings newRangeSettings =
                PriceRangeAggregationSettings.create(timeFrame.getFirst(), timeFrame.getSecond().value());
        aggregationSettings.setPriceAggregationSettings(newRangeSettings);
    }

    @Override
    public void restoreFrom(ChartAggregationSettings aggregationSettings) {
        // The base implementation shown here does nothing.
        super.restoreFrom(aggregationSettings);

        // restore price range params
        PriceRangeAggregationSettings priceSettings = aggregationSettings.getPriceAggregationSettings();
        // Converts the stored tick count back into a PriceRange object for the control.
        PriceRange selectedRange = PriceRange.getPredefinedOrCreateByValue(priceSettings.getPriceRangeTicks());
        timeFrameSettingsControl.setTimeFrame(priceSettings.getTimePeriod(), selectedRange);
    }
}
