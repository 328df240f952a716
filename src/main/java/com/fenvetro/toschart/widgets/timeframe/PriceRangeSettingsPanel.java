/*
 * Panel for price-range aggregation settings: it seeds a price TimeFrameSettingsControl from the
 * initial state, lays out its range combo, price-range combo and slider in two columns, and
 * rebuilds settings from the control's chosen pair. The range type is not editable here; it is
 * copied from the initial state and reapplied on every getSettings call.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.toschart.central.rangebars.PriceRange;
import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.PriceRangeAggregationSettings;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class PriceRangeSettingsPanel extends JPanel {

    private final TimeFrameSettingsControl<PriceRange> timeFrameControl;
    /**
     * Captured once at construction; getSettings sets it on each new result so it carries over
     * unchanged.
     */
    private final RangeType rangeType;

    public PriceRangeSettingsPanel(ChartLookAndFeel laf, ChartAggregationSettings initialState, Runnable changeListener) {
        super(new BorderLayout());
        rangeType = initialState.getPriceAggregationSettings().getRangeType();
        timeFrameControl = PriceTimeFrameSettingsControl.createPriceRangeControl(laf);
        PriceRangeAggregationSettings priceRangeAggregationSettings = initialState.getPriceAggregationSettings();
        // The stored tick count becomes a PriceRange; getSettings turns it back into ticks through
        // value().
        PriceRange priceRange = PriceRange.getPredefinedOrCreateByValue(priceRangeAggregationSettings.getPriceRangeTicks());
        ChartRange timePeriod = priceRangeAggregationSettings.getTimePeriod();
        timeFrameControl.setTimeFrame(timePeriod, priceRange);

        // The change listener is added only after the control has been given its initial time
        // frame.
        timeFrameControl.addSettingsChangeListener(changeListener);
        add(createContainer(laf), BorderLayout.CENTER);
    }

    private JPanel createContainer(ChartLookAndFeel laf) {
        TimeFrameTwoColumnsLayoutBuilder panel = new TimeFrameTwoColumnsLayoutBuilder(laf);
        panel.addRow(StringConstants.TIME_INTERVAL_LABEL, timeFrameControl.getRangeCombo());
        panel.addRow(StringConstants.PRICE_RANGE_LABEL, timeFrameControl.getAggregationPeriodCombo());
        panel.addRow(timeFrameControl.getAggregationPeriodSlider());
        return panel.build();
    }

    public PriceRangeAggregationSettings getSettings() {
        Pair<ChartRange, PriceRange> priceRangeChartRangePair = timeFrameControl.getTimeFrame();
        PriceRangeAggregationSettings priceRangeAggregationSettings = PriceRangeAggregationSettings.create(
                priceRangeChartRangePair.getFirst(), priceRangeChartRangePair.getSecond().value());
        priceRangeAggregationSettings.setRangeType(rangeType);
        return  priceRangeAggregationSettings;
    }
}
