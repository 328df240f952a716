/*
 * Builds the painters, Y-range data and click actions for one fit-all earnings subgraph. The two
 * painter factories read the subgraph's indicators by class and wrap each painter with a numeric
 * priority. The buffer layer gets palette fill, release line, plots-and-hlocs and estimates
 * painters, and the quick layer adds hover dots, highlight fill, value bubbles and estimate
 * bubbles. fillYDataAccumulator feeds plot and hloc values plus estimate bounds into the Y-axis
 * range. getClickActions turns a left click on the quarter or time label into a call of the
 * quarter-click callback, and the view model and point converter given to the constructor go to
 * every EstimatesPainter built here.
 */
package com.fenvetro.toschart.earnings.fitallchart.mixin;

import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.earnings.common.laf.EarningsPaletteUtil;
import com.fenvetro.toschart.earnings.fitallchart.indicator.EstimateDataPlot;
import com.fenvetro.toschart.earnings.fitallchart.indicator.EstimatesIndicator;
import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicator;
import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicatorType;
import com.fenvetro.toschart.earnings.fitallchart.indicator.PlotsIndicator;
import com.fenvetro.toschart.earnings.fitallchart.indicator.StockPriceIndicator;
import com.fenvetro.toschart.earnings.fitallchart.laf.FitAllChartLookAndFeel;
import com.fenvetro.toschart.earnings.fitallchart.model.DataKeys;
import com.fenvetro.toschart.earnings.fitallchart.painter.EstimateBubblePainter;
import com.fenvetro.toschart.earnings.fitallchart.painter.EstimateRangeBubblePainter;
import com.fenvetro.toschart.earnings.fitallchart.painter.EstimatesPainter;
import com.fenvetro.toschart.earnings.fitallchart.painter.PlotsAndHlocsPainter;
import com.fenvetro.toschart.earnings.fitallchart.painter.ReleaseLinePainter;
import com.fenvetro.toschart.earnings.fitallchart.painter.TimeAndQuarterPainter;
import com.fenvetro.toschart.earnings.fitallchart.painter.viewmodel.EstimatesViewModel;
import com.fenvetro.toschart.facade.mixins.ClickEventType;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.fill.HighlightSubgraphPainter;
import com.fenvetro.toschart.facade.painters.generic.MouseDotPainter;
import com.fenvetro.toschart.facade.painters.painter.BubblePainterWrapper;
import com.fenvetro.toschart.facade.painters.painter.PlotAndHlocBubblePainter;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.RegularPlotModel;
import com.fenvetro.toschart.regular.model.hloc.HlocModel;
import com.fenvetro.toschart.regular.painter.PaletteFillPainter;
import com.fenvetro.toschart.utils.collections.Iterables;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Keeps no per-subgraph state: every painter set is rebuilt from the model passed in, so the only
 * state is what the constructor receives.
 */
public class FitAllChartMainMixin extends SubgraphMixin<IndicatorModel, FitAllChartLookAndFeel> {

    /**
     * Locations handed to the hover dots and most bubble wrappers, so they draw both when the
     * crosshair is over this subgraph and when it is over another one; range bubbles use only the
     * current-subgraph location.
     */
    private static final CrosshairPoint.Location[] CURRENT_AND_OTHER = {
        CrosshairPoint.Location.IN_CURRENT_SUBGRAPH,
        CrosshairPoint.Location.IN_OTHER_SUBGRAPH
    };

    /**
     * Radius given to every hover dot built in createQuickLayerPainters.
     */
    private static final int DOTS_RADIUS = 3;

    /**
     * Only these two types get click actions; with any other type getClickActions returns null.
     */
    private static final Predicate<FitAllChartIndicatorType> STOCK_OR_ESTIMATE =
        type -> type.equals(FitAllChartIndicatorType.STOCK_PRICE)
        || type.equals(FitAllChartIndicatorType.ESTIMATE);

    private final EstimatesViewModel estimatesViewModel;
    /**
     * Handed to every EstimatesPainter, in both layers, to map points into an ancestor container.
     */
    private final BiFunction<Point, Container, Point> convertPointToAncestor;
    /**
     * Run on a left click that lands on the quarter label of a stock price subgraph or on the time
     * label of an estimate subgraph.
     */
    private final Runnable quarterClickCallback;
    private final FitAllChartLookAndFeel laf;

