/*
 * Provides the crosshair's visibility and colour from the FRED painting settings. It reads the
 * settings once at construction and again whenever they change, caching the results in fields so
 * that the getters only return stored values.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.crosshair.api.CrosshairBehaviour;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartPaintingSettings;
import com.fenvetro.toschart.fred.ui.chart.model.FredPaintingSettingsProvider;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;

import java.awt.Color;

class FredCrosshairBehaviour implements CrosshairBehaviour {
    /**
     * Kept to resolve the palette colour each time the settings change.
     */
    private final PaletteLafOwner lafOwner;
    private boolean showVertical;
    private boolean showHorizontal;
    private Color cursorColor;

    public FredCrosshairBehaviour(FredPaintingSettingsProvider settingsProvider, PaletteLafOwner lafOwner) {
        this.lafOwner = lafOwner;
        updateSettings(settingsProvider.getPaintingSettings());
        settingsProvider.addPaintingSettingsListener(this::updateSettings);
    }

    @Override
    public boolean isVerticalVisible() {
        return showVertical;
    }

    @Override
    public boolean isHorizontalVisible() {
        return showHorizontal;
    }

    @Override
    public Color getColor(Color defaultColor) {
        // The default colour is ignored; the colour comes from the palette entry chosen in the
        // settings.
        return cursorColor;
    }

    private void updateSettings(FredChartPaintingSettings paintingSettings) {
        CrossType crossType = paintingSettings.getCrossType();
        // FULL_CROSS turns on both lines; any other cross type turns on neither.
        showHorizontal = crossType == CrossType.CROSS_HORIZONTAL || crossType == CrossType.FULL_CROSS;
        showVertical = crossType == CrossType.CROSS_VERTICAL || crossType == CrossType.FULL_CROSS;
        PaletteLookAndFeel laf = lafOwner.getPaletteLookAndFeel();
        // The colour is resolved against the current palette and cached until the next settings
        // update.
        cursorColor = paintingSettings.getCrossColor().getColor(laf);
    }
}
