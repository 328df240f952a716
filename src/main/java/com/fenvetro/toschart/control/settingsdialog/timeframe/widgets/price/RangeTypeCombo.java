/*
 * Combo for choosing the range type of price aggregation. It offers RangeType.UI_VALUES in that
 * collection's order and copies the choice to and from the price aggregation settings.
 */
package com.fenvetro.toschart.control.settingsdialog.timeframe.widgets.price;

import com.fenvetro.toschart.central.rangebars.RangeType;
import com.fenvetro.toschart.control.settingsdialog.timeframe.AggregationSettingsStorable;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.widgets.SettingInfo;

import javax.swing.JComboBox;

public class RangeTypeCombo extends JComboBox<RangeType> implements AggregationSettingsStorable {

    /**
     * Zero-length array passed to toArray only to fix the element type; toArray allocates an array
     * of the right size itself.
     */
    private static final RangeType[] EMPTY_ARRAY = new RangeType[0];

    public RangeTypeCombo() {
        super(RangeType.UI_VALUES.toArray(EMPTY_ARRAY));
        final String tooltip = SettingInfo.RANGE_TYPE.getTooltip();
        // The tooltip is applied only when SettingInfo supplies one; otherwise the combo keeps
        // having no tooltip.
        if (null != tooltip) {
            this.setToolTipText(tooltip);
        }
    }

    @Override
    public void restoreFrom(ChartAggregationSettings aggregationSettings) {
        this.setSelectedItem(aggregationSettings.getPriceAggregationSettings().getRangeType());
    }

    @Override
    public void storeTo(ChartAggregationSettings aggregationSettings) {
        aggregationSettings.getPriceAggregationSettings().setRangeType((RangeType) getSelectedItem());
    }

}
