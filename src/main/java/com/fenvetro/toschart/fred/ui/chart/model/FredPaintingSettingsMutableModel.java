/*
 * Adds a setter to the read-and-listen painting settings interface.
 */
package com.fenvetro.toschart.fred.ui.chart.model;

public interface FredPaintingSettingsMutableModel extends FredPaintingSettingsProvider {
    void setPaintingSettings(FredChartPaintingSettings settings);
}
