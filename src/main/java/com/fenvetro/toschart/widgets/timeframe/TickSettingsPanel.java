/*
 * Panel for tick aggregation settings: it seeds a tick TimeFrameSettingsControl with the initial
 * tick range and period, lays out the range combo, aggregation period combo and slider in two
 * columns, and turns the control's current pair back into aggregation settings on request. Changes
 * in the control are passed to the listener given to the constructor.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class TickSettingsPanel extends JPanel {
    private final TimeFrameSettingsControl<ChartAggregationPeriod> timeFrameControl;

    public TickSettingsPanel(ChartLookAndFeel laf, ChartAggregationSettings initialState, Runnable settingsChangeListener) {
        super(new BorderLayout());
        timeFrameControl = TimeFrameSettingsControl.createTickControl(laf);
        TimeFrameAggregationSettings tickAggregationSettings = initialState.getTickAggregationSettings();
        ChartAggregationPeriod aggregationPeriod = tickAggregationSettings.getAggregationPeriod();
        ChartRange timePeriod = tickAggregationSettings.getTimePeriod();
        timeFrameControl.setTimeFrame(timePeriod, aggregationPeriod);

        add(createContainer(laf), BorderLayout.CENTER);
        // Registered after both the initial setTimeFrame call and the layout are done.
        timeFrameControl.addSettingsChangeListener(settingsChangeListener);
    }

    private JPanel createContainer(ChartLookAndFeel laf) {
        TimeFrameTwoColumnsLayoutBuilder panel = new TimeFrameTwoColumnsLayoutBuilder(laf);
        panel.addRow(StringConstants.TIME_INTERVAL_LABEL, timeFrameControl.getRangeCombo());
        panel.addRow(StringConstants.AGGREGATION_PERIOD_LABEL, timeFrameControl.getAggregationPeriodCombo());
        panel.addRow(timeFrameControl.getAggregationPeriodSlider());
        return panel.build();
    }

    public TimeFrameAggregationSettings getSettings() {
        Pair<ChartRange, ChartAggregationPeriod> tickSession = timeFrameControl.getTimeFrame();
        // The first element of the pair is the range and the second the tick aggregation period,
        // the same order setTimeFrame took them in.
        return TimeFrameAggregationSettings.createTickOrTimeAggregation(
                tickSession.getFirst(), tickSession.getSecond());
    }
}
