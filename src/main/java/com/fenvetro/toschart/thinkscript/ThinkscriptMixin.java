/*
 * Connects thinkscript indicators on one subgraph to the chart: it computes their contribution to
 * the y-axis range, builds the background and foreground layer painters that draw them, and
 * answers double-click and context-menu requests by hit-testing those painters.
 * fillYDataAccumulator reads the display flags held in the mixin model, filters the indicators and
 * hands each remaining one to the plot, hloc, cloud, profile and monkey-bar painters.
 * createQuickLayerPainters is also called from getClickActions and createContextMenuItems, which
 * use its StudyForegroundPainters to find the indicators under the mouse. The painter helpers
 * built in the constructor are shared by fitting, painting and hit testing.
 */
package com.fenvetro.toschart.thinkscript;

import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.toschart.base.ZeroLevelValueProvider;
import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.base.painter.PainterMultiplexor;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.contextmenu.ContextMenuProvider;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.mixins.ClickEventType;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.MonkeyBarsStudyModel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.regular.painter.hloc.RegularHlocPainter;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.menu.ThinkscriptContextMenuCreator;
import com.fenvetro.toschart.thinkscript.model.CloudModel;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptSwamiModel;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;
import com.fenvetro.toschart.thinkscript.painter.StudyBackgroundPainter;
import com.fenvetro.toschart.thinkscript.painter.StudyForegroundPainter;
import com.fenvetro.toschart.thinkscript.painter.SwamiPainter;
import com.fenvetro.toschart.thinkscript.painter.ThinkscriptHlocPainterProvider;
import com.fenvetro.toschart.thinkscript.painter.ThinkscriptPainter;
import com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType;
import com.fenvetro.toschart.thinkscript.painter.cloud.CloudPainter;
import com.fenvetro.toschart.thinkscript.painter.order.EntryOrderPainter;
import com.fenvetro.toschart.thinkscript.painter.order.ExitOrderPainter;
import com.fenvetro.toschart.thinkscript.painter.plot.BooleanPainterUtil;
import com.fenvetro.toschart.thinkscript.painter.plot.PlotPaintersByStyles;
import com.fenvetro.toschart.thinkscript.runtime.ThinkscriptPlotRuntimeUtil;
import com.fenvetro.toschart.utils.MinMaxCalculator;
import com.fenvetro.toschart.utils.PercentageUtils;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;

import org.jetbrains.annotations.NotNull;

/**
 * Thinkscript-specific subgraph mixin that also supplies context menu blocks for the same
 * indicator model type.
 */
public class ThinkscriptMixin<L extends ToschartThinkScriptLafOwner> extends SubgraphMixin<ThinkscriptIndicatorModel, L> implements ContextMenuProvider<ThinkscriptIndicatorModel, L> {

    /**
     * Source of the display flags (studies enabled, fit studies, fit high/low, fit study markers,
     * percentage view); they are read on each call rather than cached, so a flag change applies to
     * the next fill or painter build.
     */
    private final ThinkscriptMixinModel model;

    /**
     * Gives the hloc painter for a chart style; getPainter is used when fitting the y range, and
     * getPaintersMap is handed to every layer painter for drawing and hit testing.
     */
    private final ThinkscriptHlocPainterProvider<L> painterProvider;
    /**
     * A single order painter combining the entry and exit painters; it is used for hit testing and
     * by the layer painters, not for y-range fitting.
     */
    private final DataSequencePainter<ToschartThinkScriptLafOwner, OrderModel> orderPainter;
    /**
     * Picks the plot painter for a plot's painting style; the same instance serves y fitting, hit
     * testing and the layer painters.
     */
    private final PlotPaintersByStyles plotPainters;
    private final AnchorKeyProvider anchorKeyProvider;
    private final RegularSubscriptionProvider subscriptionProvider;
    private final ThinkscriptDescriptionStorage descriptionStorage;
    private final ZeroLevelValueProvider zeroLevelValueProvider;
    private final ThinkscriptContextMenuCreator<L> contextMenuCreator;

