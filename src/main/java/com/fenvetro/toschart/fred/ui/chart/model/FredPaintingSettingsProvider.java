/*
 * Read access to the current painting settings, plus registration of listeners for them.
 */
package com.fenvetro.toschart.fred.ui.chart.model;

import com.fenvetro.toschart.core.ModelListener;

public interface FredPaintingSettingsProvider {
    FredChartPaintingSettings getPaintingSettings();

    void addPaintingSettingsListener(ModelListener<FredChartPaintingSettings> listener);
}
