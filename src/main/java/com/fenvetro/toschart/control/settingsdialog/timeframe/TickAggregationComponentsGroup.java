/*
 * Builds the tick-aggregation controls of the settings dialog from one tick
 * TimeFrameSettingsControl and copies its range and aggregation pair to and from the tick slot of
 * ChartAggregationSettings. The constructor fills the inherited combo, slider and label fields.
 * The static factory then calls initComponents, and storeTo and restoreFrom move state between the
 * control and the settings.
 */
package com.fenvetro.toschart.control.settingsdialog.timeframe;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.fenvetro.toschart.widgets.timeframe.TimeFrameSettingsControl;
import com.fenvetro.util.Pair;

import javax.swing.JLabel;

/**
 * Is responsible for switching visibility,
 * storing and updating state of fields responsible for tick aggregation settings.
 */
class TickAggregationComponentsGroup extends AggregationComponentsGroup<ChartAggregationPeriod> {

    /**
     * Creates and initializes an instance of {@link TickAggregationComponentsGroup}.
     *
     * @param factoryOwner components factory provider
     * @return new instance of {@link TickAggregationComponentsGroup}.
     */
    public static TickAggregationComponentsGroup createTickComponentsGroup(
        ComponentFactoryOwner factoryOwner
    ) {
        TickAggregationComponentsGroup componentsGroup = new TickAggregationComponentsGroup(factoryOwner);
        // initComponents runs only after the constructor has assigned every inherited component
        // field, and this factory enforces that order.
        componentsGroup.initComponents();
        return componentsGroup;
    }

    protected TickAggregationComponentsGroup(
        ComponentFactoryOwner factoryOwner
    ) {
        // The range combo, aggregation combo and slider all come from this one control, so the
        // inherited fields and getTimeFrame describe the same widgets.
        timeFrameSettingsControl = TimeFrameSettingsControl.createTickControl(factoryOwner);
        chartRangeCombo = timeFrameSettingsControl.getRangeCombo();
        aggregationPeriodCombo = timeFrameSettingsControl.getAggregationPeriodCombo();
        aggregationPeriodSlider = timeFrameSettingsControl.getAggregationPeriodSlider();
        aggregationPeriodLabel = new JLabel(SettingInfo.CHART_AGGREGATION_PERIOD.getTitle());
    }

    @Override
    public void storeTo(final ChartAggregationSettings aggregationSettings) {
        // The pair holds the selected range first and the aggregation period second. A new
        // settings object replaces the tick settings, and no other slot is written.
        Pair<ChartRange, ChartAggregationPeriod> timeFrame = timeFrameSettingsControl.getTimeFrame();
        TimeFrameAggregationSettings newTimeSettings = TimeFrameAggregationSettings.
            createTickOrTimeAggregation(timeFrame.getFirst(), timeFrame.getSecond());

        aggregationSettings.setTickAggregationSettings(newTimeSettings);
    }

    @Override
    public void restoreFrom(final ChartAggregationSettings aggregationSettings) {
        // Base state is restored first, then the control is set to the stored tick range and
        // aggregation.
        super.restoreFrom(aggregationSettings);
        TimeFrameAggregationSettings tickSettings = aggregationSettings.getTickAggregationSettings();
        timeFrameSettingsControl.setTimeFrame(tickSettings.getTimePeriod(), tickSettings.getAggregationPeriod());
    }
}
