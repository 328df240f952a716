/*
 * Builds FRED charts for printing. The parent builder is asked for only the X and Y axis extra
 * components. Every chart it returns then gets the same fixed painting settings: a white
 * background, a black line plot, a grid in the default grid colour, and no crosshair. The class is
 * abstract, so a concrete subclass must be used.
 */
package com.fenvetro.toschart.fred.ui.chart.printing;

import com.fenvetro.toschart.crosshair.api.CrossType;
import com.fenvetro.toschart.fred.ui.chart.FredChart;
import com.fenvetro.toschart.fred.ui.chart.FredChartBuilder;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartPaintingSettings;
import com.fenvetro.toschart.fred.ui.chart.model.FredChartPaintingSettingsBuilder;
import com.fenvetro.toschart.fred.ui.laf.FredPaletteUtils;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;

import java.awt.Color;
import java.util.EnumSet;

/**
 * Creates new chart each time with the same settings
 *
 */
public abstract class PrintableFredChartBuilder extends FredChartBuilder {
    /**
     * The same settings instance is given to every chart built here, so printed charts look alike
     * whatever the on-screen chart uses.
     */
    private static final FredChartPaintingSettings PRINTING_SETTINGS =
        new FredChartPaintingSettingsBuilder()
            .withBackgroundColor(new ChartColor(Color.WHITE))
            .withChartType(ChartHlocStyle.LINE)
            .withCrossType(CrossType.NO_CROSS)
            .withShowGrid(true)
            .withGridColor(FredPaletteUtils.DEFAULT_GRID)
            .withPlotColor(new ChartColor(Color.BLACK))
            .build();

    protected PrintableFredChartBuilder(final FredLookAndFeel fredLaf) {
        super(fredLaf, EnumSet.of(
                          FredChartExtraComponent.X_AXIS, FredChartExtraComponent.Y_AXIS));
    }

    @Override
    public FredChart buildChart() {
        final FredChart chart = super.buildChart();
        // This runs after super.buildChart, so these settings replace any the parent builder
        // applied.
        chart.getPaintingModel().setPaintingSettings(PRINTING_SETTINGS);
        return chart;
    }
}
