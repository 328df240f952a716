/*
 * Plugs seasonality indicators into a chart subgraph by supplying its buffer-layer painters and
 * the Y values used to fit the vertical axis. createBufferLayerPainters always adds the
 * seasonality line painter, and adds the background and corporate-action painters only when
 * mixinModel flags (and, for highlighting, daily candles) allow. fillYDataAccumulator walks each
 * indicator's average plot and then its yearly plots. It gathers each plot's Y values from the
 * shared line painter into a private accumulator, optionally widens them with the plot's full
 * high/low, and in percentage mode rescales them onto the current-year baseline before merging.
 * The mixinModel flags are read on every call.
 */
package com.fenvetro.toschart.seasonality;

import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.RegularPlotModel;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.seasonality.laf.SeasonalityLafOwner;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityMixinModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotPaintingSettings;
import com.fenvetro.toschart.seasonality.painter.SeasonalityBackgroundPainter;
import com.fenvetro.toschart.seasonality.painter.SeasonalityCorpActionsHighlightingPainter;
import com.fenvetro.toschart.seasonality.painter.SeasonalityPainter;
import com.fenvetro.toschart.utils.MinMaxCalculator;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.HashSet;
import java.util.Set;

public class SeasonalitySubgraphMixin<L extends SeasonalityLafOwner> extends SubgraphMixin<SeasonalityIndicatorModel, L> {
    private final SeasonalityMixinModel mixinModel;
    /**
     * Used only to build SeasonalityPainter; fillYDataAccumulator and its helpers use the
     * ChartData passed as a parameter, which shadows this field.
     */
    private final ChartData chartData;
    /**
     * Consulted only for the candle period that gates earnings highlighting.
     */
    private final RegularSubscriptionProvider subscriptionProvider;