    public ThinkscriptMixin(
            ThinkscriptMixinModel model,
            ColorConverter<PaletteBasedColor, L> colorConverter,
            RegularSubscriptionProvider subscriptionProvider,
            ThinkscriptDescriptionStorage descriptionStorage,
            ScriptsStorage scriptsStorage,
            AnchorKeyProvider anchorKeyProvider,
            ZeroLevelValueProvider zeroLevelValueProvider,
            ThinkscriptContextMenuCreator<L> contextMenuCreator) {
        this.model = model;
        this.painterProvider = new ThinkscriptHlocPainterProvider<>(colorConverter, subscriptionProvider);
        this.subscriptionProvider = subscriptionProvider;
        this.descriptionStorage = descriptionStorage;
        this.anchorKeyProvider = anchorKeyProvider;
        this.contextMenuCreator = contextMenuCreator;
        this.zeroLevelValueProvider = zeroLevelValueProvider;
        // Both order painters share the anchor key provider and the scripts storage, and are
        // exposed through one DataSequencePainter so callers need no separate entry and exit
        // paths.
        orderPainter = new PainterMultiplexor<>(Arrays.asList(
                new EntryOrderPainter(anchorKeyProvider, scriptsStorage),
                new ExitOrderPainter(anchorKeyProvider, scriptsStorage)));
        plotPainters = new PlotPaintersByStyles(anchorKeyProvider);
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, Set<ThinkscriptIndicatorModel> indicators, VisibleChartData visibleChartData,
                                     ChartData chartData, TimeAxisConverter timeAxisConverter, L lafOwner) {
        // With a SYMBOL or VOLUME indicator on the subgraph, script-based indicators are left out
        // of fitting unless fit-studies is on, so the price or volume series alone set the scale.
        boolean hasUpperStudy = hasUpperStudy(indicators);
        boolean onPriceSubgraph = isOnPriceSubgraph(indicators);
        boolean showStudiesAndStrategies = model.isStudiesEnabled();
        // Subgraph-wide flag from the chart data; volume-dependent indicators are skipped while it
        // is set, so they cannot stretch the range.
        boolean zeroVolume = chartData.getCommonValue(SymbolUtil.ZERO_VOLUME);
        for (ThinkscriptIndicatorModel indicator : indicators) {
            // A hidden indicator adds nothing to the range, whatever its type.
            if (indicator.getUiSettings().isHidden()) {
                continue;
            }
            boolean scriptBased = indicator.getType().isScriptBased();
            // Example: a script-based study next to a SYMBOL with fit-studies off is skipped by
            // the first clause; with studies disabled any script-based indicator is skipped by the
            // second, on any subgraph.
            if ((scriptBased && hasUpperStudy && !model.isFitStudies())
                    || (scriptBased && !showStudiesAndStrategies)
                    || (indicator.getCalculateSettings().isVolumeDependant() && zeroVolume)) {
                continue;
            }
            // THERMO indicators are fitted only through their swami model; continue skips the
            // description, plot and hloc steps below.
            if (indicator.getType() == IndicatorType.THERMO) {
                ThinkscriptSwamiModel swamiModel = indicator
                        .getUiSettings().getSwamiModel();
                SwamiPainter.INSTANCE.fillYDataAccumulator(result,
                        swamiModel, visibleChartData, timeAxisConverter,
                        lafOwner);
                continue;
            }

            // The description is looked up by the calculate settings id and may be null, in which
            // case zero is not forced into the range.
            ThinkscriptDescription description = this.descriptionStorage
                    .getDescription(indicator.getCalculateSettings().getId());
            if ((description != null) && description.isZerobase()) {
                result.setZerobase();
            }

            // Non-script indicators take both the painter path and the chart-data path. For
            // script-based ones: markers on and high/low off uses painters only; markers on and
            // high/low on uses both; markers off uses chart data only.
            if (!scriptBased || model.isFitStudyMarkers()) {
                plotPaintersFillAccumulator(result, visibleChartData,
                        timeAxisConverter, lafOwner, indicator);
            }
            if (!scriptBased || model.isFitHighLow() || !model.isFitStudyMarkers()) {
                chartDataFillAccumulator(result, visibleChartData, chartData,
                        indicator);
            }

            // Runs for every indicator that reached this point, independent of the fit flags, so
            // hlocs, clouds, profiles and monkey bars always shape the range of a fitted
            // indicator.
            paintersFillAccumulator(result, visibleChartData,
                    timeAxisConverter, lafOwner, indicator, onPriceSubgraph);
        }
    }

