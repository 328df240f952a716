package com.fenvetro.toschart.example;

import com.fenvetro.toschart.fred.ui.chart.DefaultFredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.laf.DefaultFredPaletteLafCreator;
import com.fenvetro.toschart.fred.ui.laf.DefaultFredPanelLaf;
import com.fenvetro.toschart.laf.DefaultSubgraphBorderLaf;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import javax.swing.UIManager;

/**
 * Puts the FRED chart's and catalogue's look and feel together from the library's own parts: the main chart's axes,
 * fonts, crosshair, zooming, data box and borders, the FRED palette and the FRED panel's theme.
 */
public final class ExampleFredLookAndFeel {
    private ExampleFredLookAndFeel() {
    }

    public static FredLookAndFeel create(ChartLookAndFeel laf) {
        return new DefaultFredLookAndFeel(laf.getXAxisLookAndFeel(), laf.getYAxisLookAndFeel(),
                laf.getZoomingLookAndFeel(), laf.getCrosshairLookAndFeel(), DefaultFredPaletteLafCreator.create(),
                new DefaultFredPanelLaf(UIManager.getDefaults()), laf.getFontLookAndFeel(), laf.getFontSizeConverter(),
                laf.getComponentFactory(), laf.getBorderFactory(), laf.getBackgroundLookAndFeel(),
                laf.getFractionalPipsLookAndFeel(), laf.getDataBoxLookAndFeel(), new DefaultSubgraphBorderLaf());
    }
}
