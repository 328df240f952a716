package com.fenvetro.toschart.control.settingsdialog.timeframe;

import com.fenvetro.toschart.model.ChartAggregationSettings;

/**
 * Interface, that is used for saving a restoring different time aggregation settings in dialog's subcontent.
 */
public interface AggregationSettingsStorable {

    /**
     * Store content into the aggregation settings object
     * @param aggregationSettings settings object, where we need to store needed values
     */
    void storeTo(ChartAggregationSettings aggregationSettings);

    /**
     * Restore content from the aggregation settings object.
     * @param aggregationSettings settings object, from which we need to restore needed values
     */
    void restoreFrom(ChartAggregationSettings aggregationSettings);
}