    /**
     * Each plot visible in the current chart data is delegated to the painter chosen by its
     * painting style, which adds whatever y values that style draws.
     */
    private void plotPaintersFillAccumulator(YDataAccumulator result,
                                             VisibleChartData visibleChartData, TimeAxisConverter timeAxisConverter, L lafOwner, ThinkscriptIndicatorModel indicator) {
        for (ThinkscriptPlotModel plot : indicator.getUiSettings().getPlots()) {
            if (ThinkscriptPlotRuntimeUtil.isHidden(plot, visibleChartData)) {
                continue;
            }

            DataSequencePainter<ToschartThinkScriptLafOwner, ThinkscriptPlotModel> painter =
                    plotPainters.getPainter(plot.getPaintingSettings().getPaintingStyle());
            painter.fillYDataAccumulator(result, plot, visibleChartData,
                    timeAxisConverter, lafOwner);
        }
    }

    /**
     * Folds every contributing value into one min/max and adds just those two points. For SYMBOL
     * the bottom and top anchor values of each item are used; e.g. bottoms 10 and 11 with tops 12
     * and 13 add 10 and 13. Other types use each visible plot's value from getPlotValue.
     */
    private void chartDataFillAccumulator(YDataAccumulator result,
                                          VisibleChartData visibleChartData,
                                          ChartData chartData, ThinkscriptIndicatorModel indicator) {
        MinMaxCalculator minMax = new MinMaxCalculator();
        if (indicator.getType() == IndicatorType.SYMBOL) {
            iterateOverChartItems(visibleChartData, chartData,
                    model.isFitHighLow(), item -> {
                        double bottom = item.getValue(anchorKeyProvider
                                .getBottomAnchorKey());
                        updateMinMax(minMax, bottom);

                        double top = item.getValue(anchorKeyProvider
                                .getTopAnchorKey());
                        updateMinMax(minMax, top);
                    });
        } else {
            for (ThinkscriptPlotModel plot : indicator.getUiSettings().getPlots()) {
                if (ThinkscriptPlotRuntimeUtil.isHidden(plot, visibleChartData)) {
                    continue;
                }
                iterateOverChartItems(visibleChartData, chartData,
                        model.isFitHighLow(), item -> {
                            double y = getPlotValue(item, plot,
                                    anchorKeyProvider);
                            updateMinMax(minMax, y);
                        });
            }
        }
        // Points are added only when max >= min; one finite value gives min equal to max and adds
        // two equal points.
        if (minMax.getMax() >= minMax.getMin()) {
            result.add(new YData(minMax.getMin()));
            result.add(new YData(minMax.getMax()));
        }
    }

