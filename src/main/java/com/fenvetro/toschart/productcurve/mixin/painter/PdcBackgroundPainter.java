/*
 * Paints every indicator of a subgraph by handing each of its plots to a data-sequence painter
 * chosen by indicator type. JAVA indicators paint each visible plot with one of three shared
 * multiplexed painters, each combining approximation curves, the line, and either historical dots
 * or current-state markers. VOLUME indicators give each plot that has at least one finite visible
 * value its own histogram painter. That painter is told how many such plots share a bar and which
 * slot is its own. The x converter is fetched once per paint and the y converter and formatter
 * once per indicator, so each indicator is scaled on its own axis.
 */
package com.fenvetro.toschart.productcurve.mixin.painter;

import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.base.painter.PainterMultiplexor;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.indicator.SimpleColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.facade.productcurve.ProductCurveCommands;
import com.fenvetro.toschart.productcurve.core.PdcIndicatorModel;
import com.fenvetro.toschart.productcurve.core.PdcPlotModel;
import com.fenvetro.toschart.productcurve.core.PdcPlotPaintingSettings;
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;
import com.fenvetro.toschart.thinkscript.painter.plot.SimpleLinePainter;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Multiplexes other PDC painters.
 */
public class PdcBackgroundPainter implements BackgroundPainter<PdcLookAndFeel> {

    /**
     * One line-painter instance shared by all three composite painters below.
     */
    private static final SimpleLinePainter<Color, PdcLookAndFeel, PdcPlotPaintingSettings, PdcPlotModel>
            LINE_PAINTER = new SimpleLinePainter<>(SimpleColorConverter.converter());

    /**
     * Likewise shared by the three composite painters.
     */
    private static final PdcApproximationPainter APPROXIMATION_PAINTER = new PdcApproximationPainter();

    /**
     * Used for historical indicators: approximation curves, line and plain dots.
     */
    public static final DataSequencePainter<PdcLookAndFeel, PdcPlotModel> HISTORICAL =
            new PainterMultiplexor<>(Arrays.asList(APPROXIMATION_PAINTER, LINE_PAINTER, new HistoricalCurveDotsPainter()));

    /**
     * Used for current indicators when point highlighting is off: markers without state triangles.
     */
    public static final DataSequencePainter<PdcLookAndFeel, PdcPlotModel> CURRENT =
            new PainterMultiplexor<>(Arrays.asList(APPROXIMATION_PAINTER, LINE_PAINTER, new CurrentCurveDotsPainter(false)));

    /**
     * Used for current indicators when point highlighting is on: markers with UP/DOWN triangles.
     */
    public static final DataSequencePainter<PdcLookAndFeel, PdcPlotModel> CURRENT_HIGHLIGHTED =
            new PainterMultiplexor<>(Arrays.asList(APPROXIMATION_PAINTER, LINE_PAINTER, new CurrentCurveDotsPainter(true)));

    private final SubgraphModel<PdcIndicatorModel> subgraphModel;
    private final ProductCurveCommands settings;
    private final ConvertersAndFormatters converters;

    public PdcBackgroundPainter(SubgraphModel<PdcIndicatorModel> subgraphModel, ProductCurveCommands settings,
            ConvertersAndFormatters converters) {
        this.subgraphModel = subgraphModel;
        this.settings = settings;
        this.converters = converters;
    }

    /**
     * Returns true at the first visible item whose value under valuesKey is finite; an empty list,
     * or one whose values are all NaN or infinite, gives false.
     */
    private static boolean hasVisibleItems(VisibleChartData visibleData, DoubleKey valuesKey) {
        for (ChartItem item : visibleData.getVisibleItems()) {
            double price = item.getValue(valuesKey);
            if (Double.isNaN(price) || Double.isInfinite(price)) {
                continue;
            }
            return true;
        }
        return false;
    }

    @Override
    public void paint(ChartGraphics<? extends PdcLookAndFeel> chartGraphics, VisibleChartData visibleData) {
        XAxisConverter xConverter = converters.getXConverter();
        ReadOnlyList<PdcIndicatorModel> indicators = subgraphModel.getIndicators();
        // Indicators are painted from last to first, so the one at index 0 is drawn last, over the
        // others.
        for (int i = indicators.size() - 1; i >= 0; i--) {
            PdcIndicatorModel indicator = indicators.get(i);
            YAxisConverter yAxisConverter = converters.getYConverter(indicator);
            ChartFormatter formatter = converters.getYFormatter(indicator);

            List<PdcPlotModel> plots = indicator.getPlots();
            // Only plots with some finite visible value count toward the histogram slots, so a
            // plot with no data in view takes no space in the bars.
            List<PdcPlotModel> deltaPlots = plots.stream()
                    .filter(plot -> hasVisibleItems(visibleData, plot.getValuesKey()))
                    .collect(Collectors.toList());
            switch (indicator.getType()) {
                case JAVA:
                    for (PdcPlotModel plot : plots) {
                        if (!plot.isVisible()) {
                            continue;
                        }
                        // The result depends only on the indicator's type, its historical flag and
                        // the highlight setting.
                        DataSequencePainter<PdcLookAndFeel, PdcPlotModel> painter = choosePainter(indicator, settings);
                        painter.paintBackground(chartGraphics, plot, visibleData, xConverter, yAxisConverter, formatter);
                    }
                    break;
                case VOLUME:
                    // With three such plots, the plot at j = 1 gets the second of three slots in
                    // each bar.
                    int plotsCount = deltaPlots.size();
                    for (int j = 0; j < plotsCount; j++) {
                        PdcPlotModel plotModel = deltaPlots.get(j);
                        if (plotModel.isVisible()) {
                            new PdcHistogramPainter(plotsCount, j).paintBackground(chartGraphics, plotModel, visibleData,
                                    xConverter,
                                    yAxisConverter, formatter);
                        }
                    }
                    break;
                default:
                    // Indicator types other than JAVA and VOLUME stop painting with an exception.
                    throw new IllegalArgumentException("Unexpected indicator type: " + indicator.getType());
            }
        }
    }

    /**
     * Checks in priority order: VOLUME first, then the historical flag, then the point-highlight
     * setting. For VOLUME it returns a new histogram painter with zero plots and slot zero. That
     * painter fills the right half of each item and draws no zero line, since 0 never equals 0 -
     * 1.
     */
    public static DataSequencePainter<PdcLookAndFeel, PdcPlotModel> choosePainter(PdcIndicatorModel indicator,
            ProductCurveCommands settings) {
        if (indicator.getType() == IndicatorType.VOLUME) {
            return new PdcHistogramPainter();
        }
        if (indicator.isHistorical()) {
            return HISTORICAL;
        }
        if (settings.isPointHighlightEnabled()) {
            return CURRENT_HIGHLIGHTED;
        } else {
            return CURRENT;
        }
    }
}
