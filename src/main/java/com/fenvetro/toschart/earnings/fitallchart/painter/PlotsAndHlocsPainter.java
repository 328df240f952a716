/*
 * Paints each indicator's HLOC models and line plots. The background pass draws all of them, the
 * foreground pass redraws only those the crosshair is over, and a static method feeds the same
 * models into a Y-axis data accumulator. All three walk the indicators in iteration order, skip
 * any indicator with neither plots nor HLOCs, and handle HLOCs before plots. As a result, within
 * one indicator, lines are drawn over the HLOCs. Painters are shared static instances: one line
 * painter serves every plot, and HLOC painters are looked up by each model's style type.
 */
package com.fenvetro.toschart.earnings.fitallchart.painter;

import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;
import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicator;
import com.fenvetro.toschart.earnings.fitallchart.laf.FitAllChartLookAndFeel;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.RegularPlotModel;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.regular.painter.hloc.HlocPaintersByType;
import com.fenvetro.toschart.regular.painter.hloc.RegularHlocPainter;
import com.fenvetro.toschart.thinkscript.painter.plot.SimpleLinePainter;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.geom.Point2D;
import java.util.Map;

public class PlotsAndHlocsPainter implements BackgroundPainter<FitAllChartLookAndFeel>,
        ForegroundPainter<FitAllChartLookAndFeel>
{
    /**
     * A single line painter shared by all plots in every instance, built with the palette color
     * converter so that ChartColor values resolve through the look-and-feel palette.
     */
    private static final SimpleLinePainter<ChartColor, FitAllChartLookAndFeel,
            PlotPaintingSettings<ChartColor>,
            PlotModel<ChartColor, PlotPaintingSettings<ChartColor>>> LINE_PAINTER =
            new SimpleLinePainter<>(PaletteColorConverter.converter());

    /**
     * Maps each HLOC style to its painter; every HLOC model is routed by its getType() value.
     */
    private static final Map<ChartHlocStyle, RegularHlocPainter<ChartColor, FitAllChartLookAndFeel>> HLOC_PAINTERS =
            HlocPaintersByType.create(PaletteColorConverter.converter());

    /**
     * Iterated afresh on each paint call, so the painter follows whatever the iterable yields at
     * that time.
     */
    private final Iterable<FitAllChartIndicator> indicators;
    private final ConvertersAndFormatters converters;

    public PlotsAndHlocsPainter(Iterable<FitAllChartIndicator> indicators, ConvertersAndFormatters converters) {
        this.indicators = indicators;
        this.converters = converters;
    }

    /**
     * The X converter is shared, while the Y converter and formatter are fetched per indicator,
     * since each indicator can have its own vertical scale.
     */
    @Override
    public void paint(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics,
                      VisibleChartData visibleData) {
        XAxisConverter xConverter = converters.getXConverter();
        for (FitAllChartIndicator indicator : indicators) {
            // Indicators with nothing to draw are skipped before their converters are requested.
            if (indicator.getPlots().isEmpty() && indicator.getHlocs().isEmpty()) {
                continue;
            }
            YAxisConverter yConverter = converters.getYConverter(indicator);
            ChartFormatter yFormatter = converters.getYFormatter(indicator);

            // HLOCs are painted first so that the plot lines that follow land on top of them.
            for (RegularHlocModel<ChartColor> hlocModel : indicator.getHlocs()) {
                RegularHlocPainter<ChartColor, FitAllChartLookAndFeel> painter =
                        HLOC_PAINTERS.get(hlocModel.getType());
                painter.paintBackground(chartGraphics, hlocModel, visibleData, xConverter, yConverter, yFormatter);
            }

            for (RegularPlotModel<ChartColor, PlotPaintingSettings<ChartColor>> plot : indicator.getPlots()) {
                LINE_PAINTER.paintBackground(chartGraphics, plot, visibleData, xConverter, yConverter, yFormatter);
            }

        }
    }

    /**
     * Only elements the painter reports as under the crosshair get their foreground drawn; when
     * several overlap the point, each of them is painted.
     */
    @Override
    public void paint(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics,
                      VisibleChartData visibleData, CrosshairPoint crosshairPoint) {
        // Nothing is highlighted while the crosshair is outside this subgraph.
        if (crosshairPoint.getLocation() != CrosshairPoint.Location.IN_CURRENT_SUBGRAPH) {
            return;
        }
        Point2D point = crosshairPoint.toPoint();
        XAxisConverter xConverter = converters.getXConverter();
        // The look and feel is read once and passed to every hit test in the loop.
        FitAllChartLookAndFeel laf = chartGraphics.getLookAndFeel();
        for (FitAllChartIndicator indicator : indicators) {
            if (indicator.getPlots().isEmpty() && indicator.getHlocs().isEmpty()) {
                continue;
            }
            YAxisConverter yConverter = converters.getYConverter(indicator);
            ChartFormatter yFormatter = converters.getYFormatter(indicator);

            for (RegularHlocModel<ChartColor> hlocModel : indicator.getHlocs()) {
                RegularHlocPainter<ChartColor, FitAllChartLookAndFeel> painter =
                        HLOC_PAINTERS.get(hlocModel.getType());
                if (painter.isMouseOver(point, hlocModel, visibleData, xConverter, yConverter, yFormatter, laf)) {
                    painter.paintForeground(chartGraphics, hlocModel, visibleData, xConverter, yConverter, yFormatter,
                                            point);
                }
            }

            for (RegularPlotModel<ChartColor, PlotPaintingSettings<ChartColor>> plot : indicator.getPlots()) {
                if (LINE_PAINTER.isMouseOver(point, plot, visibleData, xConverter, yConverter, yFormatter, laf)) {
                    LINE_PAINTER.paintForeground(chartGraphics, plot, visibleData, xConverter, yConverter, yFormatter,
                                                 point);
                }
            }
        }
    }

    /**
     * Static, because it needs no instance state: it takes the indicators and a time converter
     * directly and lets each painter add its visible values, so the Y-axis range can account for
     * the same models that get painted.
     */
    public static void fillYDataAccumulator(YDataAccumulator accumulator, Iterable<FitAllChartIndicator> indicators,
                                            VisibleChartData visibleData, TimeAxisConverter timeConverter,
                                            FitAllChartLookAndFeel laf) {
        for (FitAllChartIndicator indicator : indicators) {
            if (indicator.getPlots().isEmpty() && indicator.getHlocs().isEmpty()) {
                continue;
            }

            // Uses the same empty-indicator skip and HLOC-then-plot order as the paint methods.
            for (RegularHlocModel<ChartColor> hlocModel : indicator.getHlocs()) {
                RegularHlocPainter<ChartColor, FitAllChartLookAndFeel> painter =
                        HLOC_PAINTERS.get(hlocModel.getType());
                painter.fillYDataAccumulator(accumulator, hlocModel, visibleData, timeConverter, laf);
            }

            for (RegularPlotModel<ChartColor, PlotPaintingSettings<ChartColor>> plot : indicator.getPlots()) {
                LINE_PAINTER.fillYDataAccumulator(accumulator, plot, visibleData, timeConverter, laf);
            }
        }
    }
}
