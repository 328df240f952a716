/*
 * Combo offering every TickCounterAlignment constant in declaration order. It moves the selected
 * alignment between itself and the counter alignment of the aggregation settings.
 */
package com.fenvetro.toschart.control.settingsdialog.timeframe.widgets.tick;

import com.fenvetro.toschart.control.settingsdialog.timeframe.AggregationSettingsStorable;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterAlignment;
import com.fenvetro.toschart.model.ChartAggregationSettings;

import javax.swing.JComboBox;

public class TickCounterLocationCombo extends JComboBox<TickCounterAlignment> implements AggregationSettingsStorable {

    public TickCounterLocationCombo() {
        super(TickCounterAlignment.values());
    }

    @Override
    public void restoreFrom(ChartAggregationSettings aggregationSettings) {
        // An alignment that is not in the list leaves the current selection as it was, because the
        // combo is not editable.
        this.setSelectedItem(aggregationSettings.getCounterAlignment());
    }

    @Override
    public void storeTo(ChartAggregationSettings aggregationSettings) {
        aggregationSettings.setCounterAlignment(((TickCounterAlignment) this.getSelectedItem()));
    }

}
