package com.fenvetro.toschart.earnings.fitallchart.laf;

import com.fenvetro.toschart.crosshair.laf.CrosshairLafOwner;
import com.fenvetro.toschart.laf.ComponentFactoryOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.laf.HighlightSubgraphLafOwner;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;

import java.awt.Color;

/**
 * Contains FitAll chart specific styling parameters.
 */
public interface FitAllChartLookAndFeel extends CrosshairLafOwner, PaletteLafOwner, ComponentFactoryOwner,
    HighlightSubgraphLafOwner, FontSizeConverterOwner, YAxisLafOwner {

    /**
     * The background color for time and quarter labels.
     */
    Color getTimeAndQuarterBgColor();

    /**
     * The foreground color for time and quarter labels.
     */
    Color getTimeAndQuarterFgColor();

    /**
     * The background color for HLOC bubbles.
     */
    Color getHlocBubbleBackgroundColor();
}