    public FitAllChartMainMixin(EstimatesViewModel estimatesViewModel, BiFunction<Point, Container, Point> convertPointToAncestor, Runnable quarterClickCallback, FitAllChartLookAndFeel laf) {
        this.estimatesViewModel = estimatesViewModel;
        this.quarterClickCallback = quarterClickCallback;
        this.laf = laf;
        this.convertPointToAncestor = convertPointToAncestor;
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super FitAllChartLookAndFeel>>> createBufferLayerPainters(
            SubgraphModel<IndicatorModel> subgraphModel,
            ConvertersAndFormatters converters) {
        // Priorities used in this layer are 0 for the palette fill, 400 for the release line and
        // 800 for both the plots-and-hlocs and estimates painters.
        Set<Prioritized<? extends BackgroundPainter<? super FitAllChartLookAndFeel>>> painters = new HashSet<>();

        painters.add(Prioritized.create(0, new PaletteFillPainter(
            EarningsPaletteUtil.createColorProvider(subgraphModel)
        )));

        painters.add(
                Prioritized.create(400, new ReleaseLinePainter(converters.getXConverter()))
        );

        // All fit-all indicators share one PlotsAndHlocsPainter, while each EstimatesIndicator
        // gets its own EstimatesPainter; with no estimates indicators the stream adds nothing.
        ReadOnlyList<FitAllChartIndicator> indicators = subgraphModel.getIndicatorsByClass(FitAllChartIndicator.class);

        // Adding Plots & Hlocs Painter
        painters.add(
                Prioritized.create(800, new PlotsAndHlocsPainter(indicators, converters))
        );
        // Adding Estimates Painter
        subgraphModel.getIndicatorsByClass(EstimatesIndicator.class).stream()
                .map(indicator -> new EstimatesPainter(indicator, estimatesViewModel, converters,
                        convertPointToAncestor))
                .map(estimatesPainter -> Prioritized.create(800, estimatesPainter))
                .forEach(painters::add);

        return painters;
    }

    @Override
    public Set<Prioritized<? extends ForegroundPainter<? super FitAllChartLookAndFeel>>> createQuickLayerPainters(
        SubgraphModel<IndicatorModel> subgraphModel,
        ConvertersAndFormatters converters
    ) {
        // Quick-layer priorities are 100 for the subgraph highlight, 800 for plots-and-hlocs and
        // estimates painters, 1000 for hover dots, 100000 for bubbles and 100001 for estimate
        // range bubbles.
        Set<Prioritized<? extends ForegroundPainter<? super FitAllChartLookAndFeel>>> painters = new HashSet<>();

        // Adding Plots & Hlocs Painter
        ReadOnlyList<FitAllChartIndicator> indicators = subgraphModel.getIndicatorsByClass(FitAllChartIndicator.class);
        painters.add(Prioritized.create(
            800,
            new PlotsAndHlocsPainter(indicators, converters)
        ));

        // Adding a dot for drawing in plots in hovered quarter
        subgraphModel.getIndicatorsByClass(PlotsIndicator.class).stream()
                .flatMap(i -> i.getPlots().stream())
                .map(plot -> MouseDotPainter.builder(converters)
                    .withValueKey(plot.getValuesKey())
                    .withColor(plot.getPaintingSettings().getColor().getColor())
                    .withRadius(DOTS_RADIUS)
                    .withLocations(CURRENT_AND_OTHER)
                    .build())
                .map(painter -> Prioritized.create(
                        1000,
                        painter))
                .forEach(painters::add);

        // Adding filling all subgraph
        painters.add(Prioritized.create(
                100,
                HighlightSubgraphPainter.CURRENT_AND_OTHER
        ));

        // Adding bubbles for plot
        Map<DoubleKey, Color> plots = subgraphModel.getIndicatorsByClass(PlotsIndicator.class).stream()
                .flatMap(plot -> plot.getPlots().stream())
                .collect(Collectors.toMap(RegularPlotModel::getValuesKey,
                        p -> p.getPaintingSettings().getColor().getColor()));

        // One hover dot is added per plot above, so two PlotsIndicators with three plots each give
        // six dots. The bubble colour map is keyed by each plot's values key; Collectors.toMap
        // throws IllegalStateException if two plots share a values key, so these keys must be
        // unique across indicators.
        PlotAndHlocBubblePainter<FitAllChartLookAndFeel> bubblePainter = new PlotAndHlocBubblePainter<>(plots);
        painters.add(Prioritized.create(100000,
                new BubblePainterWrapper<>(bubblePainter, converters, CURRENT_AND_OTHER)));

        // Adding bubbles for hloc
        Map<DoubleKey, Color> hlocs = subgraphModel.getIndicatorsByClass(StockPriceIndicator.class).stream()
                .flatMap(indicator -> indicator.getHlocs().stream())
                .collect(Collectors.toMap(HlocModel::getCloseKey, hloc -> laf.getHlocBubbleBackgroundColor()));

        // Hlocs are keyed by their close key and all share the look-and-feel bubble background
        // colour; a repeated close key makes toMap throw just as for plots.
        PlotAndHlocBubblePainter<FitAllChartLookAndFeel> bubblePainter1 = new PlotAndHlocBubblePainter<>(hlocs);
        painters.add(Prioritized.create(100000,
                new BubblePainterWrapper<>(bubblePainter1, converters, CURRENT_AND_OTHER)));

        // Estimates subgraph
        addPaintersOnEstimateSubgraph(subgraphModel, converters, painters);

        // With no plots, stock price or estimates indicators the set still gets the
        // plots-and-hlocs, highlight and bubble painters, the bubble painters just having empty
        // inputs.
        return painters;
    }

    /**
     * Adds the estimate painters and bubbles straight into the quick-layer set passed in.
     */
    private void addPaintersOnEstimateSubgraph(
        SubgraphModel<IndicatorModel> subgraphModel,
        ConvertersAndFormatters converters,
        Set<Prioritized<? extends ForegroundPainter<? super FitAllChartLookAndFeel>>> painters) {
        // Adding Estimates Painter
        ReadOnlyList<EstimatesIndicator> estimatesIndicators = subgraphModel.getIndicatorsByClass(EstimatesIndicator.class);
        // Same per-indicator EstimatesPainter construction as the buffer layer, again at priority
        // 800.
        estimatesIndicators.stream()
                .map(indicator -> new EstimatesPainter(indicator, estimatesViewModel, converters,
                        convertPointToAncestor))
                .map(estimatesPainter -> Prioritized.create(
                        800,
                        estimatesPainter))
                .forEach(painters::add);

        // Bubbles for estimates
        List<EstimateDataPlot> estimatePlots = estimatesIndicators.stream()
                .flatMap(indicator -> indicator.getEstimatePlots().stream())
                .collect(Collectors.toList());
        // Plots from all estimates indicators merge into one bubble painter, built even when the
        // list is empty, so this wrapper is always added.
        EstimateBubblePainter<FitAllChartLookAndFeel> bubblePainter = new EstimateBubblePainter<>(estimatePlots);
        painters.add(Prioritized.create(100000,
                new BubblePainterWrapper<>(bubblePainter, converters, CURRENT_AND_OTHER)));

        // Range bubbles for estimate
        boolean showRangeBubbles = estimatesIndicators.stream()
                .anyMatch(EstimatesIndicator::isShowEstimateRanges);
        // Range bubbles are added if any estimates indicator shows ranges, and they receive only
        // the plots of the indicators that show ranges.
        if (!showRangeBubbles) {
            return;
        }
        // Example: indicator A with ranges on and plots a1, a2 plus indicator B with ranges off
        // and plot b1 give rangePlots [a1, a2], while the ordinary bubbles above got [a1, a2, b1].
        List<EstimateDataPlot> rangePlots = estimatesIndicators.stream()
                .filter(EstimatesIndicator::isShowEstimateRanges)
                .flatMap(indicator -> indicator.getEstimatePlots().stream())
                .collect(Collectors.toList());
        EstimateRangeBubblePainter<FitAllChartLookAndFeel> painter = new EstimateRangeBubblePainter<>(rangePlots);
        // Priority 100001 is one higher than the other bubbles, and only the current-subgraph
        // location is passed, unlike the other bubble wrappers.
        painters.add(Prioritized.create(100001,
                new BubblePainterWrapper<>(painter, converters, CrosshairPoint.Location.IN_CURRENT_SUBGRAPH)));
    }

    /**
     * Adds every value the Y-axis range must cover for the visible part of the chart.
     */
    @Override
    public void fillYDataAccumulator(
        YDataAccumulator result,
        Set<IndicatorModel> indicators,
        VisibleChartData visibleChartData,
        ChartData chartData,
        TimeAxisConverter timeAxisConverter,
        FitAllChartLookAndFeel lafOwner) {

        // Indicators that are not fit-all indicators are dropped before anything is measured.
        List<FitAllChartIndicator> fitAllChartIndicators = Iterables.filterToList(indicators, FitAllChartIndicator.class);
        PlotsAndHlocsPainter.fillYDataAccumulator(result, fitAllChartIndicators, visibleChartData, timeAxisConverter, lafOwner);

        // Bounds:
        Optional<FitAllChartIndicator> anyEstimatesIndicator = fitAllChartIndicators.stream()
                .filter(indicator -> indicator.getSpecialType() == FitAllChartIndicatorType.ESTIMATE)
                .findAny();
        // Without an ESTIMATE indicator only plot and hloc values reach the accumulator; with
        // several, findAny picks one of them.
        if (!anyEstimatesIndicator.isPresent()) {
            return;
        }
        // The cast relies on every indicator of type ESTIMATE being an EstimatesIndicator;
        // otherwise it throws ClassCastException.
        EstimatesIndicator estimatesIndicator = (EstimatesIndicator) anyEstimatesIndicator.get();
        // Both bounds come from common-value maps keyed by the indicator's estimate type; they are
        // used only when both are present and neither is NaN.
        Double maxEstimateValue = visibleChartData.getCommonValue(DataKeys.MAX_ESTIMATE_VALUE).get(estimatesIndicator.getEstimateType());
        Double minEstimateValue = visibleChartData.getCommonValue(DataKeys.MIN_ESTIMATE_VALUE).get(estimatesIndicator.getEstimateType());
        if (maxEstimateValue != null && !maxEstimateValue.isNaN()
                && minEstimateValue != null && !minEstimateValue.isNaN()) {
            // For example max 2.5 and min 1.1 add exactly two points, 2.5 and 1.1.
            result.add(new YData(maxEstimateValue));
            result.add(new YData(minEstimateValue));
        } else {
            // Fallback: each estimate plot's value, high and low are added with NaN skipped, so
            // value 1.2, high NaN, low 0.9 adds only 1.2 and 0.9.
            estimatesIndicator.getEstimatePlots().stream()
                    .map(plot -> visibleChartData.getCommonValue(plot.getDataKey()))
                    .flatMapToDouble(data -> DoubleStream.of(data.getValue(), data.getHigh(), data.getLow()))
                    .filter(value -> !Double.isNaN(value))
                    .forEach(value -> result.add(new YData(value)));
        }
    }

    /**
     * Returns null when no action applies, otherwise a single action with priority 100.
     */
    @Override
    public Prioritized<List<Action>> getClickActions(
            FitAllChartLookAndFeel lafOwner,
            SubgraphModel<IndicatorModel> subgraphModel,
            ClickEventType eventType,
            MouseEvent mouseEvent,
            VisibleChartData visibleData,
            ConvertersAndFormatters converters
    ) {
        // Right clicks and every other event type never trigger an action.
        if (!eventType.equals(ClickEventType.LEFT_CLICK)) {
            return null;
        }
        // Only the first fit-all indicator decides the subgraph's type; no indicator, or a type
        // other than stock price or estimate, gives an empty Optional.
        Optional<FitAllChartIndicatorType> type = subgraphModel.getIndicatorsByClass(FitAllChartIndicator.class)
                .stream()
                .findFirst()
                .map(FitAllChartIndicator::getSpecialType)
                .filter(STOCK_OR_ESTIMATE);
        if (!type.isPresent()) {
            return null;
        }
        FontSizeConverter fsc = lafOwner.getFontSizeConverter();
        switch (type.get()) {
            case STOCK_PRICE:
                if (TimeAndQuarterPainter.mouseOnQuarter(mouseEvent.getPoint(), fsc)) {
                    return singleAction(quarterClickCallback);
                }
                break;
            case ESTIMATE:
                // The time hit test needs the subgraph's pixel height, read from the Y converter
                // obtained with a null argument; the quarter test uses only the point and font
                // sizes.
                int height = converters.getYConverter(null).getPixelHeight();
                if (TimeAndQuarterPainter.mouseOnTime(mouseEvent.getPoint(), height, fsc)) {
                    return singleAction(quarterClickCallback);
                }
                break;
        }
        // Reached when the click missed the label that its subgraph type checks.
        return null;
    }

    /**
     * Wraps the callback in one Swing action whose actionPerformed runs it, ignoring the event.
     */
    private static Prioritized<List<Action>> singleAction(Runnable quaterClickCallback) {
        return Prioritized.create(100, Collections.singletonList(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                quaterClickCallback.run();
            }
        }));
    }

}
