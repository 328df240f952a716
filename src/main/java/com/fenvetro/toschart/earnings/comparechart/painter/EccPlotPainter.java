/*
 * Draws the plots of the EccIndicatorModel indicators as lines and feeds the same plots into
 * Y-axis range accumulation. Both paths go through one shared SimpleLinePainter that uses a simple
 * color converter. Painting reads the subgraph and converters given at construction. The static
 * accumulator method instead takes the indicators, time converter and look-and-feel from its
 * caller, so it needs no painter instance.
 */
package com.fenvetro.toschart.earnings.comparechart.painter;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;
import com.fenvetro.toschart.core.model.indicator.SimpleColorConverter;
import com.fenvetro.toschart.earnings.comparechart.indicator.EccIndicatorModel;
import com.fenvetro.toschart.earnings.comparechart.indicator.EccPlotModel;
import com.fenvetro.toschart.earnings.comparechart.laf.EccLookAndFeel;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.thinkscript.painter.plot.SimpleLinePainter;
import com.fenvetro.toschart.utils.collections.Iterables;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;

public class EccPlotPainter implements BackgroundPainter<EccLookAndFeel> {
    /**
     * Shared by paint and fillYDataAccumulator, so drawing and Y-range computation handle plots
     * with the same line logic.
     */
    private static final SimpleLinePainter<Color, EccLookAndFeel,
            PlotPaintingSettings<Color>, EccPlotModel> LINE_PAINTER = new SimpleLinePainter<>(SimpleColorConverter.converter());

    private final SubgraphModel<IndicatorModel> subgraphModel;
    private final ConvertersAndFormatters converters;

    public EccPlotPainter(SubgraphModel<IndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        this.subgraphModel = subgraphModel;
        this.converters = converters;
    }

    @Override
    public void paint(ChartGraphics<? extends EccLookAndFeel> chartGraphics, VisibleChartData visibleData) {
        // Only indicators of class EccIndicatorModel are picked up. Other indicators in the
        // subgraph are ignored here.
        ReadOnlyList<EccIndicatorModel> eccIndicators = subgraphModel.getIndicatorsByClass(EccIndicatorModel.class);

        // Plots are visited indicator by indicator, then in each indicator's plot order. The X
        // converter, Y converter and Y formatter are fetched from the converters on each plot's
        // call.
        eccIndicators.stream()
                .flatMap(ind -> ind.getPlots().stream())
                .forEach(plot -> LINE_PAINTER.paintBackground(
                        chartGraphics, plot, visibleData,
                        converters.getXConverter(),
                        converters.getYConverter(null),
                        converters.getYFormatter(null)
                ));
    }

    /**
     * Filters any indicator iterable down to EccIndicatorModel and lets the line painter add each
     * plot's visible values to the accumulator.
     */
    public static void fillYDataAccumulator(YDataAccumulator dataAccumulator,
                                            Iterable<IndicatorModel> indicators,
                                            VisibleChartData visibleData,
                                            TimeAxisConverter timeAxisConverter,
                                            EccLookAndFeel lookAndFeel) {
        Iterables.streamByClass(indicators, EccIndicatorModel.class)
                .flatMap(ind -> ind.getPlots().stream())
                .forEach(plot -> LINE_PAINTER.fillYDataAccumulator(dataAccumulator, plot, visibleData, timeAxisConverter, lookAndFeel));
    }
}
