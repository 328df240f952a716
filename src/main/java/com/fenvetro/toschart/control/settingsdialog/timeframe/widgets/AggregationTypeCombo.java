/*
 * Lets the settings dialog pick a chart aggregation type from an allowed set. The initial choice
 * is read from the settings branch that matches the chart mode given at construction. The choice
 * is written back as the common aggregation type. restoreFrom and storeTo form the
 * AggregationSettingsStorable round trip, and setAggregationTypes can swap the list later.
 */
package com.fenvetro.toschart.control.settingsdialog.timeframe.widgets;

import com.fenvetro.toschart.control.settingsdialog.timeframe.AggregationSettingsStorable;
import com.fenvetro.toschart.core.ChartModeName;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.widgets.SettingInfo;

import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class AggregationTypeCombo extends JComboBox<ChartAggregationType> implements AggregationSettingsStorable {

    private final ChartModeName chartModeName;

    /**
     * With one or zero allowed types the combo is disabled because there is nothing to choose, so
     * a single-type list shows its only type, greyed out.
     */
    public AggregationTypeCombo(ChartModeName chartModeName, Collection<ChartAggregationType> allowedTypes) {
        this.chartModeName = chartModeName;
        this.setToolTipText(SettingInfo.CHART_AGGREGATIION_TYPE.getTooltip());
        this.setAggregationTypes(allowedTypes);
        boolean hasManyAllowedTypes = allowedTypes.size() > 1;
        this.setEnabled(hasManyAllowedTypes);
    }

    /**
     * Replaces the whole model, so a non-empty list starts with its first type selected and any
     * earlier selection is lost; the enabled state set in the constructor is not recomputed here.
     */
    public void setAggregationTypes(Collection<ChartAggregationType> aggregationTypes) {
        ChartAggregationType[] chartAggregationTypes = aggregationTypes.toArray(new ChartAggregationType[aggregationTypes.size()]);
        setModel(new DefaultComboBoxModel<>(chartAggregationTypes));
    }

    public ChartAggregationType getSelectedType() {
        return (ChartAggregationType) getSelectedItem();
    }

    @Override
    public void restoreFrom(ChartAggregationSettings aggregationSettings) {
        ChartAggregationType selectedType;
        switch (chartModeName) {
            case REGULAR:
                selectedType = aggregationSettings.getSelectedCommonAggType();
                break;

            case SEASONALITY:
                selectedType = aggregationSettings.getSeasonalitySettings().getType();
                break;

            case MONKEY_BARS:
            case MONKEY_BARS_EXPANDED:
                selectedType = aggregationSettings.getMonkeyChartsAggSettings().getType();
                break;

            default:
                throw new UnsupportedOperationException("Restoring aggregation type for chart mode " + chartModeName + " is not supported");
        }
        // Because this combo is not editable, a type missing from the current list leaves the
        // selection unchanged.
        this.setSelectedItem(selectedType);
    }

    @Override
    public void storeTo(ChartAggregationSettings aggregationSettings) {
        aggregationSettings.setSelectedCommonAggType(this.getSelectedType());
    }

}