    public SeasonalitySubgraphMixin(SeasonalityMixinModel mixinModel, ChartData chartData,
        RegularSubscriptionProvider subscriptionProvider)
    {
        this.mixinModel = mixinModel;
        this.chartData = chartData;
        this.subscriptionProvider = subscriptionProvider;
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(
        SubgraphModel<SeasonalityIndicatorModel> subgraphModel, ConvertersAndFormatters converters)
    {
        Set<Prioritized<? extends BackgroundPainter<? super L>>> result = new HashSet<>();
        // The three painters get priorities 800, 0 and 475, which fix their order relative to one
        // another; the seasonality lines are always present.
        result.add(Prioritized.create(800,
            new SeasonalityPainter(subgraphModel, converters, mixinModel, chartData)));

        if (mixinModel.isBackgroundColorEnabled()) {
            result.add(Prioritized.<BackgroundPainter<? super L>>create(0,
                new SeasonalityBackgroundPainter(converters)));
        }

        // Highlighting needs both the earnings flag and a daily candle period; on any other period
        // it is left out even when enabled.
        if (mixinModel.isEarningHighlightEnabled() && subscriptionProvider.getSubscriptionKey().getCandlePeriod() == CandlePeriod.DAY) {
            result.add(Prioritized.<BackgroundPainter<? super L>>create(475,
                new SeasonalityCorpActionsHighlightingPainter(converters)));
        }
        return result;
    }

    @Override
    public void fillYDataAccumulator(final YDataAccumulator result,
        Set<SeasonalityIndicatorModel> indicators, VisibleChartData visibleData,
        ChartData chartData, TimeAxisConverter timeAxisConverter, L lafOwner)
    {
        for (SeasonalityIndicatorModel indicator : indicators) {
            // NaN unless percentage mode is on; it is computed once per indicator and shared by
            // the average plot and every yearly plot.
            double currentYearZeroLevel = calculateCurrentYearZeroLevel(chartData, indicator);

            RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> avgPlot = indicator.getAveragePlot();
            // The average plot may be null; fillPlotAccumulator returns at once in that case.
            fillPlotAccumulator(result, chartData, visibleData, timeAxisConverter, lafOwner, avgPlot, currentYearZeroLevel);

            for (SeasonalityPlotModel plotModel : indicator.getSeasonalityPlots()) {
                fillPlotAccumulator(result, chartData, visibleData, timeAxisConverter, lafOwner, plotModel, currentYearZeroLevel);
            }
        }
    }

    /**
     * Uses the first plot whose year offset is 0. It stays NaN when percentage mode is off or no
     * such plot exists, and a NaN baseline makes every converted value NaN.
     */
    private double calculateCurrentYearZeroLevel(ChartData chartData, SeasonalityIndicatorModel indicator) {
        double currentYearZeroLevel = Double.NaN;
        if (mixinModel.isPercentageMode()) {
            for (SeasonalityPlotModel plotModel : indicator.getSeasonalityPlots()) {
                if (plotModel.getYearOffset() == 0) {
                    currentYearZeroLevel = PercentageUtils.calculateZeroLevelValue(chartData, plotModel);
                    break;
                }
            }
        }
        return currentYearZeroLevel;
    }

    private void fillPlotAccumulator(YDataAccumulator result, ChartData chartData, VisibleChartData visibleChartData,
        TimeAxisConverter timeAxisConverter, L lafOwner,
        RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> plotModel, double currentYearZeroLevel)
    {
        // Plots that are null, or have no non-NaN value in any item, contribute nothing to the
        // axis range.
        if (plotModel == null || isDataEmpty(chartData, plotModel)) {
            return;
        }

        // A separate accumulator lets the percentage conversion touch only this plot's values
        // before they join the shared result.
        YDataAccumulator innerResult = new YDataAccumulator();
        SeasonalityPainter.LINE_PAINTER.fillYDataAccumulator(innerResult, plotModel, visibleChartData, timeAxisConverter, lafOwner);
        // High/low spans every item in chartData, not only the visible range, so the axis fits the
        // plot's whole history.
        if (mixinModel.isFitHighLow()) {
            fillHighLow(innerResult, chartData, plotModel);
        }

        if (mixinModel.isPercentageMode()) {
            storePercentageData(innerResult, result, chartData, plotModel, currentYearZeroLevel);
        } else {
            storeOriginalData(innerResult, result);
        }
    }

    /**
     * Copies the YData objects unchanged, offsets included.
     */
    private static void storeOriginalData(YDataAccumulator src, YDataAccumulator dest) {
        for (YData yData : src) {
            dest.add(yData);
        }
    }

    /**
     * Each value is rebased from this plot's baseline to the current year's. For example, with a
     * plot baseline of 80, a current-year baseline of 100 and a value of 88, the result is 110.
     * Top and bottom offsets are copied only when positive.
     */
    private static void storePercentageData(YDataAccumulator src, YDataAccumulator dest, ChartData data,
        RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> plot, double currentYearZeroLevel)
    {
        double zeroLevelValue = PercentageUtils.calculateZeroLevelValue(data, plot);

        for (YData yData : src) {
            YData curr = new YData(PercentageUtils.convertToCurrentYearValue(yData.getData(), zeroLevelValue, currentYearZeroLevel));
            int bottomOffset = yData.getBottomOffset();
            if (bottomOffset > 0) {
                curr.addBottomOffset(bottomOffset);
            }
            int topOffset = yData.getTopOffset();
            if (topOffset > 0) {
                curr.addTopOffset(topOffset);
            }
            dest.add(curr);
        }
    }

    /**
     * Adds the plot's minimum and maximum over all items, skipping NaN and infinite values.
     */
    private static void fillHighLow(final YDataAccumulator result, ChartData data,
        RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> plot
    ) {
        MinMaxCalculator minMax = new MinMaxCalculator();
        for (int i = 0; i < data.size(); i++) {
            double value = data.getItem(i).getValue(plot.getValuesKey());
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                continue;
            }

            minMax.update(value);
        }

        // An inverted range (max below min) adds nothing.
        if (minMax.getMax() < minMax.getMin()) {
            return;
        }

        result.add(new YData(minMax.getMin()));
        result.add(new YData(minMax.getMax()));
    }

    /**
     * Checks every item up to data.size(), unlike calculateZeroLevelValue, which stops at the real
     * items. Infinite values count as data.
     */
    private static boolean isDataEmpty(ChartData data, RegularPlotModel<?, ?> plot) {
        for (int i = 0; i < data.size(); i++) {
            double value = data.getItem(i).getValue(plot.getValuesKey());
            if (!Double.isNaN(value)) {
                return false;
            }
        }
        return true;
    }

}