    /**
     * NaN and infinite values never reach the calculator, so a single undefined value cannot spoil
     * the range of a whole plot.
     */
    private static void updateMinMax(MinMaxCalculator minMax, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return;
        }
        minMax.update(value);
    }

    /**
     * Adds the ranges of the non-plot elements. Each hloc uses the painter for its style; each
     * profile is passed to every painter in PROFILE_PAINTERS, and each monkey-bar study passes
     * only its values profile to every painter in MONKEY_PAINTERS.
     */
    private void paintersFillAccumulator(YDataAccumulator result,
                                         VisibleChartData visibleChartData, TimeAxisConverter timeAxisConverter, L lafOwner,
                                         ThinkscriptIndicatorModel indicator, boolean onPriceSubgraph) {
        ThinkscriptIndicatorUISettings uiSettings = indicator.getUiSettings();
        for (RegularHlocModel<PaletteBasedColor> hlocModel : uiSettings.getHlocs()) {
            RegularHlocPainter<PaletteBasedColor, L> hlocPainter = painterProvider
                    .getPainter(hlocModel.getType());
            // A base, right-axis comparison on the price subgraph in percentage view is drawn on
            // the percentage scale, so its raw values must be normalized before joining the shared
            // range.
            if (onPriceSubgraph && model.isPercentageView() && isRightAxisComparison(indicator)) {
                fillPercentageViewAccumulator(hlocPainter, result, hlocModel,
                        visibleChartData, timeAxisConverter, lafOwner);
            } else {
                hlocPainter.fillYDataAccumulator(result, hlocModel,
                        visibleChartData, timeAxisConverter, lafOwner);
            }
        }
        for (CloudModel cloudModel : uiSettings.getClouds()) {
            // Clouds share one painter instance, whatever the indicator.
            ThinkscriptPainter<CloudModel> painter = CloudPainter.INSTANCE;
            painter.fillYDataAccumulator(result, cloudModel,
                    visibleChartData, timeAxisConverter, lafOwner);
        }
        for (ProfileModel<SimpleChartProfileValue> profile : uiSettings.getProfiles()) {
            for (DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<SimpleChartProfileValue>> painter :
                    StudyBackgroundPainter.PROFILE_PAINTERS.values()) {
                painter.fillYDataAccumulator(result, profile,
                        visibleChartData,
                        timeAxisConverter, lafOwner);
            }
        }
        for (MonkeyBarsStudyModel monkeyBars : uiSettings.getMonkeyBars()) {
            for (DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<RealMonkeyBarsValue>> painter :
                    StudyBackgroundPainter.MONKEY_PAINTERS.values()) {
                painter.fillYDataAccumulator(result,
                        monkeyBars.getValues(), visibleChartData, timeAxisConverter, lafOwner);
            }
        }
    }

    // Collects the painter's values separately and adds them normalized to the zero level.
    private void fillPercentageViewAccumulator(RegularHlocPainter<PaletteBasedColor, L> painter, YDataAccumulator result,
                                               RegularHlocModel<PaletteBasedColor> hlocModel, VisibleChartData chartData, TimeAxisConverter timeConverter,
                                               L laf) {
        // A separate accumulator keeps the raw prices out of the result until each one has been
        // normalized against the zero level, using the hloc model's close key.
        YDataAccumulator accumulator = new YDataAccumulator();
        painter.fillYDataAccumulator(accumulator, hlocModel, chartData, timeConverter, laf);
        for (YData anAccumulator : accumulator) {
            double value = anAccumulator.getData();
            value = PercentageUtils.normalizeValue(value, zeroLevelValueProvider, hlocModel.getCloseKey());
            result.add(new YData(value));
        }
    }

    /**
     * Chooses the value that chart-data fitting uses for a plot. Value labels use the item's top
     * or bottom anchor; boolean styles derive a price from the plot's values key and an anchor
     * (close for points, top for down arrows and up wedges, bottom for up arrows and down wedges);
     * any other style uses the plot's values key directly.
     */
    private static double getPlotValue(ChartItem chartItem, ThinkscriptPlotModel plotModel, AnchorKeyProvider anchorKeyProvider) {
        switch (plotModel.getPaintingSettings().getPaintingStyle()) {
            case VALUES_ABOVE:
                return chartItem.getValue(anchorKeyProvider.getTopAnchorKey());
            case VALUES_BELOW:
                return chartItem.getValue(anchorKeyProvider.getBottomAnchorKey());
            case BOOLEAN_POINTS:
                return calculatePrice(chartItem, plotModel, anchorKeyProvider.getCloseAnchorKey());
            case BOOLEAN_ARROWS_DOWN:
            case BOOLEAN_WEDGES_UP:
                return calculatePrice(chartItem, plotModel, anchorKeyProvider.getTopAnchorKey());
            case BOOLEAN_ARROWS_UP:
            case BOOLEAN_WEDGES_DOWN:
                return calculatePrice(chartItem, plotModel, anchorKeyProvider.getBottomAnchorKey());
            default:
                return chartItem.getValue(plotModel.getValuesKey());
        }
    }

    /**
     * Adapts the plot model to BooleanPainterUtil, which takes the values key and the anchor key
     * separately.
     */
    private static double calculatePrice(ChartItem item, ThinkscriptPlotModel plotModel, DoubleKey priceKey) {
        return BooleanPainterUtil.calculatePrice(item, plotModel.getValuesKey(), priceKey);
    }

    /**
     * Builds one StudyBackgroundPainter per painting type that has a background priority; types
     * without one get no background painter. All painters share one IndicatorFilter created for
     * this subgraph.
     */
    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        Set<Prioritized<? extends BackgroundPainter<? super L>>> result = new HashSet<>();
        IndicatorFilter indicatorFilter = new IndicatorFilter(model, subgraphModel, subscriptionProvider, descriptionStorage);
        for (ThinkscriptPaintingType paintingType : ThinkscriptPaintingType.values()) {
            Integer backgroundPriority = paintingType.getBackgroundPriority();
            if (backgroundPriority != null) {
                result.add(Prioritized.create(backgroundPriority,
                        new StudyBackgroundPainter<>(paintingType, indicatorFilter, converters, painterProvider.getPaintersMap(), orderPainter, plotPainters)));
            }
        }
        return result;
    }

    /**
     * Foreground counterpart of the background layer set: one StudyForegroundPainter per painting
     * type with a foreground priority, all sharing one new IndicatorFilter.
     */
    @Override
    public Set<Prioritized<? extends ForegroundPainter<? super L>>> createQuickLayerPainters(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        Set<Prioritized<? extends ForegroundPainter<? super L>>> result = new HashSet<>();
        IndicatorFilter indicatorFilter = new IndicatorFilter(model, subgraphModel, subscriptionProvider, descriptionStorage);
        for (ThinkscriptPaintingType paintingType : ThinkscriptPaintingType.values()) {
            Integer foregroundPriority = paintingType.getForegroundPriority();
            if (foregroundPriority != null) {
                result.add(Prioritized.create(foregroundPriority, new StudyForegroundPainter<>(paintingType, indicatorFilter, converters, painterProvider.getPaintersMap(), orderPainter, plotPainters)));
            }
        }
        return result;
    }

    /**
     * Handles only double left clicks and returns null for every other event. The foreground
     * painters are rebuilt on each call and used purely for hit testing.
     */
    @Override
    public Prioritized<List<Action>> getClickActions(L lafOwner, SubgraphModel<ThinkscriptIndicatorModel> subgraphModel, ClickEventType eventType,
                                                     MouseEvent mouseEvent, VisibleChartData visibleData, ConvertersAndFormatters converters) {
        if (eventType != ClickEventType.DOUBLE_LEFT_CLICK) {
            return null;
        }
        Set<Prioritized<? extends ForegroundPainter<? super L>>> painters = createQuickLayerPainters(subgraphModel, converters);
        ReadOnlyList<ThinkscriptIndicatorModel> models = subgraphModel.getIndicators();
        // The loop variable shadows the mixin model field, so inside this loop model means the
        // indicator.
        for (ThinkscriptIndicatorModel model : models) {
            boolean mouseOver = isMouseOver(model, painters, visibleData, lafOwner, mouseEvent);
            if (!mouseOver) {
                continue;
            }
            // The first hovered STUDY, THERMO or STRATEGY in subgraph order wins; hovered
            // indicators of other types are passed over. Because THERMO counts as hovered
            // anywhere, a THERMO listed earlier takes any double click. No match returns null.
            switch (model.getType()) {
                case STUDY:
                case THERMO:
                case STRATEGY:
                    return getDoubleClickAction(model, 900);
                default:
                    continue;
            }
        }
        return null;
    }

    /**
     * Wraps the default script action for the indicator in a single-element list with the given
     * priority.
     */
    @NotNull
    private Prioritized<List<Action>> getDoubleClickAction(ThinkscriptIndicatorModel model, int priority) {
        Action action = contextMenuCreator.createDefaultScriptAction(model);
        return new Prioritized<>(priority, Collections.singletonList(action));
    }

    /**
     * Builds the context menu for the indicators under the mouse: one block per hovered SYMBOL in
     * subgraph order, then at most one block for all hovered studies and thermos, then at most one
     * for all hovered strategies. Other indicator types add nothing, and nothing hovered yields an
     * empty list.
     */
    @Override
    public List<ContextMenuBlock> createContextMenuItems(L lafOwner, SubgraphModel<ThinkscriptIndicatorModel> subgraphModel, MouseEvent mouseEvent,
                                                         VisibleChartData visibleData, ConvertersAndFormatters converters) {
        Set<Prioritized<? extends ForegroundPainter<? super L>>> painters = createQuickLayerPainters(subgraphModel, converters);
        ReadOnlyList<ThinkscriptIndicatorModel> models = subgraphModel.getIndicators();
        List<ContextMenuBlock> menu = new ArrayList<>(models.size());
        // The mouse x is converted to a visible bar index and truncated by the int cast; only the
        // symbol menus receive it.
        int index = (int) converters.getXConverter().convertCoordinateToVisibleIndex(mouseEvent.getX());
        List<ThinkscriptIndicatorModel> activeStudies = new ArrayList<>();
        List<ThinkscriptIndicatorModel> activeStrategies = new ArrayList<>();
        for (ThinkscriptIndicatorModel model : models) {
            boolean mouseOver = isMouseOver(model, painters, visibleData, lafOwner, mouseEvent);
            if (!mouseOver) {
                continue;
            }
            switch (model.getType()) {
                case SYMBOL:
                    menu.add(contextMenuCreator.createSymbolMenu(model, index, converters, visibleData, lafOwner));
                    break;
                case STUDY:
                case THERMO:
                    activeStudies.add(model);
                    break;
                case STRATEGY:
                    activeStrategies.add(model);
                    break;
            }
        }
        if (!activeStudies.isEmpty()) {
            menu.add(contextMenuCreator.createStudiesMenu(activeStudies));
        }
        if (!activeStrategies.isEmpty()) {
            menu.add(contextMenuCreator.createStrategiesMenu(activeStrategies, mouseEvent, lafOwner));
        }
        return menu;
    }

    /**
     * Hit tests one indicator against every StudyForegroundPainter in the given set and reports
     * true on the first hit; painters of other classes in the set are ignored.
     */
    private boolean isMouseOver(
            ThinkscriptIndicatorModel model,
            Set<Prioritized<? extends ForegroundPainter<? super L>>> painters,
            VisibleChartData visibleData,
            L lafOwner,
            MouseEvent mouseEvent) {
        // Thermo indicators are always treated as hovered.
        if (model.getType() == IndicatorType.THERMO) {
            return true;
        }
        for (Prioritized<? extends ForegroundPainter<? super L>> prioritized : painters) {
            ForegroundPainter<? super L> painter = prioritized.getValue();
            if (!(painter instanceof StudyForegroundPainter)) {
                continue;
            }
            boolean mouseOver = ((StudyForegroundPainter) painter)
                    .isMouseOver(visibleData, mouseEvent.getPoint(), model, model.getUiSettings(), lafOwner);
            if (mouseOver) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static hit test shared with the layer painters. A hidden indicator is never hovered.
     * Elements are tested in order plots, hlocs, clouds, orders, then profiles, and the first hit
     * returns true. The y converter and formatter are taken per indicator, since indicators may
     * use different axes.
     */
    public static <L extends ToschartThinkScriptLafOwner> boolean isMouseOver(Point2D point, ThinkscriptIndicatorModel model,
                                                                              VisibleChartData visibleData, ConvertersAndFormatters converters, L laf,
                                                                              Map<ChartHlocStyle, RegularHlocPainter<PaletteBasedColor, L>> hlocPainterMap,
                                                                              DataSequencePainter<ToschartThinkScriptLafOwner, OrderModel> orderPainter,
                                                                              PlotPaintersByStyles plotPainters) {
        ThinkscriptIndicatorUISettings uiSettings = model.getUiSettings();
        if (uiSettings.isHidden()) {
            return false;
        }
        YAxisConverter yAxisConverter = converters.getYConverter(model);
        ChartFormatter yFormatter = converters.getYFormatter(model);
        XAxisConverter xConverter = converters.getXConverter();

        for (ThinkscriptPlotModel plotModel : uiSettings.getPlots()) {
            // Plots hidden in the current visible data are not hit-tested, matching how they are
            // skipped during fitting.
            if (ThinkscriptPlotRuntimeUtil.isHidden(plotModel, visibleData)) {
                continue;
            }

            DataSequencePainter<ToschartThinkScriptLafOwner, ThinkscriptPlotModel> painter =
                    plotPainters.getPainter(plotModel.getPaintingSettings().getPaintingStyle());
            if (painter.isMouseOver(point, plotModel, visibleData, xConverter, yAxisConverter, yFormatter, laf)) {
                return true;
            }
        }
        for (RegularHlocModel<PaletteBasedColor> hlocModel : uiSettings.getHlocs()) {
            // The hloc painter comes from the passed style map, not from the mixin's provider, so
            // the static method works without a mixin instance.
            RegularHlocPainter<PaletteBasedColor, L> hlocPainter = hlocPainterMap.get(hlocModel.getType());
            if (hlocPainter
                    .isMouseOver(point, hlocModel, visibleData, xConverter, yAxisConverter, yFormatter, laf)) {
                return true;
            }
        }
        for (CloudModel cloudModel : uiSettings.getClouds()) {
            if (CloudPainter.INSTANCE.isMouseOver(point, cloudModel, visibleData, xConverter, yAxisConverter, yFormatter, laf)) {
                return true;
            }
        }
        for (OrderModel orderModel : uiSettings.getOrders()) {
            if (orderPainter.isMouseOver(point, orderModel, visibleData, xConverter, yAxisConverter, yFormatter, laf)) {
                return true;
            }
        }
        return isMouseOverProfiles(point, visibleData, laf, uiSettings, yAxisConverter, yFormatter, xConverter);
    }

    /**
     * Each monkey-bar study is tested first with the volume painters against its volume profile,
     * then with the value painters against its values profile; plain profiles are tested after all
     * monkey bars.
     */
    private static <L extends ToschartThinkScriptLafOwner> boolean isMouseOverProfiles(Point2D point, VisibleChartData visibleData, L laf,
                                                                                       ThinkscriptIndicatorUISettings uiSettings, YAxisConverter yAxisConverter, ChartFormatter yFormatter, XAxisConverter xConverter) {
        for (MonkeyBarsStudyModel monkeyBarsModel : uiSettings.getMonkeyBars()) {
            for (DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<SimpleChartProfileValue>> volumePainter :
                    StudyBackgroundPainter.MONKEY_VOLUME_PAINTERS.values()) {
                if (volumePainter.isMouseOver(point,
                        monkeyBarsModel.getVolume(), visibleData, xConverter, yAxisConverter, yFormatter, laf)) {
                    return true;
                }
            }
            for (DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<RealMonkeyBarsValue>> valuesPainter :
                    StudyBackgroundPainter.MONKEY_PAINTERS.values()) {
                if (valuesPainter.isMouseOver(point,
                        monkeyBarsModel.getValues(), visibleData, xConverter, yAxisConverter, yFormatter, laf)) {
                    return true;
                }
            }
        }
        for (ProfileModel<SimpleChartProfileValue> profileModel : uiSettings.getProfiles()) {
            for (DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<SimpleChartProfileValue>> profilePainter :
                    StudyBackgroundPainter.PROFILE_PAINTERS.values()) {
                if (profilePainter.isMouseOver(point,
                        profileModel, visibleData, xConverter, yAxisConverter, yFormatter, laf)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any indicator is SYMBOL or VOLUME; such a subgraph decides whether script-based
     * studies are kept out of fitting.
     */
    private static boolean hasUpperStudy(Iterable<ThinkscriptIndicatorModel> indicators) {
        return containsOneOfIndicatorTypes(indicators,
                IndicatorType.SYMBOL,
                IndicatorType.VOLUME);
    }

    /**
     * The subgraph counts as the price subgraph as soon as it holds a SYMBOL indicator.
     */
    private static boolean isOnPriceSubgraph(Iterable<ThinkscriptIndicatorModel> indicators) {
        return containsOneOfIndicatorTypes(indicators, IndicatorType.SYMBOL);
    }

    /**
     * Returns true on the first indicator whose type is among the given types; with no types, or
     * no indicators, it returns false.
     */
    private static boolean containsOneOfIndicatorTypes(
            Iterable<ThinkscriptIndicatorModel> models,
            IndicatorType... types) {
        List<IndicatorType> typesList = Arrays.asList(types);
        for (IndicatorModel indicatorModel : models) {
            if (typesList.contains(indicatorModel.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * All three must hold: the indicator sits at the base location, uses the right axis, and
     * GuiUtils treats its calculate settings id as a comparison.
     */
    private static boolean isRightAxisComparison(ThinkscriptIndicatorModel model) {
        boolean baseIndicator = model.getIndicatorLocation() == IndicatorLocation.BASE;
        boolean rightAxis = !model.getUiSettings().isLeftAxis();
        return baseIndicator && rightAxis &&
                GuiUtils.isComparison(model.getCalculateSettings().getId());
    }
}
