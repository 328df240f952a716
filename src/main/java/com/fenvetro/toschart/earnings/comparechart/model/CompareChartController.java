/*
 * Interface that receives the external data model and the display settings.
 */
package com.fenvetro.toschart.earnings.comparechart.model;

public interface CompareChartController {
    void setDataModel(EccExternalModel dataModel);
    void setSettings(EccSettings settings);
}
