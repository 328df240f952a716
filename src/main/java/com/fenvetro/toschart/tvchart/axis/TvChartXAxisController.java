/*
 * Keeps the X axis scale line colour in step with the grid colour chosen in the chart's appearance
 * settings. The colour is applied once at construction and again from a listener on every later
 * settings change. Each time, the setting is resolved against the palette look-and-feel.
 */
package com.fenvetro.toschart.tvchart.axis;

import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.tvchart.laf.TvChartLaf;
import com.fenvetro.toschart.tvchart.models.TvChartAppearanceSettings;
import com.fenvetro.toschart.tvchart.models.TvChartModel;
import com.fenvetro.toschart.xaxis.XAxisController;
import com.fenvetro.toschart.xaxis.api.XAxisCalculator;

import java.awt.Color;

/**
 * Color of x axis grid lines depends on appearance settings, so we need to add listener on change to
 * change it if needed.
 */

public class TvChartXAxisController extends XAxisController<String> {

    public TvChartXAxisController(VisibleChartData chartData, MutableXAxisConverter converter,
            TimeAxisConverter timeAxisConverter, TimeFormatter formatter, XAxisCalculator<String> calculator,
            TvChartLaf laf, TvChartModel model) {
        super(chartData, converter, timeAxisConverter, formatter, calculator, laf);

        // Applies the current settings immediately, so the colour is correct before any change
        // event arrives.
        updateGridColorSetting(model.getAppearanceSettings(), laf);
        // The listener captures laf, so later changes resolve against the same palette given at
        // construction.
        model.addAppearanceSettingsListener(settings -> this.updateGridColorSetting(settings, laf));
    }

    private void updateGridColorSetting(TvChartAppearanceSettings settings, TvChartLaf laf) {
        getMutableModel().setScaleLineColor(chooseGridColor(settings, laf));
    }

    private static Color chooseGridColor(TvChartAppearanceSettings settings, TvChartLaf laf) {
        return settings.getGridColor().getColor(laf.getPaletteLookAndFeel());
    }
}
