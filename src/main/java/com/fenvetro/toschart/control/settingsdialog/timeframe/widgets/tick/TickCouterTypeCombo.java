/*
 * Combo offering every TickCounterType constant and mirroring the counter type in the aggregation
 * settings: restoreFrom selects the stored type and storeTo writes back the selected one.
 */
package com.fenvetro.toschart.control.settingsdialog.timeframe.widgets.tick;

import com.fenvetro.toschart.control.settingsdialog.timeframe.AggregationSettingsStorable;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterType;
import com.fenvetro.toschart.model.ChartAggregationSettings;

import javax.swing.JComboBox;

public class TickCouterTypeCombo extends JComboBox<TickCounterType> implements AggregationSettingsStorable {

    public TickCouterTypeCombo() {
        super(TickCounterType.values());
    }

    @Override
    public void restoreFrom(ChartAggregationSettings aggregationSettings) {
        this.setSelectedItem(aggregationSettings.getCounterType());
    }

    @Override
    public void storeTo(ChartAggregationSettings aggregationSettings) {
        // Reading the model directly gives the same item as getSelectedItem, which JComboBox
        // delegates to its model.
        aggregationSettings.setCounterType(((TickCounterType) this.getModel().getSelectedItem()));
    }
}
