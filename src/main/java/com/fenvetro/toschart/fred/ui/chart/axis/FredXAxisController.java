/*
 * Sets up the FRED chart's x axis and keeps its scale-line color in step with the grid color in
 * the painting settings. The color is applied once at construction and again on every settings
 * event, by writing it into the controller's mutable model.
 */
package com.fenvetro.toschart.fred.ui.chart.axis;

import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartPaintingSettings;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsProvider;
import com.fenvetro.toschart.xaxis.XAxisController;
import com.fenvetro.toschart.xaxis.api.XAxisCalculator;

import java.awt.Color;

public class FredXAxisController extends XAxisController<String> {
    public FredXAxisController(VisibleChartData chartData, MutableXAxisConverter converter,
        TimeAxisConverter timeAxisConverter, TimeFormatter formatter, XAxisCalculator<String> calculator,
        FredLookAndFeel laf, FredPaintingSettingsProvider settingsProvider) {
        super(chartData, converter, timeAxisConverter, formatter, calculator, laf);
        // Applied immediately so the first paint already uses the configured grid color, not a
        // default.
        updateGridColorSetting(settingsProvider.getPaintingSettings(), laf);
        // The listener captures the look and feel passed in, so later updates resolve colors
        // against that same palette.
        settingsProvider.addPaintingSettingsListener(settings -> updateGridColorSetting(settings, laf));
    }

    private void updateGridColorSetting(FredChartPaintingSettings settings, FredLookAndFeel laf) {
        getMutableModel().setScaleLineColor(chooseGridColor(settings, laf));
    }

    private static Color chooseGridColor(FredChartPaintingSettings settings, FredLookAndFeel laf) {
        // The setting is resolved through the palette look and feel, so the same grid setting can
        // give different colors under different palettes.
        return settings.getGridColor().getColor(laf.getPaletteLookAndFeel());
    }
}
